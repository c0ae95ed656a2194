/*
 * Fills a story home row from the first item of a BaseModelListVO. That item must be a
 * RedirectPositionSubjectInfo: it supplies the title, and it decides whether the tappable "more"
 * container is shown. Tapping the container hands the whole item to RedirectHelper. The view
 * fields are filled by the matching _ViewBinding class, so their names and ids must stay in step
 * with it.
 */
package com.caldevio.kada.main.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectPositionSubjectInfo;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.module.launch.RedirectHelper;

import java.util.List;

public class StoryConfigPositionViewHolder extends BaseViewHolder<BaseModelListVO> {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_more_container)
    LinearLayout llMoreContainer;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.iv_more)
    ImageView ivMore;


    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_story_home_config_position;
    }

    @Override
    public View createView(ViewGroup viewGroup) {
        return super.createView(viewGroup);
    }

    @Override
    public void showData(int position, BaseModelListVO data) {
        // Only the first item is used. A null VO or an empty list returns early and leaves the
        // views as they were.
        if (data == null || data.getItemList().size() <= 0) {
            return;
        }
        List<BaseModel> itemList = data.getItemList();
        BaseModel baseModel = itemList.get(0);
        // Any other model type is skipped silently, so the title, visibility and listener keep
        // whatever they held before.
        if (baseModel instanceof RedirectPositionSubjectInfo) {
            RedirectPositionSubjectInfo redirectPositionInfo = (RedirectPositionSubjectInfo) baseModel;
            tvTitle.setText(redirectPositionInfo.getTitle());
            boolean needShowMore = !TextUtils.isEmpty(redirectPositionInfo.getRedirectUri()) && redirectPositionInfo.getRedirectUri().startsWith("kada://");
            llMoreContainer.setVisibility(needShowMore ? View.VISIBLE : View.GONE);
            // The listener is set even when the container is GONE, but a GONE view receives no
            // clicks.
            llMoreContainer.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
                @Override
                public void OnClickWithAnim(View v) {
                    RedirectHelper.redirect(redirectPositionInfo);
                }
            });
        }
    }


}
