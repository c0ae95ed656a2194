/*
 * Plays one background music track on its own HandlerThread through a single MediaPlayer. The
 * public methods post messages to a Handler bound to this thread's looper, and handleMessage hands
 * each one to a private *Internal method, so all changes to the player happen in order on this
 * thread. The Handler exists only once onLooperPrepared has run, so calls made before the thread
 * is started and its looper is ready are dropped silently. isPlaying and getVolume are the
 * exceptions: they read the shared player and volume fields directly on the caller's thread
 * instead of going through a message.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.caldevio.kada.cocos2dx.utils.LogHelper;

import java.io.FileInputStream;

public class Cocos2dxMediaThread extends HandlerThread implements Handler.Callback {
    private final String TAG = "Cocos2dxMediaThread";

    /**
     * Message codes only need to be distinct inside handleMessage's switch; any other code falls
     * to its default branch and returns false.
     */
    private final int MSG_INIT = 0x0101;    // 初始化
    private final int MSG_RELEASE = 0x0102; // 释放资源
    private final int MSG_PRELOAD = 0x0103; // 背景音乐预加载
    private final int MSG_PLAY = 0x0104;    // 播发背景音乐
    private final int MSG_STOP = 0x0105;    // 停止播放
    private final int MSG_PAUSE = 0x0106;   // 暂停播放
    private final int MSG_RESUME = 0x0107;  // 继续播放
    private final int MSG_REWIND = 0x0108;  // 重放
    private final int MSG_VOLUME = 0x0109;  // 设置音量

    private final int MSG_BACKGROUND = 0x0110;  // 进入后台
    private final int MSG_FOREGROUND = 0x0111;  // 进入前台
    private final int MSG_AUDIO_FOCUS = 0x0112; // 音频焦点状态改变

    /**
     * Assigned in onLooperPrepared on the media thread and null until then, which is why every
     * public sender checks it before posting.
     */
    private Handler mMediaHandler;

    /**
     * Path of the currently loaded player; play and preload compare against it to decide whether
     * the existing player can be reused. resetData clears it to null.
     */
    private String mCurrentPath;
    private MediaPlayer mBackgroundMediaPlayer;
    /**
     * Last requested volume, clamped to 0..1 and set to 0.5 by resetData. It is kept while audio
     * focus is lost so it can be restored when focus returns.
     */
    private float mLeftVolume;
    private float mRightVolume;

    private final Context mContext;
    /**
     * mPaused is set both by an explicit pause and by entering the background, but mManualPaused
     * only by an explicit pause. This lets the foreground handler resume only playback that going
     * to the background stopped.
     */
    private boolean mPaused;
    private boolean mIsLoop = false;
    private boolean mManualPaused = false;
    /**
     * While this is false the player's volume is forced to 0, but the stored volumes stay
     * unchanged.
     */
    private boolean mIsAudioFocus = true;

    /**
     * Keeps only the application context, so the long-lived thread never holds the context that
     * was passed in; it is used only to open assets.
     */
    public Cocos2dxMediaThread(Context context){
        super("MediaThread");

        //保存Application Context
        mContext = context.getApplicationContext();
    }

    @Override
    protected void onLooperPrepared(){
        // Runs on the new thread once its looper is ready. MSG_INIT is queued right after the
        // Handler is created, so resetData sets up the 0.5 volumes on this thread.
        mMediaHandler = new Handler(getLooper(), this);

        LogHelper.w(TAG, "MediaThread开始初始化");
        mMediaHandler.sendEmptyMessage(MSG_INIT);
    }

    public void preload(String path){
        if(mMediaHandler != null){
            Message msg = new Message();
            msg.what = MSG_PRELOAD;
            msg.obj = path;
            mMediaHandler.sendMessage(msg);
        }
    }

    public void play(String path, boolean isLoop){
        if(mMediaHandler != null){
            Message msg = new Message();
            msg.what = MSG_PLAY;
            msg.obj = path;
            // The loop flag travels as 1 or 0 in arg1, and handleMessage decodes it with arg1 ==
            // 1.
            msg.arg1 = isLoop ? 1 : 0;
            mMediaHandler.sendMessage(msg);
        }
    }

    public void pause(){
        if(mMediaHandler != null){
            mMediaHandler.sendEmptyMessage(MSG_PAUSE);
        }
    }

    public void resumePlay(){
        if(mMediaHandler != null){
            mMediaHandler.sendEmptyMessage(MSG_RESUME);
        }
    }

    public void stopPlay(){
        if(mMediaHandler != null){
            mMediaHandler.sendEmptyMessage(MSG_STOP);
        }
    }

    public void rewind(){
        if(mMediaHandler != null){
            mMediaHandler.sendEmptyMessage(MSG_REWIND);
        }
    }

    public void release(){
        if(mMediaHandler != null){
            mMediaHandler.sendEmptyMessage(MSG_RELEASE);
        }
    }

    /**
     * Reads the player directly rather than posting a message. An IllegalStateException, for
     * example from a player that was just released, is logged and reported as false.
     */
    public boolean isPlaying(){
        boolean isPlaying = false;
        try{
            if (mBackgroundMediaPlayer != null){
                isPlaying = mBackgroundMediaPlayer.isPlaying();
            }
        } catch (IllegalStateException e) {
            LogHelper.e(TAG, "isBackgroundMusicPlaying, IllegalStateException was triggered!");
        }

        return isPlaying;
    }

    public float getVolume(){
        if (mBackgroundMediaPlayer != null){
            // Returns the stored average, not the volume actually applied, so while focus is lost
            // this still reports, for example, 0.5 even though the player is muted.
            return (mLeftVolume + mRightVolume) / 2;
        } else {
            return 0.0f;
        }
    }

    public void setVolume(float volume){
        if(mMediaHandler != null){
            Message msg = new Message();
            msg.what = MSG_VOLUME;
            // The float is boxed into obj and unboxed with a (Float) cast in handleMessage.
            msg.obj = volume;
            mMediaHandler.sendMessage(msg);
        }
    }

    public void enterBackground(){
        if(mMediaHandler != null){
            mMediaHandler.sendEmptyMessage(MSG_BACKGROUND);
        }
    }

    public void enterForeground(){
        if(mMediaHandler != null){
            mMediaHandler.sendEmptyMessage(MSG_FOREGROUND);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MSG_INIT:
                init();
                return true;
            case MSG_RELEASE:
                releaseInternal();
                return true;
            case MSG_PRELOAD:
                preloadInternal((String) msg.obj);
                return true;
            case MSG_PLAY:
                playInternal((String) msg.obj, msg.arg1 == 1);
                return true;
            case MSG_STOP:
                stopInternal();
                return true;
            case MSG_PAUSE:
                pauseInternal();
                return true;
            case MSG_RESUME:
                resumeInternal();
                return true;
            case MSG_REWIND:
                rewindInternal();
                return true;
            case MSG_VOLUME:
                setVolumeInternal((Float) msg.obj);
                return true;
            case MSG_BACKGROUND:
                enterBackgroundInternal();
                return true;
            case MSG_FOREGROUND:
                enterForegroundInternal();
                return true;
            case MSG_AUDIO_FOCUS:
                setAudioFocusInternal(msg.arg1 == 1);
                return true;
            default:
                break;
        }

        return false;
    }

    private void init(){
        resetData();
    }

    private void preloadInternal(String path){
        // The player is rebuilt only for a new path; the same path keeps the existing player and
        // its position. If createMediaPlayer fails, the path is still recorded, so a later play of
        // that path finds a null player and only logs.
        if ((mCurrentPath == null) || (!mCurrentPath.equals(path))){
            // release old resource and create a new one
            if (mBackgroundMediaPlayer != null){
                try {
                    mBackgroundMediaPlayer.release();
                } catch (Throwable e) {
                    LogHelper.w(TAG, "preloadBackgroundMusic: release mBackgroundMediaPlayer execption.", e);
                }
            }
            mBackgroundMediaPlayer = createMediaPlayer(path);
            mCurrentPath = path;
        }
    }

    private void playInternal(String path, boolean isLoop){
        if (mCurrentPath == null){
            // Create a new one
            mBackgroundMediaPlayer = createMediaPlayer(path);
            mCurrentPath = path;
        } else {
            // release old resource and create a new one
            if (!mCurrentPath.equals(path)){
                if (mBackgroundMediaPlayer != null){
                    try {
                        mBackgroundMediaPlayer.release();
                    } catch (Throwable e) {
                        LogHelper.w(TAG, "playBackgroundMusic: release mBackgroundMediaPlayer execption.", e);
                    }
                }
                mBackgroundMediaPlayer = createMediaPlayer(path);
                mCurrentPath = path;
            }
        }

        // play it
        if (mBackgroundMediaPlayer != null){
            try {
                // A paused player restarts from 0 instead of continuing; a playing one is only
                // rewound. An idle, freshly prepared player just starts from its beginning.
                if (mPaused) {
                    mBackgroundMediaPlayer.seekTo(0);
                    mBackgroundMediaPlayer.start();
                } else {
                    if (mBackgroundMediaPlayer.isPlaying()) {
                        mBackgroundMediaPlayer.seekTo(0);
                    } else {
                        mBackgroundMediaPlayer.start();
                    }
                }
                // Looping is applied after start on every play. Both pause flags are cleared so
                // later background and foreground handling starts fresh.
                mBackgroundMediaPlayer.setLooping(isLoop);
                mPaused = false;
                mManualPaused = false;
                mIsLoop = isLoop;
            } catch (Exception e) {
                LogHelper.e(TAG, "playBackgroundMusic: error state");
            }
        } else {
            LogHelper.e(TAG, "playBackgroundMusic: background media player is null");
        }
    }

    private void setVolumeInternal(float volume){

        // Clamps out-of-range input, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0, before storing it.
        if (volume < 0.0f) {
            volume = 0.0f;
        }

        if (volume > 1.0f){
            volume = 1.0f;
        }

        mLeftVolume = mRightVolume = volume;

        try {
            // Without focus the volume is only stored; setAudioFocusInternal or createMediaPlayer
            // applies it later.
            if (mBackgroundMediaPlayer != null && mIsAudioFocus){
                mBackgroundMediaPlayer.setVolume(mLeftVolume, mRightVolume);
            }
        } catch (Throwable e) {
            LogHelper.w(TAG, "setBackgroundVolume: setVolume exception.", e);
        }
    }

    private void pauseInternal(){
        try {
            // Pausing only when playing keeps both flags false for a player that was never
            // started, so resume does nothing for it.
            if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
                mBackgroundMediaPlayer.pause();
                mPaused = true;
                mManualPaused = true;
            }
        } catch (IllegalStateException e) {
            LogHelper.e(TAG, "pauseBackgroundMusic, IllegalStateException was triggered!");
        }
    }

    private void resumeInternal(){
        try {
            if (mBackgroundMediaPlayer != null && mPaused) {
                mBackgroundMediaPlayer.start();
                mPaused = false;
                mManualPaused = false;
            }
        } catch (IllegalStateException e) {
            LogHelper.e(TAG, "resumeBackgroundMusic, IllegalStateException was triggered!");
        }
    }

    /**
     * Stops by releasing the player and preparing a new one for the same path, so a later play or
     * rewind can start at once. If recreation fails, the player becomes null.
     */
    private void stopInternal(){
        if (mBackgroundMediaPlayer != null){
            try{
                mBackgroundMediaPlayer.release();
            } catch (Throwable e) {
                LogHelper.w(TAG, "stopBackgroundMusic: release mBackgroundMediaPlayer execption.", e);
            }
            mBackgroundMediaPlayer = createMediaPlayer(mCurrentPath);
            mPaused = false;
        }
    }

    private void rewindInternal(){
        if (mBackgroundMediaPlayer != null){
            // Goes through playInternal with the unchanged path and loop flag, so the existing
            // player is reused and seeks back to 0.
            playInternal(mCurrentPath, mIsLoop);
        }
    }

    private void enterBackgroundInternal(){
        try {
            if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
                mBackgroundMediaPlayer.pause();
                // Unlike pauseInternal, this leaves mManualPaused untouched, which marks the pause
                // as one the foreground should undo.
                mPaused = true;
            }
        } catch (IllegalStateException e) {
            LogHelper.e(TAG, "onEnterBackground, IllegalStateException was triggered!");
        }
    }

    private void enterForegroundInternal(){
        try {
            // If the user paused first, mManualPaused is true and the player is no longer playing,
            // so background does nothing and foreground skips the restart.
            if (!mManualPaused && mBackgroundMediaPlayer != null && mPaused) {
                mBackgroundMediaPlayer.start();
                mPaused = false;
            }
        } catch (IllegalStateException e) {
            LogHelper.e(TAG, "onEnterForeground, IllegalStateException was triggered!");
        }
    }

    private void setAudioFocusInternal(boolean isAudioFocus){
        mIsAudioFocus = isAudioFocus;

        if (mBackgroundMediaPlayer != null){
            // Focus loss mutes through volume 0 rather than pausing, so playback position keeps
            // advancing and the stored volumes are kept for restoring. Exceptions here are
            // swallowed without logging.
            float leftVolume = mIsAudioFocus ? mLeftVolume : 0.0f;
            float rightVolume = mIsAudioFocus ? mRightVolume : 0.0f;
            try {
                mBackgroundMediaPlayer.setVolume(leftVolume, rightVolume);
            } catch (Throwable e) {
            }
        }
    }

    private void releaseInternal(){
        try {
            if (mBackgroundMediaPlayer != null) {
                mBackgroundMediaPlayer.release();
            }
        } catch (Throwable e) {
            LogHelper.w(TAG, "end: release mBackgroundMediaPlayer execption.", e);
        }

        // Only path, player, volume and mPaused are reset. mIsLoop, mManualPaused and
        // mIsAudioFocus survive, and the thread keeps running, so a later play builds a new
        // player.
        resetData();
    }

    private void resetData(){
        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
        mBackgroundMediaPlayer = null;
        mPaused = false;
        mCurrentPath = null;
    }

    private MediaPlayer createMediaPlayer(String path) {

        MediaPlayer mediaPlayer = new MediaPlayer();

        try {
            // Paths starting with "/" are opened as files; anything else is an asset, read from
            // the OBB file when Cocos2dxHelper provides one and otherwise from the app's assets. A
            // null path throws here and ends up as a null return.
            if (path.startsWith("/")) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(path);
                    mediaPlayer.setDataSource(fis.getFD());
                } catch (Throwable e) {
                    // a missing data source makes prepare() fail below
                } finally {
                    // setDataSource with a FileDescriptor lets the caller close the descriptor
                    // once the call returns, so the stream is closed right away.
                    if (fis != null)
                        fis.close();
                }
            } else {
                AssetFileDescriptor assetFileDescritor = null;
                try {

                    if (Cocos2dxHelper.getObbFile() != null) {
                        assetFileDescritor = Cocos2dxHelper.getObbFile().getAssetFileDescriptor(path);
                        mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(),
                                assetFileDescritor.getLength());

                    } else {
                        assetFileDescritor = mContext.getAssets().openFd(path);
                        mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(),
                                assetFileDescritor.getLength());
                    }
                } catch (Throwable e) {
                    // a missing data source makes prepare() fail below
                } finally {
                    if (assetFileDescritor != null)
                        assetFileDescritor.close();
                }
            }

            // Any failure, including a missing data source, surfaces here. The outer catch
            // releases the half-built player and returns null, which callers store as the current
            // player.
            mediaPlayer.prepare();
            // New players start with the stored volume, or muted while focus is lost.
            mediaPlayer.setVolume(mIsAudioFocus ? mLeftVolume : 0.0f, mIsAudioFocus ? mRightVolume : 0.0f);
        } catch (Throwable e) {
            LogHelper.e(TAG, "error: " + e.getMessage(), e);
            mediaPlayer.release();
            return null;
        }

        return mediaPlayer;
    }

    public void setAudioFocus(boolean isAudioFocus){
        if(mMediaHandler != null){
            Message msg = new Message();
            msg.what = MSG_AUDIO_FOCUS;
            // Focus travels as 1 or 0 in arg1, and handleMessage decodes it with arg1 == 1.
            msg.arg1 = isAudioFocus ? 1 : 0;
            mMediaHandler.sendMessage(msg);
        }
    }

}
