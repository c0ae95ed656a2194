/*
 * Renders the header of a story collection detail list: a blurred banner with a square cover,
 * title and recommendation text, episode and subscriber counts, up to three dimension labels, and
 * a limited-free countdown. createView sizes the banner from the screen width, which needs the
 * bound view fields to be set already, and showData then fills every part from a
 * StoryCollectionDetail model in a fixed sequence. The countdown end time is kept in
 * countdownRemainTime. The attach, detach, recycle and destroy callbacks stop the CountdownView
 * ticking, and a later attach restarts it from the stored time. A click on tvMore is forwarded as
 * an event code to mOnEventProcessor.
 */
package com.caldevio.kada.module.story.holders;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.donkingliang.labels.LabelsView;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.genius.GeniusConfig;
import com.caldevio.kada.main.manager.CountdownManager;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class StoryDetailHeaderViewHolder extends BaseViewHolder<BaseModelVO> {

    public static final int TYPE_SUBSCRIBE_CLICKED = 100;
    /**
     * Event code passed to mOnEventProcessor by moreClickListener when tvMore is clicked.
     */
    public static final int TYPE_INTRODUCTION_CLICKED = 101;
    @BindView(R.id.fl_banner_container)
    RelativeLayout flBannerContainer;
    @BindView(R.id.iv_collect_blur_banner)
    ScaleDraweeView ivCollectBlurBanner;
    @BindView(R.id.iv_collect_cover)
    ScaleDraweeView ivCollectCover;
    @BindView(R.id.tv_collect_title)
    TextView tvCollectTitle;
    @BindView(R.id.tv_collect_desc)
    TextView tvCollectDesc;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.dimension_labels)
    LabelsView labelsView;
    @BindView(R.id.ll_info_container)
    LinearLayout llInfoContainer;
    @BindView(R.id.rl_count_container)
    RelativeLayout rlCountContainer;
    @BindView(R.id.tv_collect_count)
    TextView tvCollectCount;
    @BindView(R.id.tv_collect_count_desc)
    TextView tvCollectCountDesc;
    @BindView(R.id.rl_subscribe_container)
    RelativeLayout rlSubscribeContainer;
    @BindView(R.id.tv_subscribe_count)
    TextView tvSubscribeCount;
    @BindView(R.id.tv_subscribe_count_desc)
    TextView tvSubscribeCountDesc;
    @BindView(R.id.countdownContainer)
    LinearLayout llCountdownContainer;
    @BindView(R.id.cvLimitFree)
    CountdownView limitFreeCountdownView;
    /**
     * End time of the countdown in milliseconds, as read from getRemainingTime; every use
     * subtracts System.currentTimeMillis() from it to get the time left.
     */
    private long countdownRemainTime;

    /**
     * Lets the first onViewAttachedToWindow skip restarting the countdown, since showData has just
     * started it.
     */
    private boolean isFirstAttached = true;

    /**
     * 创建视图的方法
     */
    @Override
    public View createView(ViewGroup decorView) {

        // Banner height is a fixed fraction of the screen width, e.g. 1080 px wide gives (int)
        // 480.96 = 480 px.
        int bannerHeight = (int) (LocalDisplay.screenWidthPixels() * 0.44533333f);
        // The square cover leaves an 18 dp margin above and below; at a density of 3 that is 480 -
        // 2 * 54 = 372 px per side.
        int coverHeight = bannerHeight - LocalDisplay.dp2px(18) * 2;
        ViewGroup.LayoutParams layoutParams = flBannerContainer.getLayoutParams();
        layoutParams.width = LocalDisplay.screenWidthPixels();
        layoutParams.height = bannerHeight;

        ivCollectCover.getLayoutParams().width = coverHeight;
        ivCollectCover.getLayoutParams().height = coverHeight;

        // When the countdown reaches zero only the ticking is stopped; the container's visibility
        // is left as it is.
        limitFreeCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                dealWithLimitFreeEnded();
            }
        });

        return rootView;
    }

    @Override
    public void showData(int position, BaseModelVO vo) {
        // Items whose model is missing or not a StoryCollectionDetail are ignored, leaving the
        // views with whatever they last showed.
        if (vo == null || vo.getModel() == null || !(vo.getModel() instanceof StoryCollectionDetail)) {
            return;
        }
        StoryCollectionDetail storyCollectionDetail = (StoryCollectionDetail) vo.getModel();
        updateImageDisplay(storyCollectionDetail);
        tvCollectTitle.setText(storyCollectionDetail.getName());
        tvCollectDesc.setText(storyCollectionDetail.getRecommend());
        tvMore.setOnClickListener(moreClickListener);
        updateCountAndSubscribeCount(storyCollectionDetail);
        // A failure while building the labels is only logged, so the countdown below is still
        // updated.
        try {
            updateDimenList(storyCollectionDetail.getDimensionIdList());
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
        updateCountdownView(storyCollectionDetail);
    }

    private void updateImageDisplay(StoryCollectionDetail storyCollectionDetail) {
        // The same square image is fetched twice: a blurred variant requested with 35, 35 for the
        // banner and a cover-sized one for the cover.
        String imgCdnBlurUrl = CdnUtils.getImgCdnBlurUrl(storyCollectionDetail.getSmallAppSquare(), 35, 35, true);
        String imgCdnUrl = CdnUtils.getImgCdnUrl(storyCollectionDetail.getSmallAppSquare(), CdnUtils.getTwoCoverImgSize(), true);
        // The URL last loaded is kept as a view tag, so rebinding the same collection does not
        // reload the cover; a null tag means nothing has been loaded yet.
        boolean needReloadImage =
                (ivCollectCover.getTag(R.id.story_detail_list_cover_image_url) == null || !TextUtils.equals((String) ivCollectCover.getTag(R.id.story_detail_list_cover_image_url), imgCdnUrl));
        if (needReloadImage) {
            ivCollectCover.setTag(R.id.story_detail_list_cover_image_url, imgCdnUrl);
            FrescoUtils.showImg(ivCollectCover, imgCdnUrl);
        }
        // Same check for the banner, under its own tag id so the two URLs never overwrite each
        // other.
        boolean needReloadBannerImage =
                (ivCollectBlurBanner.getTag(R.id.story_detail_list_banner_image_url) == null || !TextUtils.equals((String) ivCollectBlurBanner.getTag(R.id.story_detail_list_banner_image_url), imgCdnBlurUrl));
        if (needReloadBannerImage) {
            ivCollectBlurBanner.setTag(R.id.story_detail_list_banner_image_url, imgCdnBlurUrl);
            FrescoUtils.showImg(ivCollectBlurBanner, imgCdnBlurUrl);
        }
    }

    private void updateCountAndSubscribeCount(StoryCollectionDetail storyCollectionDetail) {
        // A serialized collection shows the size of its item list after a two-character prefix;
        // otherwise the total from getCount is shown.
        boolean isSerialize = Extflag.isSerializeStoryCollection(storyCollectionDetail.getExtFlag());
        StringBuilder collectCountStrBuilder = new StringBuilder();
        try {
            int start = 0;
            int end;
            if (isSerialize) {
                collectCountStrBuilder.append("已更")
                        .append(storyCollectionDetail.getItems().size())
                        .append("集");
                // start skips the two-character prefix, so for 12 items the text is 已更12集 and the
                // span covers indices 2 to 4, the digits only.
                start = 2;
                end = collectCountStrBuilder.toString().indexOf("集");
                tvCollectCountDesc.setText(storyCollectionDetail.getSerialize());
            } else {
                collectCountStrBuilder.append(storyCollectionDetail.getCount())
                        .append("集");
                // Here the digits start at 0, e.g. a count of 30 gives 30集 with the span over
                // indices 0 to 2.
                end = collectCountStrBuilder.toString().indexOf("集");
                tvCollectCountDesc.setText("总集数");
            }
            SpannableString ss = new SpannableString(collectCountStrBuilder);
            // The size is 16 dip because the second argument is true, so only the number is
            // enlarged while the suffix keeps the TextView's own size.
            AbsoluteSizeSpan count_text_size_span = new AbsoluteSizeSpan(16, true);
            ss.setSpan(count_text_size_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvCollectCount.setText(ss);

            String subscribeCountStr = storyCollectionDetail.getSubscribeCount() + "人";
            SpannableString subScribeCountSpan = new SpannableString(subscribeCountStr);
            AbsoluteSizeSpan sc_text_size_span = new AbsoluteSizeSpan(16, true);
            // The subscriber count gets the same treatment: the span ends at the 人 suffix, e.g.
            // 250人 enlarges indices 0 to 3.
            subScribeCountSpan.setSpan(sc_text_size_span, 0, subscribeCountStr.indexOf("人"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSubscribeCount.setText(subScribeCountSpan);
            tvSubscribeCountDesc.setText("已订阅");
        } catch (Exception e) {
            // On any failure, such as a null item list, both counts fall back to plain text; the
            // count text is whatever the builder held when the exception was thrown.
            LogHelper.printStackTrace(e);
            tvCollectCount.setText(collectCountStrBuilder.toString());
            tvSubscribeCount.setText(storyCollectionDetail.getSubscribeCount() + "人");
        }
    }

    private void updateDimenList(List<Integer> dimensionIdList) {
        List<LabelBean> labels = new ArrayList<>();
        if (dimensionIdList != null && dimensionIdList.size() > 0) {
            for (int i = 0; i < dimensionIdList.size(); i++) {
                String labelText;
                int drawableId;
                // Only the first three ids are used; a fourth or later one is ignored.
                if (i > 2) { //最多支持3个
                    break;
                }
                // Ids 1001 to 1004 pick their own text and GENIUS_IDS entries 0 to 3; any other id
                // falls to entry 4. E.g. [1002, 7, 1001, 1003] yields three labels from entries 1,
                // 4 and 0.
                switch (dimensionIdList.get(i)) {
                    case 1001:
                        labelText = "科学探索";
                        drawableId = GeniusConfig.GENIUS_IDS[0];
                        break;
                    case 1002:
                        labelText = "社会认知";
                        drawableId = GeniusConfig.GENIUS_IDS[1];
                        break;
                    case 1003:
                        labelText = "自我成长";
                        drawableId = GeniusConfig.GENIUS_IDS[2];
                        break;
                    case 1004:
                        labelText = "艺术启蒙";
                        drawableId = GeniusConfig.GENIUS_IDS[3];
                        break;
                    default:
                        labelText = "语言文化";
                        drawableId = GeniusConfig.GENIUS_IDS[4];
                        break;
                }
                labels.add(new LabelBean(labelText, drawableId));
            }
        }
        // An empty or null id list still reaches setLabels, with an empty list.
        labelsView.setLabels(labels, new LabelsView.LabelTextProvider<LabelBean>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, LabelBean data) {
                // The background drawable is resolved from the stored id for each label as the
                // LabelsView builds it.
                label.setText(data.labelText);
                label.setBackground(KaDaApplication.getInstance().getResources().getDrawable(data.drawableId));
                return data.labelText;
            }
        });
    }

    private void updateCountdownView(StoryCollectionDetail storyCollectionDetail) {
        // Hidden first; the branches below decide the final visibility.
        llCountdownContainer.setVisibility(View.GONE);
        boolean isLimitFree = Extflag.isLimitFreeStoryCollection(storyCollectionDetail.getExtFlag());
        // The countdown applies only when getSubscribe is not 1 and the collection is flagged
        // limit-free; in every other case the view stops ticking and the CountdownManager instance
        // for this collection id is destroyed.
        if (storyCollectionDetail.getSubscribe() != 1) { //未订阅才显示限免
            llCountdownContainer.setVisibility(View.VISIBLE);
            if (isLimitFree) {
                llCountdownContainer.setVisibility(View.VISIBLE);
                countdownRemainTime = storyCollectionDetail.getRemainingTime();
                // Time left is end time minus now, e.g. an end 90,000,000 ms away is over a day
                // and shows days only.
                refreshTime(countdownRemainTime - System.currentTimeMillis());
                // CountdownManager is started with the same time left, obtained with the
                // collection id and 0 as its second argument.
                CountdownManager.getInstance(storyCollectionDetail.getCollectId(), 0).startCountdown(countdownRemainTime - System.currentTimeMillis());
            } else {
                llCountdownContainer.setVisibility(View.GONE);
                stopRefreshTime();
                CountdownManager.getInstance(storyCollectionDetail.getCollectId(), 0).destroyCountdown();
            }
        } else {
            llCountdownContainer.setVisibility(View.GONE);
            stopRefreshTime();
            CountdownManager.getInstance(storyCollectionDetail.getCollectId(), 0).destroyCountdown();
        }
    }

    private void refreshTime(final long remainTime){
        if(limitFreeCountdownView != null) {
            // Zero or negative time left means the countdown has run out: the view is stopped,
            // shows zeros and its container is hidden.
            if (remainTime > 0) {
                // 86,400,000 ms is one day; at or above it the display switches to days only.
                limitFreeCountdownView.dynamicShow(getDynamicConfig(remainTime>=1000*60*60*24));
                limitFreeCountdownView.start(remainTime);
            } else {
                limitFreeCountdownView.stop();
                limitFreeCountdownView.allShowZero();
                llCountdownContainer.setVisibility(View.GONE);
            }
        }
    }

    private void stopRefreshTime() {
        if(limitFreeCountdownView != null) {
            limitFreeCountdownView.stop();
        }
    }

    private DynamicConfig getDynamicConfig(boolean isOverOneDay) {
        DynamicConfig.Builder builder = (new DynamicConfig.Builder());
        // Days-only layout with a day suffix; under a day, hours, minutes and seconds are shown
        // with no millisecond field.
        if (isOverOneDay) {
            return builder.setShowDay(true)
                    .setShowHour(false)
                    .setShowMinute(false)
                    .setShowSecond(false)
                    .setShowMillisecond(false)
                    .setSuffixDay("天")
                    .setSuffixTextBold(false)
                    .setSuffixGravity(1)
                    .build();
        } else {
            return builder.setShowDay(false)
                    .setShowHour(true)
                    .setShowMinute(true)
                    .setShowSecond(true)
                    .setShowMillisecond(false)
                    .setSuffixGravity(1)
                    .build();
        }
    }

    /**
     * 销毁时的操作，一般用于取消订阅，取消倒计时等
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticking when the holder is destroyed.
        stopRefreshTime();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_story_detail_header;
    }

    /**
     * Text and background drawable id for one dimension label, built by updateDimenList and read
     * by its LabelTextProvider.
     */
    static class LabelBean {
        String labelText;
        int drawableId;

        LabelBean(String labelText, int drawableId) {
            this.labelText = labelText;
            this.drawableId = drawableId;
        }
    }

    /**
     * Forwards tvMore clicks as TYPE_INTRODUCTION_CLICKED; does nothing when no event processor is
     * attached.
     */
    private KaDaApplication.OnClickWithAnimListener moreClickListener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            if (mOnEventProcessor == null) {
                return;
            }
            mOnEventProcessor.process(TYPE_INTRODUCTION_CLICKED);
        }
    };

    private void dealWithLimitFreeEnded() {
       stopRefreshTime();
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // On later attaches the countdown is restarted from the stored end time, since detaching
        // stopped it; if that time has passed, refreshTime hides the container.
        if(!isFirstAttached) {
            refreshTime(countdownRemainTime - System.currentTimeMillis());
        }
        isFirstAttached = false;
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        // Stops ticking while off screen; onViewAttachedToWindow restarts it.
        stopRefreshTime();
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        // Stops ticking before the holder is reused for another item.
        stopRefreshTime();
    }
}
