/*
 * Defines the MVP pair for the book player screen: View lists the screen operations the presenter
 * drives, such as pager setup, fullscreen and lock, the page indicator and page-specific buttons,
 * play, favour and download feedback. Presenter lists the events and state changes the screen
 * reports back. Because Presenter extends BasePresenter<View>, the presenter reaches the screen
 * only through these View methods.
 */
package com.caldevio.kada.module.bookplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.caldevio.kada.base.mvp.BasePresenter;
import com.caldevio.kada.base.mvp.BaseView;

/**
 * MVP view interface, include ui relative methods
 * MVP presenter interface, include business logic handle methods
 */

public interface BookPlayerContract {

    /**
     * Several members, such as finish, isFinishing, moveTaskToBack, overridePendingTransition,
     * getString and getSupportFragmentManager, have the same signatures as methods of the support
     * FragmentActivity. An activity of that kind therefore satisfies them by inheritance without
     * writing them again.
     */
    interface View extends BaseView {
        FragmentManager getSupportFragmentManager();
        Activity getActivityCtx();

        void initViewPager(BookPageFragmentAdapter fragmentPagerAdapter, int gotoPage);

        void enterFullscreen();

        void lockScreenOrShowLockBtn();

        void toggleBottomViewAnim();

        void showLoadingError();

        void hideLoadingView();

        void updateIndicator(int page);

        void showButtonsForQuestionPage();

        void showIndicatorButtons(int page);

        void showButtonsForLastPage();

        void onLeaveLastPage();

        boolean isAutoFlipMode();

        boolean needTranslate();

        boolean isSilence();

        void unLockScreen(boolean show);

        boolean isFullScreenMode();

        int getCurrentBookPage();

        void setCurrentBookPage(int item);

        /**
         * This overload takes an explicit smooth flag, while the single-argument form leaves the
         * choice of animation to the implementation.
         */
        void setCurrentBookPage(int item, boolean smooth);

        void updateContinuePlayViewCheckStatus(boolean checked);

        void hideBottomView();

        void doFinishWork();

        Handler getHandler();

        void finish();

        /**
         * This matches Activity.moveTaskToBack, which returns whether the task was actually moved
         * to the back.
         */
        boolean moveTaskToBack(boolean nonRoot);

        void onFavor(boolean favor);

        void overridePendingTransition(int enterAnim, int exitAnim);

        void onShareDialogDismiss();

        boolean isFavored();

        boolean isDownloaded();

        void onDownloadFinish();

        String getString(int resId);

        boolean isFinishing();

        boolean isPlayBtnSelected();

        void togglePlayBtn(boolean selected);

    }

    interface Presenter extends BasePresenter<View> {
        void startLoadData();

        void onPageSelected(int item);

        long getBookId();

        // 选择题/调查题
        boolean isInQuestionPage();

        boolean isInLastPage();

        boolean isContinuePlay();

        boolean hasSubTitle();

        void setLoadingDrawable(Drawable drawable);

        int getBookDirection();

        void onPlayStateChanged(boolean play);

        void silence();

        void translate();

        void onPause();

        void onResume();

        void startPlay();

        void pausePlay();

        int getTotalPageCount();

        void onContinuePlayStateChanged(boolean state);

        void onAutoFlipStateChanged(boolean autoFlip);

        void onVoiceStateChanged(boolean voice);

        /**
         * The page that was current at the configuration change is passed alongside the new
         * configuration.
         */
        void onConfigurationChanged(Configuration newConfig, int currentBookPage);

        void onExitFullScreen();

        void onFullScreenEntered();

        void share();

        void onFavorClick();

        void onDownloadClick();

        void onExternalStoragePermission();

        void onStartEnterFullScreen();

        void onFinish();
    }
}
