/*
 * Defines the MVP contract for the story player screen: a View that shows titles, progress, lists,
 * loading and subscribe prompts, and a Presenter bound to that View through BasePresenter. The
 * presenter hands list adapters to the view through initList and initCollectionInsideList, and the
 * view reports user actions back to it.
 */
package com.caldevio.kada.module.storyplayer;

import android.app.Activity;

import com.caldevio.kada.base.mvp.BasePresenter;
import com.caldevio.kada.base.mvp.BaseView;
import com.caldevio.kada.main.ui.adapter.ViewpagerAdapter;
import com.caldevio.kada.module.storyplayer.adapter.CollectionInsidePlayListAdapter;
import com.caldevio.kada.module.storyplayer.adapter.StoryListAdapter;

public interface StoryPlayerContract {

    interface View extends BaseView {

        /**
         * Lets the presenter ask whether the screen wants playback to continue, separately from
         * what the player is doing.
         */
        boolean isExpectToPlay();

        void startPlay();

        void pausePlay();

        void showStoryTitle(String title);

        void stopViewpagerAnim();

        void startViewpagerAnim(int position);

        void showCollectionInsideList();

        void hideCollectionInsideList();

        boolean isVisible();

        void updateFavorAndDownload(long storyId);

        void onDownloadSucceed();

        void onPlayStart();

        void onPlayPause();

        void showLoading();

        void hideLoading();

        void onCollectionChanged(boolean isCollect);

        void hideSubscribeTips();

        void initProgressBar(long duration, long playPosition);

        void updateProgressBar(long position);

        void tipsToSubscribe(long storyId, long albumId);

        /**
         * The view receives a ready-made adapter for the inner collection list; it does not build
         * the adapter itself.
         */
        void initCollectionInsideList(CollectionInsidePlayListAdapter adapter);

        void initList(StoryListAdapter adapter, ViewpagerAdapter mPagerAdapter);

        /**
         * Gives the presenter an Activity for work that needs one, apart from the view methods.
         */
        Activity getActivityCtx();

        boolean isCollectionInsideListVisible();

        void setViewPagerIndex(int index);

        void finish();

        void fixFirstElement();

        void showSingleCircle();

        void smoothScrollInsideListTo(int currentItemIndex);

        void smoothScrollPageListTo(int currentPagerIndex);
    }


    interface Presenter extends BasePresenter<View> {


        void onStoragePermitted();

        void startPlay();

        void pausePlay();

        void playNext();

        void playPrevious();

        void setSingleCircle(boolean singleCircle);

        void loadStoryDataById();

        void collect(boolean collect);

        void download();

        void share();

        /**
         * Called when the pager changes page; the boolean result goes back to the view.
         */
        boolean onPageSelected(int position);

        /**
         * The position is passed on as given; StoryPlayerManager.seekTo forwards it to the player
         * unchanged.
         */
        void seekTo(long position);

        void subscribe(int style);

        void report();

        /**
         * Sizes of the page list, the play list and the inner collection list, which the player
         * keeps as separate lists.
         */
        int getPageListSize();

        int getPlayListSize();

        int getInsideListSize();

        void onFinish();

        void onResume();

    }

}
