/*
 * An abstract frame showing a subscription bar with current and struck-through original prices.
 * Subclasses decide through isChargeCollection whether the price or a free label is shown. update
 * fills the bar from a SubscribeInfo. updateIntroduction runs update, then switches the layout to
 * subscribed or unsubscribed. A finger guide image pulses until 8 seconds after its last trigger.
 * The pulse is stopped by a runnable posted on a SafeHandler, or directly when the view detaches.
 */
package com.caldevio.kada.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.SubscribeInfo;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.views.base.BaseFrameLayout;

public abstract class CollectionSubscribeView extends BaseFrameLayout {

    @BindView(R.id.countTextView)
    TextView countTextView;
    @BindView(R.id.bookIconImageView)
    ImageView bookIconImageView;
    @BindView(R.id.serializeImageView)
    ImageView serializeImageView;
    @BindView(R.id.subscribeTextView)
    TextView subscribeTextView;
    @BindView(R.id.subscribePriceTextView)
    TextView subscribePriceTextView;
    @BindView(R.id.originalPriceTextView)
    TextView originalPriceTextView;
    @BindView(R.id.subscribeTextViewContainer)
    LinearLayout subscribeTextViewContainer;
    @BindView(R.id.bottomLayout)
    View bottomLayout;
    @BindView(R.id.introduceLayout)
    View introduceLayout;
    @BindView(R.id.subscribeLayout)
    View subscribeLayout;
    @BindView(R.id.redPacketDeductionView)
    View redPacketDeductionView;
    @BindView(R.id.subscribeFingerGuideImageView)
    ImageView subscribeFingerGuideIv;

    private SafeHandler mSafeHandler;
    private AnimatorSet mSubscribeFingerGuideAnimSet;
    private boolean isSubscribeFingerGuideAnimPlaying = false;
    public static boolean isSubscribeShowLockDialog;
    /**
     * Milliseconds the finger guide keeps pulsing after the most recent
     * showSubscribeFingerGuideAnim call.
     */
    private static final int ANIM_DURATION = 8000;

    public CollectionSubscribeView(Context context) {
        super(context);
        init(context);
    }

    public CollectionSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mSafeHandler = new SafeHandler();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs the cancel runnable directly, so the pulse stops and the guide is hidden even if a
        // delayed cancel is still pending. The handler is destroyed afterwards.
        mCancelSubscribeFingerGuideAnimRunnable.run();
        if (mSafeHandler != null) {
            mSafeHandler.destroy();
        }
    }

    @Override
    public void doInitView() {
        super.doInitView();
        originalPriceTextView.getPaint().setAntiAlias(true);
        // setFlags replaces all paint flags with anti-aliasing plus strike-through, so the
        // original price is drawn crossed out.
        originalPriceTextView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) serializeImageView.getLayoutParams();
        // 22% of the screen width, e.g. 1080px gives (int) 237.6 = 237px, used as the left margin
        // of the serialize image.
        int margin = (int) (LocalDisplay.screenWidthPixels() * 0.22);
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(LocalDisplay.dp2px(50), LocalDisplay.dp2px(30));
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.bottomMargin = LocalDisplay.dp2px(31);
        }
        layoutParams.leftMargin = margin;
    }

    /**
     * Receives the raw price from SubscribeInfo, before the division by 100 done for display.
     */
    protected abstract boolean isChargeCollection(long extFlag, double price);


    @Override
    public int getLayoutId() {
        return R.layout.layout_collection_subscribe;
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        // One listener serves all three areas, and each passes the clicked view with the same code
        // 99 to onChildViewClick.
        OnClickListener subscribeListener = new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onChildViewClick(v, 99);
            }
        };
        introduceLayout.setOnClickListener(subscribeListener);
        subscribeLayout.setOnClickListener(subscribeListener);
        subscribeTextViewContainer.setOnClickListener(subscribeListener);
    }

    public void update(SubscribeInfo subscribeInfo) {
        if (null == subscribeInfo) {
            return;
        }

        // The count is hidden when it is zero or less.
        countTextView.setVisibility(subscribeInfo.getCount() > 0 ? VISIBLE : GONE);
        bookIconImageView.setVisibility(VISIBLE);

        double price = subscribeInfo.getPrice();
        double originalPrice = subscribeInfo.getOriginalPrice();
        // Prices are divided by 100 before formatting, e.g. 990 becomes "9.9" and is then passed
        // to PriceUtil.formatPrice.
        String priceString = PriceUtil.formatPrice(price / 100 + ""), originPriceString = PriceUtil.formatPrice(originalPrice / 100 + "");
        // A price of zero or less falls back to the literal 订阅 instead of the formatted
        // subscribe_price string.
        String priceDes = price > 0 ? String.format(getResources().getString(R.string.subscribe_price), priceString) : "订阅";
        String freeDes = getResources().getString(R.string.subscribe_free);
        boolean chargeCollection = isChargeCollection(subscribeInfo.getExtFlag(), price);
        // For non-charge collections the subscribe_free string is shown whatever the price is.
        String payDes = chargeCollection ? priceDes : freeDes;
        subscribePriceTextView.setText(payDes);
        // TalentPlanSubscribeView overwrites the text using only whether the price is positive,
        // ignoring the isChargeCollection result.
        if (this instanceof TalentPlanSubscribeView) {
            subscribePriceTextView.setText(price > 0 ? priceDes : freeDes);
        }
        originalPriceTextView.setText(String.format(getResources().getString(R.string.subscribe_original_price), originPriceString));
        // The deduction view appears only for charged collections whose deduction type is 1.
        redPacketDeductionView.setVisibility(chargeCollection && subscribeInfo.getDeductionType() == 1 ? VISIBLE : GONE);

    }

    /**
     * update runs first, so price texts are filled before the layout changes. The introduction
     * area is hidden and the subscribe area gets 70dp side margins. The bottom bar shows when not
     * subscribed, and the already-subscribed label shows when subscribed.
     */
    public void updateIntroduction(SubscribeInfo subscribeInfo) {
        if (null == subscribeInfo) {
            return;
        }
        update(subscribeInfo);
        boolean isSubscribe = subscribeInfo.isSubscribe();
        introduceLayout.setVisibility(GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subscribeLayout.getLayoutParams();
        layoutParams.leftMargin = LocalDisplay.dp2px(70);
        layoutParams.rightMargin = LocalDisplay.dp2px(70);
        bottomLayout.setVisibility(isSubscribe ? GONE : VISIBLE);
        subscribeTextViewContainer.setVisibility(isSubscribe ? VISIBLE : GONE);
        subscribeTextView.setText(R.string.already_subscribe);
        serializeImageView.setVisibility(GONE);
    }

    /**
     * 显示订阅动画
     */
    public void showSubscribeFingerGuideAnim() {
        // While already pulsing, a call only pushes the stop back to ANIM_DURATION from now, so
        // the guide stays 8 seconds after the last call.
        if (isSubscribeFingerGuideAnimPlaying) {
            mSafeHandler.removeCallbacks(mCancelSubscribeFingerGuideAnimRunnable);
            mSafeHandler.postDelayed(mCancelSubscribeFingerGuideAnimRunnable, ANIM_DURATION);
        } else {
            mSafeHandler.removeCallbacks(mCancelSubscribeFingerGuideAnimRunnable);
            isSubscribeFingerGuideAnimPlaying = true;
            subscribeFingerGuideIv.setVisibility(View.VISIBLE);
            // The set is built once and reused. Both scales cycle 1.0, 1.2, 0.8, 1.0 every 1200ms
            // and repeat forever, so only the cancel runnable or detach ends them.
            if (mSubscribeFingerGuideAnimSet == null) {
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(subscribeFingerGuideIv, "scaleX",
                        new float[]{1.0f, 1.2f, 0.8f, 1.0f});
                scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
                scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleXAnimator.setDuration(1200);

                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(subscribeFingerGuideIv, "scaleY",
                        new float[]{1.0f, 1.2f, 0.8f, 1.0f});
                scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
                scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleYAnimator.setDuration(1200);

                mSubscribeFingerGuideAnimSet = new AnimatorSet();
                mSubscribeFingerGuideAnimSet.setInterpolator(new LinearInterpolator());
                mSubscribeFingerGuideAnimSet.play(scaleXAnimator).with(scaleYAnimator);
            }
            mSubscribeFingerGuideAnimSet.start();
            mSafeHandler.postDelayed(mCancelSubscribeFingerGuideAnimRunnable, ANIM_DURATION);
        }
    }

    private Runnable mCancelSubscribeFingerGuideAnimRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the set was never built, so detaching before any guide was shown
            // leaves the flag and visibility unchanged.
            if (mSubscribeFingerGuideAnimSet != null) {
                mSubscribeFingerGuideAnimSet.cancel();
                subscribeFingerGuideIv.setVisibility(View.GONE);
                isSubscribeFingerGuideAnimPlaying = false;
            }
        }
    };

    /**
     * Passes its arguments straight to the SubscribeInfo constructor in the same order.
     */
    public static SubscribeInfo getSubscribeInfo(boolean isSubscribe, int subscribeCount, long collectionExtFlag, double currentPrice, double originalPrice, int deductionType, boolean isCurrentReceiveRP) {
        SubscribeInfo info = new SubscribeInfo(isSubscribe, subscribeCount, collectionExtFlag, currentPrice, originalPrice, deductionType, isCurrentReceiveRP);
        return info;
    }
}
