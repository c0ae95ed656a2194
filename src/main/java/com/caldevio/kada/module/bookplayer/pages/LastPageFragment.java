/*
 * Shows the final page of a book: the recommendation layout, the continuous-play toggle and the
 * share, read-again and read-next buttons. onInflateView registers the fragment on the default
 * EventBus and onDestroyView unregisters it. In between, onBindData reads a LastPageInfo,
 * configures LastPageLayout and wires each control. The button and recommendation click handlers
 * first ask mOnPageClickListener.onLastPageClicks() and stop if it returns true; otherwise they
 * post an event for the player to act on. An incoming ContinuePlayForLastPageEvent updates the
 * toggle icon, the share button and the countdown state.
 */
package com.caldevio.kada.module.bookplayer.pages;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.SubscribeInfo;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.ListUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.views.LastPageLayout;
import com.caldevio.kada.module.bookplayer.event.ContinuePlayEvent;
import com.caldevio.kada.module.bookplayer.event.ContinuePlayForLastPageEvent;
import com.caldevio.kada.module.bookplayer.event.NextBookEvent;
import com.caldevio.kada.module.bookplayer.event.PlayAgainEvent;
import com.caldevio.kada.module.bookplayer.event.RecommendClickEvent;
import com.caldevio.kada.module.bookplayer.event.ShareEvent;
import com.caldevio.kada.module.bookplayer.event.SubscribeCollectionEvent;
import com.caldevio.kada.module.bookplayer.model.LastPageInfo;

import de.greenrobot.event.EventBus;

public class LastPageFragment extends PageFragment {
    @BindView(R.id.goto_home_container)
    LastPageLayout lastPageLayout;

    @BindView(R.id.continue_play_layout)
    View continuePlayLayout;

    @BindView(R.id.iv_continue_play)
    ImageView ivContinuePlay;

    @BindView(R.id.share)
    View share;

    @BindView(R.id.ll_read_again_last_page_layout)
    View playAgainView;

    @BindView(R.id.ll_read_next_last_page_layout)
    View playNextView;



    @Override
    @Nullable
    protected View onInflateView(ViewGroup container) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_book_page_last,
                container, false);
        ButterKnife.bind(this,view);
        //注册EventBus事件
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void onBindData(final int position, BookDetailInfo.PageInfo pageInfo) {
        // Any other page type, or null, returns without touching the views or setting listeners.
        LastPageInfo info = null;
        if (pageInfo instanceof LastPageInfo) {
            info = (LastPageInfo) pageInfo;
        }
        if (info == null) {
            return;
        }
        // The current book's position in the recommendation list, found by matching mBookId, is
        // handed to the layout before the list itself.
        lastPageLayout.setCurrentPlayPosition(ListUtils.getPositionInCollection(info.mFullRecommendBookList, mBookId));
        lastPageLayout.setRecommendBookList(info.mFullRecommendBookList);
        lastPageLayout.setLayoutWithConfiguration();
        lastPageLayout.setDetailInfo(info.bookCollectionDetailInfo);
        //设置最后一页的播放行为
        //连续播放时隐藏分享按钮
        if (info.isContinuePlay) {
            share.setVisibility(View.GONE);
        } else {
            share.setVisibility(View.VISIBLE);
        }
        // Read-again is shown on every bind, whatever the play mode.
        playAgainView.setVisibility(View.VISIBLE);
        // Final alias, so the handlers below can write the toggled state back into this same page
        // info.
        final LastPageInfo lastPageInfo = info;
        continuePlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If onLastPageClicks returns true, the tap is swallowed: nothing toggles and no
                // event is posted.
                if(mOnPageClickListener != null){
                    if(mOnPageClickListener.onLastPageClicks()){
                        return;
                    }
                }
                //更新状态
                boolean isSelected = !ivContinuePlay.isSelected();
                ivContinuePlay.setSelected(isSelected);

                // INVISIBLE keeps the share button's space, unlike the GONE used at bind time.
                share.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
                if (isSelected){
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "book_finish_reading_continuity_box_select", TimeUtil.currentTime()));
                }else {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId), "book_finish_reading_continuity_box_unselect", TimeUtil.currentTime()));
                }
                //更新各处状态
                lastPageLayout.updateContinuePlayStatus(isSelected);
                // Written back so that a later bind with this info starts from the new state.
                lastPageInfo.isContinuePlay = isSelected;
                //发送事件
                EventBus.getDefault().post(new ContinuePlayEvent(isSelected));
            }
        });

        // Taps on the layout body report a plain page click and skip the onLastPageClicks check.
        lastPageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnPageClickListener != null){
                    mOnPageClickListener.onPageClick(LastPageFragment.this);
                }
            }
        });
        share.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if(mOnPageClickListener != null){
                    if(mOnPageClickListener.onLastPageClicks()){
                        return;
                    }
                }
                EventBus.getDefault().post(new ShareEvent());
            }
        });
        playAgainView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if(mOnPageClickListener != null){
                    if(mOnPageClickListener.onLastPageClicks()){
                        return;
                    }
                }
                EventBus.getDefault().post(new PlayAgainEvent());
            }
        });
        playNextView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener(){

            @Override
            public void OnClickWithAnim(View v) {
                if(mOnPageClickListener != null){
                    if(mOnPageClickListener.onLastPageClicks()){
                        return;
                    }
                }
                // The habit is recorded before the last-book check, so it is tracked even when
                // only the toast appears.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(mBookId),"book_reading_finish_page_next", TimeUtil.currentTime()));
                //点击下一首按钮  需要将倒计时去掉
                if (Settings.getInstance().isBookContinuePlay()) {
                    lastPageLayout.stopCountDown();
                }
                //最后一本不可以再选了  不触发点击 toast提示
                if (lastPageLayout.isLastRecommendBook()) {
                    ToastUtils.showToast(R.string.last_book_toast);
                    return;
                }
                //需要获取下一本书籍的信息
                EventBus.getDefault().post(new NextBookEvent(lastPageLayout, lastPageLayout.getNextRecommendBook()));
            }
        });

        lastPageLayout.setListener(new LastPageLayout.Listener() {

            //推荐项目点击事件处理
            @Override
            public void onRecommendBookItemClick(BookInfo item, View view, int position) {
                // Null items are ignored before the click check and before any tracking.
                if (item == null) {
                    return;
                }
                if(mOnPageClickListener != null){
                    if(mOnPageClickListener.onLastPageClicks()){
                        return;
                    }
                }

                //用户习惯派发
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(item.getBookId() + "," +
                        item.getCollectId(), "click_recommendbook_inlastpage_in_collection_pos" + position,
                        TimeUtil.currentTime()));
                // Each tap records three habits: book and collection ids, the book id alone, and
                // the book id with its trace id, each tagged with the item's position.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("" + item.getBookId(), "click_recommendbook_inlastpage_pos" + position,
                        TimeUtil.currentTime()));
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(item.getBookId() + "," + item.getTraceId() + "," + position, "clickreadingrecommendbook", TimeUtil.currentTime()));
                EventBus.getDefault().post(new RecommendClickEvent(lastPageLayout, item));
            }

            // Countdown end posts NextBookEvent directly, with no onLastPageClicks check and no
            // last-book check.
            @Override
            public void onCountdownEnd(BookInfo item) {
                //倒计时结束 进行下一本的播放
                EventBus.getDefault().post(new NextBookEvent(lastPageLayout, item));
            }
        });

        //未订阅时显示订阅入口
        if (info.bookCollectionDetailInfo != null && info.bookCollectionDetailInfo.getSubscribe()!=1) {
            long extFlag = info.bookCollectionDetailInfo.getExtFlag();
            // An extFlag of 0 counts as not charged without calling
            // Extflag.isChargeBookCollection.
            boolean isCharge = extFlag != 0 && Extflag.isChargeBookCollection(extFlag);
            SubscribeInfo subscribeInfo = new SubscribeInfo(isCharge, info.bookCollectionDetailInfo.getCount(), extFlag, info.bookCollectionDetailInfo.getPrice(),
                    info.bookCollectionDetailInfo.getOriginalPrice(), info.bookCollectionDetailInfo.getDeductionType(), false);
            // The subscribe view and its listener are set only in this branch; for a subscribed
            // collection neither call runs.
            lastPageLayout.updateSubscribeView(subscribeInfo);
            lastPageLayout.setSubscribeViewListener(new OnChildViewClickListener() {
                @Override
                public void onChildViewClick(View view, int position, Object data) {
                    switch (view.getId()) {
                        case R.id.introduceLayout:
                            //进入书籍合集介绍
                            if (lastPageInfo.bookCollectionDetailInfo == null) {
                                return;
                            }

                            //派发用户习惯
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(mBookId+","+mCollectionId, "book_finish_reading_introduction_click", TimeUtil.currentTime()));
                            // Opens the collection introduction with the details from this page
                            // info.
                            ActivityUtil.nextBookCollectionTitleWebViewActivity(getContext(), lastPageInfo.bookCollectionDetailInfo);
                            break;
                        case R.id.subscribeLayout:
                            //订阅合集操作
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(mBookId+","+mCollectionId, "book_finish_reading_subscribe_click", TimeUtil.currentTime()));
                            // Only tracking happens here; subscribing is left to whoever handles
                            // SubscribeCollectionEvent.
                            EventBus.getDefault().post(new SubscribeCollectionEvent());
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }


    @Override
    public void showPageNumber(boolean show, String pageNumber) {
        // 不显示页码
    }



    /**
     * EventBus delivers ContinuePlayForLastPageEvent to this method by its onEvent name while the
     * fragment is registered. Example: (true, false) selects the icon and hides share but passes
     * false to updateContinuePlayStatus.
     */
    public void onEvent(ContinuePlayForLastPageEvent event){
        if(share != null){
            //更新分享按钮的显隐
            share.setVisibility(event.isContinue ? View.INVISIBLE : View.VISIBLE);
        }
        if(lastPageLayout != null){
            lastPageLayout.updateContinuePlayStatus(event.isContinue && event.startCountDown);
        }
        if (ivContinuePlay != null){
            ivContinuePlay.setSelected(event.isContinue);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onInflateView; without it the bus would keep this
        // fragment and still call onEvent after its views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * This method and the two countdown methods below do nothing while lastPageLayout is null.
     */
    public void initializeIvContinueStatus(){
        if(lastPageLayout != null){
            lastPageLayout.initializeIvContinueStatus();
        }
    }

    public void startCountDown(){
        if(lastPageLayout != null){
            lastPageLayout.startCountDown();
        }
    }

    public void stopCountDown(){
        if(lastPageLayout != null){
            lastPageLayout.stopCountDown();
        }
    }
}
