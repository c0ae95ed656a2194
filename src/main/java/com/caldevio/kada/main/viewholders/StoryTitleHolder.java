/*
 * Binds a section title row from a RedirectInfo model. It sets the title text, a color from the
 * row's StyleVO (white by default), an optional icon, and a subscribe view that appears only when
 * the model has a link. The RedirectInfo is stored as the subscribe view's tag, and tapping that
 * view passes the link to the callback with ITEM_CLICK.
 */
package com.caldevio.kada.main.viewholders;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.StringUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.StyleVO;

/**
 * Description  听书模块每个类型的标题
 */
public class StoryTitleHolder extends DataViewHolder<BaseModelVO> {

    public static final int ITEM_CLICK = 100;

    TextView titleView;
    View subscribeView;
    SimpleDraweeView iconView;

    @Override
    public View createView(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_story_title, parent, false);
        iconView = (SimpleDraweeView) rootView.findViewById(R.id.datalist_title_icon);
        titleView = (TextView) rootView.findViewById(R.id.datalist_title_tv);
        subscribeView = rootView.findViewById(R.id.datalist_title_subscribe);
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        if(data.getModel() == null){
            return;
        }
        BaseModel baseModel = data.getModel();
        if (baseModel instanceof RedirectInfo) {
            RedirectInfo redirectInfo = (RedirectInfo) baseModel;
            // A null link hides the subscribe view. Any non-null link, even an empty one, shows
            // it, although the click handler then ignores empty links.
            if(redirectInfo.getLink() == null){
                subscribeView.setVisibility(View.GONE);
            }else{
                subscribeView.setVisibility(View.VISIBLE);
                subscribeView.setTag(redirectInfo);
                subscribeView.setOnClickListener(clickListener);
            }
            String title = redirectInfo.getTitle();
            // An empty title leaves the text from the previous bind in place; the same holds for
            // an empty icon URL below.
            if (!StringUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            StyleVO style = data.getStyleVO();
            if (style != null && !TextUtils.isEmpty(style.getTextColor())) {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for text it cannot parse.
                titleView.setTextColor(Color.parseColor(style.getTextColor()));
            } else {
                titleView.setTextColor(Color.WHITE);
            }

            String iconUrl = redirectInfo.getIconUrl();
            if (!StringUtils.isEmpty(iconUrl)) {
                ImageLoader.load(iconUrl, iconView);
            }
        }

    }
    private KaDaApplication.AnimatedViewClickListener clickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            if(callback != null){
                // The tag is the RedirectInfo set in bindData. The click is dropped when there is
                // no callback, no tag, or an empty link.
                RedirectInfo redirectInfo = (RedirectInfo) v.getTag();
                if (redirectInfo != null) {
                    String redirectLink = redirectInfo.getLink();
                    if(!StringUtils.isEmpty(redirectLink)){
                        callback.onItemEvent(ITEM_CLICK, redirectLink);
                    }
                }
            }
        }
    };
}
