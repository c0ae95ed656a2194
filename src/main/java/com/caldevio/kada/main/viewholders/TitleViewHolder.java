/*
 * Renders a section header row from the first item of a BaseModelListVO: createView inflates the
 * layout and caches the title and "more" views, and showData fills them only when that first item
 * is a RedirectInfo. The "more" area is shown and clickable only when the item has a redirect URI.
 * In that case the item is stored as the view's tag, so the click listener can read it back and
 * pass it to the event processor under TYPE_MORE_CLICKED.
 */
package com.caldevio.kada.main.viewholders;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.List;

public class TitleViewHolder extends BaseViewHolder<BaseModelListVO> {
    /**
     * Event id sent to the processor when the "more" area is clicked, with the clicked
     * RedirectInfo as its single parameter.
     */
    public final static int TYPE_MORE_CLICKED = 100;
    protected View rootLayoutView;
    protected TextView titleTv;
    protected View moreView;
    protected TextView moreTv;

    protected KaDaApplication.OnClickWithAnimListener mOnClickWithAnimListener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            if (mOnEventProcessor == null) {
                return;
            }
            // The tag is set in showData only on the branch that shows the "more" view, so a
            // missing tag ends the click without sending an event.
            RedirectInfo redirectInfo = (RedirectInfo) v.getTag();
            if(redirectInfo == null){
                return;
            }
            mOnEventProcessor.process(TYPE_MORE_CLICKED, redirectInfo);
        }
    };

    @Override
    public View createView(ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.mother_excellent_shelf_title_view_holder, parent, false);
        rootLayoutView = layout.findViewById(R.id.container);
        titleTv = (TextView) layout.findViewById(R.id.datalist_title_tv);
        moreView = layout.findViewById(R.id.more_container);
        moreTv = (TextView) layout.findViewById(R.id.position_subject_more_tv);
        return layout;
    }

    @Override
    public void showData(int position, BaseModelListVO data) {
        // Null data, or an empty or null item list, returns without touching the views, so a
        // reused holder keeps whatever it showed before.
        if(data == null){
            return;
        }
        List<BaseModel> listModelList = data.getItemList();
        if(listModelList == null || listModelList.isEmpty()){
            return;
        }
        BaseModel baseModel = listModelList.get(0);
        // Only the first item is read, and an item of any other type leaves every view unchanged.
        if(baseModel instanceof RedirectInfo) {
            RedirectInfo model = (RedirectInfo) baseModel;
            String title = model.getTitle();
            if (!StringUtil.isEmpty(title)) {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(title);
            } else {
                titleTv.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(model.getRedirectUri())) {
                moreView.setVisibility(View.GONE);
                // Removing the listener means a hidden "more" view cannot fire a click with the
                // tag left over from an earlier row.
                moreView.setOnClickListener(null);
            } else {
                moreView.setVisibility(View.VISIBLE);
                moreView.setTag(model);
                moreView.setOnClickListener(mOnClickWithAnimListener);
                String subTitle = model.getSubTitle();
                if (!StringUtil.isEmpty(subTitle)) {
                    moreTv.setText(subTitle);
                } else {
                    moreTv.setText("更多");
                }
            }
        }
    }

}
