package com.caldevio.kada.main.viewholders.recommend;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * A subtitle of the recommendation list: its text between the same icon on either side; without
 * an icon only the text shows.
 */
public class RecommendSubTitleViewHolder extends BaseViewHolder<BaseModelVO> {

    SimpleDraweeView leftIconView;
    SimpleDraweeView rightIconView;
    TextView titleTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_recommend_sub_title;
    }

    @Override
    public void showData(int position, BaseModelVO data) {
        if (data == null || !(data.getModel() instanceof RedirectInfo)) {
            return;
        }
        RedirectInfo info = (RedirectInfo) data.getModel();
        titleTextView.setText(info.getTitle());
        String icon = info.getIconUrl();
        int iconVisibility = icon == null || icon.length() == 0 ? View.GONE : View.VISIBLE;
        leftIconView.setVisibility(iconVisibility);
        rightIconView.setVisibility(iconVisibility);
        if (iconVisibility == View.VISIBLE) {
            ImageLoader.loadImage(leftIconView, icon);
            ImageLoader.loadImage(rightIconView, icon);
        }
    }
}
