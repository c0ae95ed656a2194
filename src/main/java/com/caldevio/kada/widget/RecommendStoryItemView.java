/*
 * Shows one recommended story as a square cover, a charge badge and a recommendation line, sized
 * so three items fit across the screen, and lets the user toggle it as checked. doInitView fixes
 * the item width once, and update binds a RecommendStoryInfo and keeps it in the info field, which
 * the click listener then flips. The checked state lives on the data object, so setSelected
 * mirrors it both on click and on every rebind.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RecommendStoryInfo;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.main.views.base.BaseDataRelativeLayout;

/**
 * 推荐听故事
 */

public class RecommendStoryItemView extends BaseDataRelativeLayout<BaseModel> {


    @BindView(R.id.customStoryView)
    CustomStoryView customStoryView;
    @BindView(R.id.chargeImageView)
    View chargeImageView;
    @BindView(R.id.recommendTextView)
    TextView recommendTextView;

    /**
     * Cover and text width in pixels, set in doInitView and reused by update to request the cover
     * at that size; zero until doInitView runs.
     */
    private int mItemWidth ;

    private RecommendStoryInfo info;

    public RecommendStoryItemView(Context context) {
        super(context);
    }

    public RecommendStoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recommend_story;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        customStoryView.showBg(R.drawable.bg_story_collect);
        customStoryView.setBorder(R.dimen.story_cover_border, AppUtils.getColor(R.color.story_cover_border_color));
        int padding_276 = LocalDisplay.dp2px(7);
        int padding_20 = LocalDisplay.dp2px(7);
        int padding_14 = LocalDisplay.dp2px(5);
        // Subtracts 7dp, 7dp and twice 5dp from the screen width and splits the rest into three;
        // with 7dp as 21px and 5dp as 15px on a 1080px screen, (1080 - 21 - 21 - 30) / 3 = 336px.
        mItemWidth = (int) ((ScreenUtil.getScreenWidth() - padding_276 - padding_20 - 2 * padding_14) / 3.0f);

        // The casts require these children to carry RelativeLayout.LayoutParams; the cover is made
        // square, the text only gets the width.
        RelativeLayout.LayoutParams params = (LayoutParams) customStoryView.getLayoutParams();
        params.width = mItemWidth;
        params.height = mItemWidth;
        customStoryView.setLayoutParams(params);

        RelativeLayout.LayoutParams textParam = (LayoutParams) recommendTextView.getLayoutParams();
        textParam.width = mItemWidth;
        recommendTextView.setLayoutParams(textParam);

        setOnClickListener(new KaDaApplication.OnClickWithAnimListener(200) {
            @Override
            public void OnClickWithAnim(View v) {
                // Before the first update there is no data to toggle, so clicks do nothing.
                if (info != null) {
                    boolean isCheck = info.isCheck();
                    isCheck = !isCheck;
                    info.setCheck(isCheck);
                    setSelected(isCheck);
                }
            }
        });
    }

    @Override
    public void update(BaseModel data) {
        // Data of any other type is ignored and the view keeps its previous content.
        if (data != null && data instanceof RecommendStoryInfo) {
            RecommendStoryInfo info = (RecommendStoryInfo) data;
            this.info = info;
            String coverUrl = info.getCoverUrl();
            boolean shouldUpdate = true;
            // The cover URL is kept as a tag so a rebind with the same URL skips reloading the
            // image, while a view with no tag yet always loads.
            Object object = customStoryView.getTag(R.id.book_list_item_image_url);
            if (object != null) {
                if (TextUtils.equals((String) customStoryView.getTag(R.id.book_list_item_image_url), coverUrl)) {
                    shouldUpdate = false;
                }
            }
            if (shouldUpdate) {
                customStoryView.setTag(R.id.book_list_item_image_url, coverUrl);
                customStoryView.showUrl(coverUrl, mItemWidth, mItemWidth);
            }
            boolean res = Extflag.isChargeStoryCollection(info.getExtFlag());
            chargeImageView.setVisibility(res ? View.VISIBLE : View.GONE);
            recommendTextView.setText(info.getRecommend());
            setSelected(info.isCheck());
        }
    }
}
