/*
 * Shows an image that slides 15dp to the right, after which a text block grows and fades in beside
 * it. The text stays for five seconds, then shrinks away and the image slides back. A tap on the
 * image replays this, but only once the hide has finished. update fills the recommendation line
 * and subscriber-count line from either of two model types. refreshTime and the listener setters
 * drive the limit-free countdown view. isAnimating, the two reusable animator sets and a lazily
 * created handler are shared between show, hide and recycle.
 */
package com.caldevio.kada.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.views.base.BaseLinearLayout;
import com.caldevio.logger.LogHelper;

public class CollectionRecommendView extends BaseLinearLayout {
    @BindView(R.id.pangxieImageView)
    View pangxieImageView;
    @BindView(R.id.llTextContent)
    LinearLayout llTextContent;
    @BindView(R.id.recommendTextView)
    TextView recommendTextView;
    @BindView(R.id.subscribeCountTextView)
    TextView subscribeCountTextView;
    @BindView(R.id.countdownContainer) LinearLayout countdownContainer;
    @BindView(R.id.cvLimitFree) CountdownView limitFreeCountdownView;

    /**
     * Starts true, so taps are ignored until the first hide ends. Show sets it true again, and
     * only the hide end listener sets it false.
     */
    boolean isAnimating = true;

    private final String TAG = "RecommendView";
    private AnimatorSet showAnimSet;
    private AnimatorSet hideAnimSet;
    private Handler handler;
    /**
     * 86,400,000 ms. refreshTime compares the remaining time against this to choose a day-only
     * display or an hour-minute-second display.
     */
    private final long ONE_DAY = 1000 * 60 * 60 * 24L;

    public CollectionRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionRecommendView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_collection_recommend;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        setOrientation(LinearLayout.HORIZONTAL);
        // The show runs as soon as the view is initialised, so the bound views must already be set
        // when doInitView is called.
        showKadaAnim();
        pangxieImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the slide-in, the five-second wait or the hide do nothing, because
                // isAnimating stays true through all three.
                if (!isAnimating) {
                    showKadaAnim();
                }
            }
        });
    }

    /**
     * 显示出卡达
     */
    private void showKadaAnim(){
        LogHelper.d(TAG, "begin show");
        // Clicks stay disabled until the hide end listener turns them back on.
        pangxieImageView.setClickable(false);
        final LinearInterpolator linear = new LinearInterpolator();
        AccelerateInterpolator decelerate = new AccelerateInterpolator();

        // Slides the image from its resting place to 15dp right over 500ms, and makes the text
        // visible when that slide ends.
        ValueAnimator translationX = ObjectAnimator.ofFloat(pangxieImageView, View.TRANSLATION_X, 0.0f, LocalDisplay.dp2px(15));
        translationX.setInterpolator(decelerate);
        translationX.setDuration(500);
        translationX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The text block is revealed only after the slide, so its scale and alpha
                // animation starts from zero rather than flashing at full size.
                llTextContent.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet scaleAlpha = new AnimatorSet();
        // A top-left pivot makes the text grow out from that corner rather than from its centre.
        llTextContent.setPivotX(0);
        llTextContent.setPivotY(0);
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(llTextContent, View.ALPHA, 0f, 1.0f);
        ObjectAnimator scaleX;
        ObjectAnimator scaleY;

        scaleX = ObjectAnimator.ofFloat(llTextContent, View.SCALE_X, 0f, 1.0f);
        scaleY = ObjectAnimator.ofFloat(llTextContent, View.SCALE_Y, 0f, 1.0f);


        scaleAlpha.playTogether(objectAnimatorAlpha, scaleX, scaleY);
        scaleAlpha.setDuration(500);
        scaleAlpha.setInterpolator(linear);

        // The set is reused on replays. Its listeners are cleared first so repeated shows do not
        // pile up end listeners that would each schedule a hide.
        if (showAnimSet == null) {
            showAnimSet = new AnimatorSet();
        }
        showAnimSet.removeAllListeners();
        showAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (handler == null) {
                    // Created on the main looper the first time a show ends. recycle nulls it, so
                    // a later show builds a new one.
                    handler = new SafeHandler(Looper.getMainLooper());
                }
                // Removing before posting leaves at most one pending hide, which runs 5000ms after
                // the whole show ends.
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, 5000);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimating = true;
            }
        });

        // Plays the 500ms scale-and-fade after the 500ms slide, so the show takes 1000ms before
        // the five-second wait starts.
        showAnimSet.play(scaleAlpha).after(translationX);
        showAnimSet.start();
    }

    /**
     * 执行隐藏逻辑
     */
    private void hideKadaAnim(){

        LogHelper.d(TAG, "begin hide");

        final LinearInterpolator linear = new LinearInterpolator();
        AccelerateInterpolator decelerate = new AccelerateInterpolator();

        // Reverse of the show slide: from 15dp back to 0.
        ValueAnimator imageViewRightIn = ObjectAnimator.ofFloat(pangxieImageView, View.TRANSLATION_X, LocalDisplay.dp2px(15), 0.0f);
        imageViewRightIn.setInterpolator(decelerate);
        imageViewRightIn.setDuration(500);

        AnimatorSet hidTextContent = new AnimatorSet();
        llTextContent.setPivotX(0);
        llTextContent.setPivotY(0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(llTextContent, View.SCALE_X, 1.0f, 0.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(llTextContent, View.SCALE_Y, 1.0f, 0.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(llTextContent, View.ALPHA, 1.0f, 0.0f);
        hidTextContent.playTogether(alpha, scaleX, scaleY);
        hidTextContent.setInterpolator(linear);
        hidTextContent.setDuration(500);

        if (hideAnimSet == null) {
            hideAnimSet = new AnimatorSet();
        }
        // Listeners are cleared before adding so that reusing the set gives exactly one end
        // callback per hide.
        hideAnimSet.removeAllListeners();
        hideAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This is the only place that re-enables tapping to replay.
                isAnimating = false;
                pangxieImageView.setClickable(true);
                LogHelper.d(TAG, "already hide");
            }
        });

        // Shrinks and fades the text first for 500ms, then slides the image back for another
        // 500ms.
        hideAnimSet.play(imageViewRightIn).after(hidTextContent);
        hideAnimSet.start();
        LogHelper.d(TAG, "hide already started");
    }

    /**
     * Any other model type leaves recommend null and the count at 0. The recommendation line is
     * then hidden and the count line shows a formatted zero.
     */
    public void update(BaseModel baseModel) {
        String recommend = null;
        int subscribeCount = 0;
        if (baseModel instanceof BookCollectionDetailInfo) {
            BookCollectionDetailInfo info = (BookCollectionDetailInfo)baseModel;
            recommend = info.getRecommend();
            subscribeCount = info.getSubscribeCount();
        }
        else if (baseModel instanceof StoryCollectionDetail) {
            StoryCollectionDetail detail = (StoryCollectionDetail)baseModel;
            // Collections that Extflag marks as serialized show getSerialize text in place of the
            // recommendation.
            if (Extflag.isSerializeStoryCollection(detail.getExtFlag())) {
                recommend = detail.getSerialize();
            }
            else {
                recommend = detail.getRecommend();
            }
            subscribeCount = detail.getSubscribeCount();
            // A subscribe value of 1 sets the sentinel -1, which the formatting below turns into
            // null, hiding the count line.
            if(detail.getSubscribe() == 1){
                subscribeCount = -1;
            }
        }
        recommendTextView.setText(recommend);
        recommendTextView.setVisibility(TextUtils.isEmpty(recommend) ? View.GONE : View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = (LayoutParams) pangxieImageView.getLayoutParams();
        // Only non-negative counts are formatted with StringUtil.subformatClickCount into the
        // subscribe_count string.
        String subscribeCountText = subscribeCount >= 0 ? String.format(getContext().getResources().getString(R.string.subscribe_count), StringUtil.subformatClickCount(subscribeCount)) : null;
        subscribeCountTextView.setText(subscribeCountText);
        subscribeCountTextView.setVisibility(TextUtils.isEmpty(subscribeCountText) ? View.GONE : View.VISIBLE);
        // The 10dp top margin on the image applies only when both text lines are visible.
        // Otherwise the margin is 0.
        if (!TextUtils.isEmpty(recommend) && !TextUtils.isEmpty(subscribeCountText)) {
            layoutParams.topMargin = LocalDisplay.dp2px(10);
        }
        else {
            layoutParams.topMargin = 0;
        }
    }

    /**
     * 更新倒计时
     * @param timeDifference 消磁商品，限免时剩余时间
     */
    public void refreshTime(long timeDifference){
        // A positive time picks a display and restarts the countdown from that value. For example,
        // 90,000,000 ms (at least ONE_DAY) shows days only, while 3,600,000 ms shows h:m:s. Zero
        // or a negative time stops the countdown, shows zeros and hides the container, which then
        // needs showCountdownContainer to appear again. Exceptions are logged and swallowed.
        try {
            if(limitFreeCountdownView != null) {
                //刷新限免倒计时
                if(timeDifference > 0) {
                    if(timeDifference < ONE_DAY) {
                        limitFreeCountdownView.dynamicShow(getDynamicConfig(false));
                    }else{
                        limitFreeCountdownView.dynamicShow(getDynamicConfig(true));
                    }
                    limitFreeCountdownView.start(timeDifference);
                }else{
                    limitFreeCountdownView.stop();
                    //显示全0
                    limitFreeCountdownView.allShowZero();
                    //隐藏div
                    countdownContainer.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * true means at least one day remains: only the day unit is shown, with the 天 suffix. false
     * shows hours, minutes and seconds without milliseconds.
     */
    public DynamicConfig getDynamicConfig(boolean isOneDay){
        DynamicConfig.Builder builder = new DynamicConfig.Builder();
        if(isOneDay){
             return builder.setShowDay(true)
                    .setShowHour(false)
                    .setShowMinute(false)
                    .setShowSecond(false)
                    .setShowMillisecond(false)
                    .setSuffixDay("天")
                    .build();
        }else{
            return builder.setShowDay(false)
                    .setShowHour(true)
                    .setShowMinute(true)
                    .setShowSecond(true)
                    .setShowMillisecond(false)
                    .build();

        }
    }

    /**
     * 停止更新限免倒计时
     */
    public void stopRefreshTime(){
        // Stops the ticking without hiding or zeroing the display. Any exception is logged only.
        try {
            if(limitFreeCountdownView != null) {
                //停止刷新限免倒计时
                limitFreeCountdownView.stop();
            }
        }catch (Exception e){
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * Posted by the show end listener and cleared by show and recycle through the handler.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideKadaAnim();
        }
    };

    /**
     * Listeners are removed before cancel so that cancel's end callbacks cannot post a new hide or
     * change the flags. The sets and handler are nulled so the next show builds new ones.
     * removeCallbacksAndMessages(null) drops any pending hide.
     */
    public void recycle() {
        LogHelper.d(TAG, "recycle called");
        if (showAnimSet != null) {
            showAnimSet.removeAllListeners();
            showAnimSet.cancel();
            showAnimSet = null;
        }

        if (hideAnimSet != null) {
            hideAnimSet.removeAllListeners();
            hideAnimSet.cancel();
            hideAnimSet = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void showCountdownContainer() {
        // The countdown fields can be null once the binding is cleared, hence the early return.
        if (null == countdownContainer) {
            return;
        }
        // Only changes a GONE view, so an INVISIBLE container stays INVISIBLE.
        if(countdownContainer.getVisibility() == GONE) {
            countdownContainer.setVisibility(VISIBLE);
        }
    }

    public void hideCountdownContainer() {
        if (null == countdownContainer) {
            return;
        }
        // Only changes a VISIBLE view, so an INVISIBLE container is left as it is.
        if(countdownContainer.getVisibility() == VISIBLE) {
            countdownContainer.setVisibility(GONE);
        }
    }

    public void setOnCountdownIntervalListener(long interval, CountdownView.OnCountdownIntervalListener onCountdownIntervalListener) {
        // A null listener is ignored, so this cannot be used to clear a listener already set.
        if (limitFreeCountdownView == null || onCountdownIntervalListener == null) {
            return;
        }
        limitFreeCountdownView.setOnCountdownIntervalListener(interval, onCountdownIntervalListener);
    }

    public void setOnCountdownEndListener(CountdownView.OnCountdownEndListener onCountdownEndListener) {
        // As with the interval listener, a null listener is ignored, so an existing end listener
        // cannot be removed through this method.
        if (limitFreeCountdownView == null || onCountdownEndListener == null) {
            return;
        }
        limitFreeCountdownView.setOnCountdownEndListener(onCountdownEndListener);
    }

}
