/*
 * Renders the banner row of a book collection list: it shows either a subscribed indicator or a
 * recommendation panel, and the panel can carry a limit-free countdown. A reading-model view sits
 * beside them. createView wires the countdown's tick and end listeners once. Each showData call
 * stores the bound BookCollectionDetailInfo in info, which the click listeners, the attach
 * callback and the end handler read later. The countdown runs against a stored absolute end time:
 * it is stopped on detach, recycle and destroy, and recomputed on re-attach.
 */
package com.caldevio.kada.main.ui.book;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.iwgang.countdownview.CountdownView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.event.BookLimitFreeEndedEvent;
import com.caldevio.kada.main.event.BookSubscribeStatusEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.widget.CollectionReadingModelView;
import com.caldevio.kada.widget.CollectionRecommendView;
import com.caldevio.logger.LogHelper;

public class BookCollectionBannerViewHolder extends BaseViewHolder<BaseModelVO> {

    private static final String TAG = "BookBannerHolder";

    @BindView(R.id.subscribed_ll)
    View subscribedLayout;

    @BindView(R.id.collectionReadingModelView)
    CollectionReadingModelView collectionReadingModelView;

    @BindView(R.id.collectionRecommendView)
    CollectionRecommendView collectionRecommendView;

    @BindView(R.id.topLayout)
    View topLayout;

    @BindView(R.id.collection_id)
    TextView tvCollectionId;

    /**
     * Taken from the parent in createView; both click paths use it, and a null value makes the
     * subscribe click a no-op.
     */
    private Context context;
    /**
     * Null until showData first sees a BookCollectionDetailInfo; listeners read it at click time,
     * not at bind time.
     */
    private BookCollectionDetailInfo info;
    /**
     * Lets the first attach pass without touching the countdown, because showData has just set it;
     * cleared after any attach.
     */
    private boolean isFirstAttached = true;
    // Absolute end time of the limit-free period, used to resume the countdown on re-attach
    private long countdownRemainTime;

    @Override
    public View createView(ViewGroup parent) {
        // Full width, height wrapping the banner content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);
        context = parent.getContext();
        // Ticks every 1000 ms and passes the remaining milliseconds straight to refreshTime so the
        // displayed time follows the countdown.
        collectionRecommendView.setOnCountdownIntervalListener(1000, new CountdownView.OnCountdownIntervalListener() {

            @Override
            public void onInterval(CountdownView cv, long remainTime) {
                collectionRecommendView.refreshTime(remainTime);
                LogHelper.d(TAG, "current time:"+cv.getDay()+" days;" + cv.getHour() + " hours;" + cv.getMinute()+" minutes;" + cv.getSecond()+" seconds;");
            }
        });
        collectionRecommendView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {

            @Override
            public void onEnd(CountdownView cv) {
                dealWithLimitFreeEnded();
            }
        });
        return rootView;
    }

    @Override
    public void showData(int position, BaseModelVO data) {
        // With null data or a null model nothing is bound and the click listeners are not
        // replaced.
        if (data != null && data.getModel() != null) {
            if (data.getModel() instanceof BookCollectionDetailInfo) {  
                info = (BookCollectionDetailInfo) data.getModel();
                if (info.getSubscribe() == 1) {
                    subscribedLayout.setVisibility(View.VISIBLE);
                } else {
                  subscribedLayout.setVisibility(View.GONE);
                }
                // Hidden first, then shown again only in the unsubscribed branch below.
                collectionRecommendView.setVisibility(View.GONE);
                boolean isLimitFree = Extflag.isLimitFreeBookCollection(info.getExtFlag());
                if(info.getSubscribe() != 1) {
                    collectionRecommendView.setVisibility(View.VISIBLE);
                    if(isLimitFree) {
                        collectionRecommendView.showCountdownContainer();
                        // The countdown gets end minus now: an end time 90,000 ms after now gives
                        // refreshTime(90000), about 1 min 30 s.
                        countdownRemainTime = info.getRemainingTime();
                        collectionRecommendView.refreshTime( info.getRemainingTime() - System.currentTimeMillis());
                    } else {
                        // Stops any countdown left from an earlier bind when this collection is
                        // not limit-free.
                        collectionRecommendView.hideCountdownContainer();
                        collectionRecommendView.stopRefreshTime();
                    }
                    collectionRecommendView.update(info);
                } else {
                    collectionRecommendView.setVisibility(View.GONE);
                    collectionRecommendView.hideCountdownContainer();
                    collectionRecommendView.stopRefreshTime();
                }
                collectionReadingModelView.update(info.getDimensionIdList());
            }
            // Re-set on each bind; the collection id is read from info when the click happens.
            subscribedLayout.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
                @Override
                public void OnClickWithAnim(View view) {
                    // Does nothing, not even tracking, without a context or while the host
                    // activity is finishing.
                    if (context == null) {
                        return;
                    }
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (activity.isFinishing()) {
                          return;
                        }
                    }

                    UserHabitService.getInstance().trackHabit(
                            UserHabitService.newUserHabit(
                                    info.getCollectId() + "",
                                    "book_collection_subscribed_btn_click",
                                    TimeUtil.currentTime()));
                    // The subscribe event carries the collection id and 0, and fires only when the
                    // network is reachable; otherwise a network-error toast is shown instead.
                    if (NetworkUtils.isReachable()) {
                        EventCenter.fireEvent(new BookSubscribeStatusEvent(info.getCollectId(), 0));
                    } else {
                        ToastUtils.showToast("网络异常，请检查网络");
                    }
                }
            });

            collectionReadingModelView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
                @Override
                public void OnClickWithAnim(View view) {
                    UserHabitService.getInstance().trackHabit(
                            UserHabitService.newUserHabit(
                                    info.getCollectId() + "",
                                    "book_collection_tree_btn_click",
                                    TimeUtil.currentTime()));
                    jumpToIntroductionFragment();
                }
            });
        }
    }

    /**
     * Opens the collection's web view activity only when an introduction is present; with a null
     * introduction the click does nothing after tracking.
     */
    private void jumpToIntroductionFragment() {
        if (this.info.getIntroduction() == null) {
        } else {
            ActivityUtil.nextBookCollectionTitleWebViewActivity(context, info);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_book_collect_banner;
    }

    /**
     * The null checks matter because unbind sets these fields to null. The countdown is stopped
     * before the panel is recycled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (collectionReadingModelView != null) {
            collectionReadingModelView.recycle();
        }
        if (collectionRecommendView != null) {
            LogHelper.d(TAG, "clear references");

            collectionRecommendView.stopRefreshTime();
            collectionRecommendView.recycle();
        }
    }

    /**
     * On re-attach the countdown restarts from the stored end time. If the end is 60,000 ms after
     * some moment T and the view returns at T+20,000, refreshTime gets 40,000 and the log shows 40
     * seconds.
     */
    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        LogHelper.d(TAG, "onViewAttachedToWindow(), isFirstAttached:" + isFirstAttached);
        if(!isFirstAttached && info != null && info.getSubscribe() != 1
                && Extflag.isLimitFreeBookCollection(info.getExtFlag())) {
            LogHelper.d(TAG, "onViewAttachedToWindow(), countdownRemainTime:" + ((countdownRemainTime - System.currentTimeMillis()) / 1000));
            collectionRecommendView.refreshTime(countdownRemainTime - System.currentTimeMillis());
        }
        // Cleared even when the conditions above fail, so only the very first attach is skipped.
        isFirstAttached = false;
    }

    /**
     * Stopping here is harmless because re-attach recomputes from the absolute end time, so time
     * spent off-screen is counted.
     */
    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        LogHelper.d(TAG, "onViewDetachedFromWindow()");
        collectionRecommendView.stopRefreshTime();
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        LogHelper.d(TAG, "onRecycled()");
        collectionRecommendView.stopRefreshTime();
    }

    /**
     * Runs when the countdown reaches zero. It broadcasts the end for the current collection, when
     * one is bound, and then hides and stops the countdown.
     */
    private void dealWithLimitFreeEnded(){
        if(info != null) {
            EventCenter.fireEvent(new BookLimitFreeEndedEvent(info.getCollectId()));
        }
        if(collectionRecommendView != null) {
            collectionRecommendView.hideCountdownContainer();
            collectionRecommendView.stopRefreshTime();
        }
    }
}
