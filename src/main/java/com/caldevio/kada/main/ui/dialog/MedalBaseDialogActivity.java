/*
 * Base for full-screen medal popups: init reads the medal from the intent, registers the play
 * listener on the shared short media player, logs a habit event and drops the medal from the
 * manager's pending ids. playMealSound pauses any playing story and queues the clip. finish and
 * onDestroy both lead to releasePlayback, which runs once to stop both tagged clips, resume a
 * story paused here and clear handler tasks. Subclasses supply the listener and the sound cache
 * path.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.module.medal.MedalDetailVO;
import com.caldevio.kada.module.player.IMediaPlayer;
import com.caldevio.kada.module.player.OnPlayListener;
import com.caldevio.kada.module.storyplayer.StoryPlayerManager;

/**
 * 勋章弹窗基类
 */

public abstract class MedalBaseDialogActivity extends BaseDialogActivity {
    protected MedalDetailVO medalDetailVO;
    private boolean isAutoShow;
    /**
     * Set during field initialisation, so a subclass override runs before the subclass's own
     * fields are assigned.
     */
    protected OnPlayListener mOnPlayListener = initOnPlayListener();
    protected IMediaPlayer mShortMediaPlayer;
    /**
     * True only when this dialog paused a playing story, so the story is resumed on release.
     */
    private boolean isNeedContinuePlayListen = false;
    /**
     * Guards releasePlayback so that finish followed by onDestroy releases only once.
     */
    private boolean isActivityDestroyed = false;

    @Override
    protected void init() {
        medalDetailVO = (MedalDetailVO) mIntent.getSerializableExtra("INTENT_KEY_MEDAL");
        // A missing medal closes at once; releasePlayback then sees a null player and only clears
        // handler tasks.
        if (medalDetailVO == null) {
            finish();
            return;
        }

        mShortMediaPlayer = (IMediaPlayer) ServiceProxyFactory.getProxy().getService("kd_media_player");
        mShortMediaPlayer.addOnPlayListener(mOnPlayListener);

        isAutoShow = mIntent.getBooleanExtra("INTENT_KEY_MEDAL_AUTO_SHOW", false);
        initWindowSize();

        // 埋点用户习惯
        if (isAutoShow) {
            // Auto-shown popups log only the medal id; manual ones also log whether it was gained,
            // for example "12,true".
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(medalDetailVO.medalId), "show_medal_auto", TimeUtil.currentTime()));
        } else {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(medalDetailVO.medalId + "," + medalDetailVO.isGain, "show_medal_nonauto", TimeUtil.currentTime()));
        }

        // 显示勋章后，移除已显示的勋章id
        MedalManager medalManager = (MedalManager) ServiceProxyFactory.getProxy().getService("medal_manager");
        medalManager.removeDisplayedMedalId((int) medalDetailVO.medalId);
    }

    // 播放勋章声音
    protected void playMealSound(Uri audiouri, String tagMedalAudio) {
        // With no audio, the popup closes itself after 5000 ms; a pending close is dropped if
        // release clears the handler first.
        if (audiouri == null || TextUtils.isEmpty(audiouri.toString())) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 5000);
            return;
        }
        // The playing state is recorded only on the first call, since after the pause isPlaying
        // would read false and lose the need to resume.
        if (!isNeedContinuePlayListen) {
            isNeedContinuePlayListen = StoryPlayerManager.getInstance().isPlaying();
            if (isNeedContinuePlayListen) {
                StoryPlayerManager.getInstance().pausePlay(false);
            }
        }
        if ("tagMedalAudio".equals(tagMedalAudio)) {
            mShortMediaPlayer.addPlayQueue(audiouri, 1, tagMedalAudio);
        } else {
            mShortMediaPlayer.addPlayQueue(audiouri, 1, tagMedalAudio);
        }
    }

    abstract String getSoundCacheFilePath();

    private void initWindowSize() {
        // 占满整个屏幕
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Flags are reapplied each time the window regains focus, using the current
            // orientation.
            int currentOritentaion = AppUtils.getOritation();
            setSystemUiStatusByOrientation(currentOritentaion);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    protected void setSystemUiStatusByOrientation(int orientation) {
        View decorView = getWindow().getDecorView();
        // Immersive sticky is added only from KitKat on; the hide-navigation and layout flags
        // apply on every version.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0;
        flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        // Portrait keeps the status bar; landscape also hides it with the fullscreen flag.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏时保留状态栏
            flag |= 0;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        decorView.setSystemUiVisibility(flag);
    }

    @Override
    public void finish() {
        super.finish();
        releasePlayback();
    }
    private void releasePlayback(){
        if(isActivityDestroyed){
            return;
        }
        isActivityDestroyed = true;
        if(mShortMediaPlayer!=null){

            // The listener is removed before the stop calls, and both medal clip tags are stopped
            // with the same first argument.
            mShortMediaPlayer.removeOnPlayListener(mOnPlayListener);
            mShortMediaPlayer.stop(1, "tagMedalBeforeAudio");
            mShortMediaPlayer.stop(1, "tagMedalAudio");

            mOnPlayListener = null;
            if (isNeedContinuePlayListen) {
                isNeedContinuePlayListen = false;
                StoryPlayerManager.getInstance().continuePlay(false);
            }
        }
        // Clears every pending callback, including the delayed finish posted for a missing audio
        // uri.
        if(getHandler()!=null){
            getHandler().removeCallbacksAndMessages(null);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        releasePlayback();

    }

    /**
     * Default gives no listener; subclasses override it to react to playback events.
     */
    protected OnPlayListener initOnPlayListener() {
        return null;
    }
}
