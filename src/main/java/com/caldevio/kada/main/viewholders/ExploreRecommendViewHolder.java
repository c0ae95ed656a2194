/*
 * Renders a recommendation card from up to three RedirectInfo items: item 0 fills the title row,
 * item 1 the cover with an optional overlay icon, and item 2 the "more" button. createView looks
 * up the views and adds click listeners that redirect using the RedirectInfo tag on the clicked
 * view; bindData sets those tags, so a click does nothing until a matching item is bound. The card
 * background is a gradient from the StyleVO when both colors are set, else a default drawable. The
 * list size decides which sections show.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.StyleVO;
import com.caldevio.logging.LogHelper;

import java.util.List;

public class ExploreRecommendViewHolder extends DataViewHolder<BaseModelListVO> {

    Context context;
    StyleVO style;

    View container;
    View titleContainer;
    View coverContainer;

    /**
     * Given in dp; it is converted to pixels for both the background corners and the rounded
     * cover.
     */
    int cornerRadiusDp = 10;

    ScaleDraweeView titleIcon;
    TextView titleText;
    ScaleDraweeView coverImage;
    ScaleDraweeView iconImage;

    TextView moreText;

    Context viewContext;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        // Inflates against the parent without attaching, so the layout's root params come from the
        // parent type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_explore_recommend, parent, false);
        viewContext = parent.getContext();
        container = view.findViewById(R.id.container);
        titleContainer = view.findViewById(R.id.title_container);
        coverContainer = view.findViewById(R.id.cover_container);
        titleIcon = (ScaleDraweeView) view.findViewById(R.id.datalist_title_icon);
        titleText = (TextView) view.findViewById(R.id.datalist_title_tv);
        coverImage = (ScaleDraweeView) view.findViewById(R.id.datalist_cover);
        iconImage = (ScaleDraweeView) view.findViewById(R.id.datalist_icon);

        moreText = (TextView) view.findViewById(R.id.more);

        titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener redirects only when the view holds a RedirectInfo tag.
                if(v.getTag() != null && v.getTag() instanceof RedirectInfo){
                    RedirectActivity.redirect(context, (RedirectInfo) v.getTag());
                }
            }
        });
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag() != null && v.getTag() instanceof RedirectInfo){
                    RedirectActivity.redirect(context, (RedirectInfo) v.getTag());
                }
            }
        });

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag() != null && v.getTag() instanceof RedirectInfo){
                    RedirectActivity.redirect(context, (RedirectInfo) v.getTag());
                }
            }
        });

        return view;

    }


    @Override
    public void bindData(int position, BaseModelListVO data) {

        // A null or empty item list returns and keeps the earlier binding.
        if (data == null || data.getItemList() == null || data.getItemList().size() == 0) return;
        style = data.getStyleVO();

        if (style != null && style.getGradient() != null
                && !TextUtils.isEmpty(style.getGradient().getStartColor()) && !TextUtils.isEmpty(style.getGradient().getEndColor())) {
            try {
                // Color.parseColor throws IllegalArgumentException on an unparsable color; the
                // empty catch then keeps the previous background.
                int[] colors = {Color.parseColor(style.getGradient().getStartColor()), Color.parseColor(style.getGradient().getEndColor())};

                GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                // A top-to-bottom gradient with rounded corners.
                bg.setCornerRadius(DensityUtils.dip2px(cornerRadiusDp));

                container.setBackgroundDrawable(bg);
            } catch (Exception ex) {
            }
        } else {
            container.setBackgroundDrawable(viewContext.getResources().getDrawable(R.drawable.bg_daily_task));
        }

        List<BaseModel> modelList = data.getItemList();

        // One item shows only the title, two add the cover, and three or more also show the
        // button. Items past index 2 are never read.
        if(modelList.size() == 1){
            coverContainer.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        }else if(modelList.size() == 2){
            coverContainer.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.GONE);
        }else{
            coverContainer.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < modelList.size(); i++) {
            BaseModel baseModel = modelList.get(i);

            if (i == 0) {
                //标题
                if(baseModel instanceof RedirectInfo){
                    RedirectInfo info = (RedirectInfo) baseModel;
                    String title = info.getTitle();
                    String icon = info.getImageUrl();

                    if(title != null && title.length() > 0){
                        titleText.setText(info.getTitle());
                        if(style != null && !TextUtils.isEmpty(style.getTextColor())){
                            titleText.setTextColor(Color.parseColor(style.getTextColor()));
                        }
                    }

                    if(icon != null && icon.length() > 0){
                        ImageLoader.loadImage(info.getImageUrl(), titleIcon, DensityUtils.dip2px(20.0F), DensityUtils.dip2px(20.0F));
                    }

                    // The title row is hidden unless both the title and the icon are non-empty.
                    // Otherwise it is made visible again.
                    if(title == null || icon == null || title.isEmpty() || icon.isEmpty()){
                        titleContainer.setVisibility(View.GONE);
                    } else {
                        titleContainer.setVisibility(View.VISIBLE);
                    }

                    // The tag is set even when the row is hidden.
                    titleContainer.setTag(info);
                }

            } else if (i == 1){
                ///封面
                if(baseModel instanceof RedirectInfo){
                    RedirectInfo info = (RedirectInfo) baseModel;

                    float w = info.getWidth();
                    float h = info.getHeight();
                    // The width is scaled against a 320-wide reference and capped at full screen;
                    // a width of 0 means full width. Example: w = 160 gives 0.5, so on a 1080 px
                    // screen the cover is 540 px minus 20 dp.
                    float widthRatio = w == 0?1f:info.getWidth() / 320f;
                    if(widthRatio > 1){
                        widthRatio = 1;
                    }
                    int realWidth = (int)(widthRatio * DensityUtils.screenWidth - DensityUtils.dip2px(20.0F));

                    // The height scales by the same 320 reference with no cap. Example: h = 160 on
                    // a 1080 px screen gives 540 px minus 10 dp.
                    int realHeight = (int)(h / 320f * DensityUtils.screenWidth - DensityUtils.dip2px(10.0F));
                    LogHelper.debug("ExploreRecommend", realHeight + "  " + realWidth);
                    coverImage.getLayoutParams().width = realWidth;
                    coverImage.getLayoutParams().height = realHeight;
                    ImageLoader.loadImage(info.getImageUrl(), coverImage, realWidth, realHeight);

                    //是否有Icon
                    if(style != null && !TextUtils.isEmpty(style.getIcon())){
                        iconImage.setVisibility(View.VISIBLE);

                        // The overlay icon is a square half the cover's shorter side; a 500 x 300
                        // cover gives 150.
                        int s = (int) (realWidth > realHeight ? realHeight / 2f : realWidth / 2f);

                        iconImage.getLayoutParams().width = s;
                        iconImage.getLayoutParams().height = s;
                        ImageLoader.loadImage(style.getIcon(), iconImage, s, s);

                    } else {
                        iconImage.setVisibility(View.GONE);
                    }

                    // The rounding is reset on every bind because a recycled holder may carry the
                    // last card's setting. Circle takes precedence over rounded corners, and with
                    // neither the corners are square.
                    RoundingParams roundingParams = coverImage.getHierarchy().getRoundingParams();

                    if(style != null && style.getCircle() > 0){
                        roundingParams.setRoundAsCircle(true);
                        roundingParams.setCornersRadius(0);
                    } else if(style != null && style.isRoundAsCorner()){
                        roundingParams.setRoundAsCircle(false);
                        roundingParams.setCornersRadius(DensityUtils.dip2px(cornerRadiusDp));
                    } else {
                        roundingParams.setRoundAsCircle(false);
                        roundingParams.setCornersRadius(0);
                    }
                    coverImage.getHierarchy().setRoundingParams(roundingParams);

                    coverImage.setTag(info);
                }

            } else if(i == 2){
                //按钮
                if(baseModel instanceof RedirectInfo){
                    RedirectInfo info = (RedirectInfo) baseModel;
                    String btnText = info.getTitle();
                    // An empty title hides the button even when there are three items, and its tag
                    // is left unchanged.
                    if(!TextUtils.isEmpty(btnText)){
                        moreText.setText(btnText);
                        moreText.setTag(baseModel);
                    } else {
                        moreText.setVisibility(View.GONE);
                    }
                }
            }
        }

    }
}
