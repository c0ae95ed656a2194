/*
 * Plays app audio through two media players: a main player shared by immediate, sequential and
 * insert modes (1 to 3), and a second player for concurrent mode (4). The addPlayQueue overloads
 * build an AudioInfo and hand it to a per-mode method, which either starts it at once or queues it
 * and calls playNext or playConcurrentNext; those start something only while that player's
 * current-audio field is null. Preparation is asynchronous, so the onPrepared, onCompletion and
 * onError callbacks read the AudioInfo back from the player, notify listeners, clear the slot and
 * pull the next item. Audio focus is requested once in the constructor. Focus changes pause, stop
 * or resume both players through one shared isPaused flag.
 */
package com.caldevio.kada.module.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;

import com.caldevio.core.mediaplayer.server.MediaServer;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One instance serves as the prepared, error and completion listener for both players, because
 * createMediaPlayer registers this on each. The callbacks tell the two players apart only by the
 * mPlayMode of the AudioInfo they report.
 */
public final class KdMediaPlayerManager implements IMediaPlayer, MediaPlayer.OnPreparedListener,
                                                   MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    // 主播放器,用于立即、顺序、插播模式
    private KdMediaPlayer                       mMediaPlayer;
    /**
     * Playback event listeners. addOnPlayListener skips a listener already present, so each is
     * notified at most once per event.
     */
    private ConcurrentLinkedQueue<OnPlayListener>
                                                mOnPlayListeners;
    /**
     * Listeners that receive the raw AudioManager focus code before this class reacts to it.
     */
    private ConcurrentLinkedQueue<OnKdAudioFocusChangeListener>
                                                mOnKdAudioFocusChangeListeners;

    // 顺序播放队列
    private ConcurrentLinkedQueue<AudioInfo>    mPlayList;
    // 播放列表中的当前播放音频
    private AudioInfo                           mCurrentPlayAudioInfo;
    // 插播时记录被打断的音频,插播结束后继续播放
    private AudioInfo                           mLastPlayAudioInfo;

    /**
     * Audio currently owned by the concurrent player. While non-null, playConcurrentNext starts
     * nothing, so mode 4 items play one after another on that player.
     */
    private AudioInfo                           mCurrentConcurrentPlayAudioInfo;
    // 并发模式使用的播放器
    private KdMediaPlayer                       mConcurrentMediaPlayer;
    /**
     * FIFO of mode 4 items waiting for the concurrent player.
     */
    private ConcurrentLinkedQueue<AudioInfo>    mConcurrentPlayList;

    /**
     * Single flag for both players. pause sets it only if at least one of them was actually
     * playing. resume clears it, and so does every playAudio or playConcurrentModeAudio call.
     */
    private boolean                             isPaused = false;

    /**
     * Stays null if getSystemService throws in the constructor, which is why release checks it.
     */
    private AudioManager                        mAudioManager;

    /**
     * Reacts to focus changes from the request made in the constructor. Listeners are notified
     * first, then the current items are stopped, paused or resumed.
     */
    private AudioManager.OnAudioFocusChangeListener
                                                mOnAudioFocusChangeListener =
                                                new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (mOnKdAudioFocusChangeListeners != null) {
                for (OnKdAudioFocusChangeListener listener : mOnKdAudioFocusChangeListeners) {
                    listener.onAudioFocusChange(focusChange);
                }
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 失去焦点处理模式为1时停止播放
                    if (mCurrentPlayAudioInfo != null) {
                        // A focus loss mode of 1 means stop the item outright. The overloads
                        // without that argument pass 0, which leaves the item to be paused below
                        // instead.
                        if (mCurrentPlayAudioInfo.mAudioFocusLossProcessMode == 1) {
                            stopCurrentAudio();
                        }
                    }
                    if (mCurrentConcurrentPlayAudioInfo != null) {
                        if (mCurrentConcurrentPlayAudioInfo.mAudioFocusLossProcessMode == 1) {
                            stopCurrentConcurrentAudio();
                        }
                    }
                    // This runs after the stops above, so a slot that was just stopped is already
                    // null here. pause is skipped when both items were stopped, and otherwise
                    // touches only the player whose slot remains.
                    if (mCurrentPlayAudioInfo != null || mCurrentConcurrentPlayAudioInfo != null) {
                        pause();
                    }
                    break;
                // Ducking is ignored, and playback continues unchanged.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume does nothing unless an earlier pause set isPaused, so a focus gain
                    // never starts audio that was stopped above.
                    if (mCurrentPlayAudioInfo != null || mCurrentConcurrentPlayAudioInfo != null) {
                        resume();
                    }
                    break;
            }
        }
    };

    public KdMediaPlayerManager() {
        mOnPlayListeners                 = new ConcurrentLinkedQueue<>();
        mOnKdAudioFocusChangeListeners   = new ConcurrentLinkedQueue<>();
        mPlayList                        = new ConcurrentLinkedQueue<>();
        mConcurrentPlayList              = new ConcurrentLinkedQueue<>();
        try {
            // Focus is requested once here for STREAM_MUSIC with permanent gain. Nothing in
            // playAudio requests it again before each item.
            mAudioManager = (AudioManager)KaDaApplication.getInstance()
                                                         .getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                                            AudioManager.STREAM_MUSIC,
                                            AudioManager.AUDIOFOCUS_GAIN);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        // Both players are created after the queues, and each has this registered for all three
        // callbacks.
        mMediaPlayer           = createMediaPlayer();
        mConcurrentMediaPlayer = createMediaPlayer();
    }

    /**
     * Runs once a player finishes prepareAsync. It notifies listeners, starts playback, then seeks
     * to any saved position. For example, an item interrupted by an insert at 12000 ms is started
     * again and then seeked to 12000.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        AudioInfo audioInfo = null;
        if (mp instanceof KdMediaPlayer) {
            audioInfo = ((KdMediaPlayer)mp).getAudioInfo();
        }
        if (audioInfo != null) {
            // stop() sets isStopped on the main player's info, so a prepare that completes after
            // the user stopped the item does not start it.
            if (audioInfo.isStopped) { // 如果已停止则取消播放
                return;
            }
            if (mOnPlayListeners != null) {
                for (OnPlayListener listener : mOnPlayListeners) {
                    listener.onPrepared(audioInfo.mAudioTag, audioInfo.mPlayMode);
                }
            }
            try {
                mp.start();
                // mLastPlayDuration is non-zero only for an item saved by addInsertPlayModeQueue.
                // A fresh item starts from the beginning.
                if (audioInfo.mLastPlayDuration > 0) {
                    mp.seekTo(audioInfo.mLastPlayDuration);
                }
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
        }
    }

    /**
     * Modes 1 to 3 share the main player, so an error clears that slot and calls playNext, which
     * first resumes any item an insert interrupted and otherwise takes the next queued item.
     * Returning true tells MediaPlayer the error was handled, so it does not also call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AudioInfo audioInfo = null;
        if (mp instanceof KdMediaPlayer) {
            audioInfo = ((KdMediaPlayer)mp).getAudioInfo();
        }
        if (audioInfo != null) {
            // A mode outside 1 to 4 falls through, so neither slot is cleared and nothing further
            // plays.
            switch (audioInfo.mPlayMode) {
                case 1:
                case 2:
                case 3:
                    mCurrentPlayAudioInfo = null;
                    if (mOnPlayListeners != null) {
                        for (OnPlayListener listener : mOnPlayListeners) {
                            listener.onError(audioInfo.mAudioTag, audioInfo.mPlayMode);
                        }
                    }
                    playNext();
                    break;
                case 4:
                    mCurrentConcurrentPlayAudioInfo = null;
                    if (mOnPlayListeners != null) {
                        for (OnPlayListener listener : mOnPlayListeners) {
                            listener.onError(audioInfo.mAudioTag, audioInfo.mPlayMode);
                        }
                    }
                    playConcurrentNext();
                    break;
            }
        }
        return true;
    }

    /**
     * Same routing as onError: clear the slot that finished, notify listeners, then advance that
     * player's queue.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioInfo audioInfo = null;
        if (mp instanceof KdMediaPlayer) {
            audioInfo = ((KdMediaPlayer)mp).getAudioInfo();
        }
        if (audioInfo != null) {
            switch (audioInfo.mPlayMode) {
                case 1:
                case 2:
                case 3:
                    mCurrentPlayAudioInfo = null;
                    if (mOnPlayListeners != null) {
                        for (OnPlayListener listener : mOnPlayListeners) {
                            listener.onCompletion(audioInfo.mAudioTag, audioInfo.mPlayMode);
                        }
                    }
                    playNext();
                    break;
                case 4:
                    mCurrentConcurrentPlayAudioInfo = null;
                    if (mOnPlayListeners != null) {
                        for (OnPlayListener listener : mOnPlayListeners) {
                            listener.onCompletion(audioInfo.mAudioTag, audioInfo.mPlayMode);
                        }
                    }
                    playConcurrentNext();
                    break;
            }
        }
    }

    /**
     * Null is ignored, and a listener is added only if it is not already present.
     */
    @Override
    public void addOnPlayListener(OnPlayListener listener) {
        if (listener == null) {
            return;
        }
        if (!mOnPlayListeners.contains(listener)) {
            mOnPlayListeners.add(listener);
        }
    }

    @Override
    public void removeOnPlayListener(OnPlayListener listener) {
        if (listener == null) {
            return;
        }
        mOnPlayListeners.remove(listener);
    }

    @Override
    public void addOnKdAudioFocusChangeListener(OnKdAudioFocusChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (!mOnKdAudioFocusChangeListeners.contains(listener)) {
            mOnKdAudioFocusChangeListeners.add(listener);
        }
    }

    @Override
    public void removeOnKdAudioFocusChangeListener(OnKdAudioFocusChangeListener listener) {
        if (listener == null) {
            return;
        }
        mOnKdAudioFocusChangeListeners.remove(listener);
    }

    @Override
    public void addPlayQueue(@RawRes int rawId, int playMode, String audioTag) {
        addPlayQueue(rawId, playMode, 0, audioTag);
    }

    @Override
    public void addPlayQueue(@RawRes int rawId, int playMode, int audioFocusLossProcessMode,
                             String audioTag) {
        // The raw resource id is turned into a Uri by AppUtils.getRawUri, and the Uri overload
        // does the rest.
        addPlayQueue(AppUtils.getRawUri(rawId), playMode, audioFocusLossProcessMode, audioTag);
    }

    @Override
    public void addPlayQueue(@NonNull Uri uri, int playMode, String audioTag) {
        addPlayQueue(uri, playMode, 0, audioTag);
    }

    @Override
    public void addPlayQueue(@NonNull Uri uri, int playMode,
                             int audioFocusLossProcessMode, String audioTag) {
        // A null Uri is silently dropped, even though the parameter is annotated non-null.
        if (uri == null) {
            return;
        }
        AudioInfo audioInfo = new AudioInfo();
        // 1: 立即播放 2: 顺序播放 3: 插播 4: 并发播放
        switch (playMode) {
            case 1:
                audioInfo.mUri                      = uri;
                audioInfo.mAudioTag                 = audioTag;
                audioInfo.mPlayMode                 = 1;
                audioInfo.mAudioFocusLossProcessMode= audioFocusLossProcessMode;
                audioInfo.mCurrentPlayStatus        = 0;
                addImmediatelyPlayModeQueue(audioInfo);
                break;
            case 2:
                audioInfo.mUri                      = uri;
                audioInfo.mAudioTag                 = audioTag;
                audioInfo.mPlayMode                 = 2;
                audioInfo.mAudioFocusLossProcessMode= audioFocusLossProcessMode;
                audioInfo.mCurrentPlayStatus        = 0;
                addSequencePlayModeQueue(audioInfo);
                break;
            case 3:
                audioInfo.mUri                      = uri;
                audioInfo.mAudioTag                 = audioTag;
                audioInfo.mPlayMode                 = 3;
                audioInfo.mAudioFocusLossProcessMode= audioFocusLossProcessMode;
                audioInfo.mCurrentPlayStatus        = 0;
                addInsertPlayModeQueue(audioInfo);
                break;
            case 4:
                audioInfo.mUri                      = uri;
                audioInfo.mAudioTag                 = audioTag;
                audioInfo.mPlayMode                 = 4;
                audioInfo.mAudioFocusLossProcessMode= audioFocusLossProcessMode;
                audioInfo.mCurrentPlayStatus        = 0;
                addConcurrentPlayModeQueue(audioInfo);
                break;
        }
    }

    @Override
    public void addPlayQueue(@NonNull String url, int playMode, String audioTag) {
        addPlayQueue(url, playMode, 0, audioTag);
    }

    @Override
    public void addPlayQueue(@NonNull String url, int playMode,
                             int audioFocusLossProcessMode, String audioTag) {
        // An empty URL is dropped. The string is stored in mPath, while the Uri overload stores
        // mUri.
        if (StringUtil.isEmpty(url)) {
            return;
        }
        AudioInfo audioInfo = new AudioInfo();
        switch (playMode) {
            case 1:
                audioInfo.mPath                      = url;
                audioInfo.mAudioTag                 = audioTag;
                audioInfo.mPlayMode                 = 1;
                audioInfo.mAudioFocusLossProcessMode= audioFocusLossProcessMode;
                audioInfo.mCurrentPlayStatus        = 0;
                addImmediatelyPlayModeQueue(audioInfo);
                break;
            case 2:
                audioInfo.mPath                      = url;
                audioInfo.mAudioTag                 = audioTag;
                audioInfo.mPlayMode                 = 2;
                audioInfo.mAudioFocusLossProcessMode= audioFocusLossProcessMode;
                audioInfo.mCurrentPlayStatus        = 0;
                addSequencePlayModeQueue(audioInfo);
                break;
            case 3:
                audioInfo.mPath                      = url;
                audioInfo.mAudioTag                 = audioTag;
                audioInfo.mPlayMode                 = 3;
                audioInfo.mAudioFocusLossProcessMode= audioFocusLossProcessMode;
                audioInfo.mCurrentPlayStatus        = 0;
                addInsertPlayModeQueue(audioInfo);
                break;
            case 4:
                audioInfo.mPath                      = url;
                audioInfo.mAudioTag                 = audioTag;
                audioInfo.mPlayMode                 = 4;
                audioInfo.mAudioFocusLossProcessMode= audioFocusLossProcessMode;
                audioInfo.mCurrentPlayStatus        = 0;
                addConcurrentPlayModeQueue(audioInfo);
                break;
        }
    }

    /**
     * Mode 1 takes the main player at once. The current item is stopped and reported as stopped,
     * and any item saved by an insert is discarded so it will not resume. Queued sequential items
     * stay in mPlayList and continue after this one ends.
     */
    private void addImmediatelyPlayModeQueue(AudioInfo audioInfo) {
        if (audioInfo == null) {
            return;
        }
        if (mCurrentPlayAudioInfo != null) {
            String tag = mCurrentPlayAudioInfo.mAudioTag;
            int playMode = mCurrentPlayAudioInfo.mPlayMode;
            try {
                // A player that is still preparing is not stopped here. The reset in playAudio
                // discards it instead.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
            mCurrentPlayAudioInfo = null;
            if (mOnPlayListeners != null) {
                for (OnPlayListener listener : mOnPlayListeners) {
                    listener.onStop(tag, playMode);
                }
            }
        }
        if (mLastPlayAudioInfo != null) {
            mLastPlayAudioInfo = null;
        }

        playAudio(audioInfo);
    }

    /**
     * Queues the item, then tries to play. playNext starts it only if the main player is idle, so
     * otherwise it waits its turn.
     */
    private void addSequencePlayModeQueue(AudioInfo audioInfo) {
        if (audioInfo == null) {
            return;
        }
        mPlayList.offer(audioInfo);
        playNext();
    }

    /**
     * Mode 3 interrupts the current main item. Its position is saved, it is moved to
     * mLastPlayAudioInfo without an onStop event, and the new item plays. Example: A is at 5000 ms
     * when B is inserted, so B plays, then B completes, playNext picks A, and onPrepared seeks A
     * to 5000. If another insert arrives while B plays, B replaces A as the saved item.
     */
    private void addInsertPlayModeQueue(AudioInfo audioInfo) {
        if (audioInfo == null) {
            return;
        }
        try {
            if (mCurrentPlayAudioInfo != null) {
                // Position in milliseconds. onPrepared later uses it with seekTo.
                mCurrentPlayAudioInfo.mLastPlayDuration = mMediaPlayer.getCurrentPosition();
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        if (mCurrentPlayAudioInfo != null) {
            mLastPlayAudioInfo  = mCurrentPlayAudioInfo;
            mCurrentPlayAudioInfo = null;
        }
        playAudio(audioInfo);
    }

    /**
     * Mode 4 never interrupts anything: items queue for the concurrent player and start only when
     * it is idle.
     */
    private void addConcurrentPlayModeQueue(AudioInfo audioInfo) {
        if (audioInfo == null) {
            return;
        }
        mConcurrentPlayList.offer(audioInfo);
        playConcurrentNext();
    }

    /**
     * Returns a new list holding the same AudioInfo objects: the main item first if present, then
     * the concurrent one. It is empty when both players are idle.
     */
    @Override
    public List<AudioInfo> getCurrentPlayAudio() {
        List<AudioInfo> audioInfos = new ArrayList<>();
        if (mCurrentPlayAudioInfo != null) {
            audioInfos.add(mCurrentPlayAudioInfo);
        }
        if (mCurrentConcurrentPlayAudioInfo != null) {
            audioInfos.add(mCurrentConcurrentPlayAudioInfo);
        }
        return audioInfos;
    }

    /**
     * Pauses only players whose slot is set and which are actually playing. If neither is playing,
     * isPaused stays false, and a later resume does nothing.
     */
    @Override
    public void pause() {
        if (isPaused) {
            return;
        }
        if (mCurrentPlayAudioInfo != null) {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    isPaused = true;
                    try {
                        mMediaPlayer.pause();
                    } catch (Throwable e) {
                        LogHelper.printStackTrace(e);
                    }
                }
            }
        }

        if (mCurrentConcurrentPlayAudioInfo != null) {
            if (mConcurrentMediaPlayer != null) {
                if (mConcurrentMediaPlayer.isPlaying()) {
                    isPaused = true;
                    try {
                        mConcurrentMediaPlayer.pause();
                    } catch (Throwable e) {
                        LogHelper.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Calls start on every player whose slot is set, then clears the shared flag. The early return
     * means resume only acts after a pause that actually paused something.
     */
    @Override
    public void resume() {
        if (!isPaused) {
            return;
        }
        if (mCurrentPlayAudioInfo != null) {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.start();
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
            }
        }

        if (mCurrentConcurrentPlayAudioInfo != null) {
            if (mConcurrentMediaPlayer != null) {
                try {
                    mConcurrentMediaPlayer.start();
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
            }
        }
        isPaused = false;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Matches by tag, not by mode. Any of 1 to 3 stops a matching main item and the first queued
     * sequential item with that tag, while 4 does the same for the concurrent player. An empty tag
     * does nothing.
     */
    @Override
    public void stop(int playMode, String audioTag) {
        if (StringUtil.isEmpty(audioTag)) {
            return;
        }
        String mAudioTag;
        int mPlayMode;
        switch (playMode) {
            case 1:
            case 3:
            case 2:
                // 停止当前正在播放的同mAudioTag音频
                if (mCurrentPlayAudioInfo != null) {
                    mAudioTag = mCurrentPlayAudioInfo.mAudioTag;
                    mPlayMode = mCurrentPlayAudioInfo.mPlayMode;
                    if (audioTag.equals(mAudioTag)) {
                        try {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                            }
                        } catch (Throwable e) {
                            LogHelper.printStackTrace(e);
                        }
                        try {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.reset();
                            }
                        } catch (Throwable e) {
                            LogHelper.printStackTrace(e);
                        }
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer instanceof KdMediaPlayer) {
                                // Marking the info as stopped makes a pending onPrepared for this
                                // item return early instead of starting playback.
                                AudioInfo audioInfo = mMediaPlayer.getAudioInfo();
                                if (audioInfo != null) {
                                    audioInfo.isStopped = true;
                                }
                            }
                        }
                        mCurrentPlayAudioInfo = null;
                        if (mOnPlayListeners != null) {
                            for (OnPlayListener listener : mOnPlayListeners) {
                                listener.onStop(mAudioTag, mPlayMode);
                            }
                        }
                    }
                }
                // Only the first queued item with this tag is removed, so later duplicates of the
                // tag stay queued.
                if (mPlayList != null) {
                    Iterator<AudioInfo> iterator = mPlayList.iterator();
                    while (iterator.hasNext()) {
                        AudioInfo audioInfo = iterator.next();
                        if (audioTag.equals(audioInfo.mAudioTag)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                // Called even if nothing matched. It is a no-op while the main slot is busy, and
                // it may resume an item an insert had interrupted.
                playNext();
                break;
            case 4:
                // 停止当前正在播放的同mAudioTag音频
                if (mCurrentConcurrentPlayAudioInfo != null) {
                    mAudioTag = mCurrentConcurrentPlayAudioInfo.mAudioTag;
                    mPlayMode = mCurrentConcurrentPlayAudioInfo.mPlayMode;
                    if (audioTag.equals(mAudioTag)) {
                        try {
                            if (mConcurrentMediaPlayer != null) {
                                mConcurrentMediaPlayer.stop();
                            }
                        } catch (Throwable e) {
                            LogHelper.printStackTrace(e);
                        }
                        try {
                            if (mConcurrentMediaPlayer != null) {
                                mConcurrentMediaPlayer.reset();
                            }
                        } catch (Throwable e) {
                            LogHelper.printStackTrace(e);
                        }
                        mCurrentConcurrentPlayAudioInfo = null;
                        if (mOnPlayListeners != null) {
                            for (OnPlayListener listener : mOnPlayListeners) {
                                listener.onStop(mAudioTag, mPlayMode);
                            }
                        }
                    }
                }
                if (mConcurrentPlayList != null) {
                    Iterator<AudioInfo> iterator = mConcurrentPlayList.iterator();
                    while (iterator.hasNext()) {
                        AudioInfo audioInfo = iterator.next();
                        if (audioTag.equals(audioInfo.mAudioTag)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                playConcurrentNext();
                break;
        }
    }

    /**
     * Stops the tag on both players. Mode 1 here stands for all main player modes, because 1 to 3
     * share one branch in stop.
     */
    @Override
    public void stop(String audioTag) {
        stop(4, audioTag);
        stop(1, audioTag);
    }

    /**
     * Clears listeners, gives up audio focus, then stops, resets and releases both players. The
     * finally blocks make release run even when stop or reset throws. Queues and slots are emptied
     * last, and nothing here creates new players.
     */
    @Override
    public void release() {
        if (mOnPlayListeners != null) {
            mOnPlayListeners.clear();
        }
        if (mOnKdAudioFocusChangeListeners != null) {
            mOnKdAudioFocusChangeListeners.clear();
        }
        if (mAudioManager != null) {
            try {
                mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
        }
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            } finally {
                try {
                    mMediaPlayer.release();
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
            }
        }
        if (mConcurrentMediaPlayer != null) {
            try {
                if (mConcurrentMediaPlayer.isPlaying()) {
                    mConcurrentMediaPlayer.stop();
                }
                mConcurrentMediaPlayer.reset();
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            } finally {
                try {
                    mConcurrentMediaPlayer.release();
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
            }
        }
        mCurrentPlayAudioInfo           = null;
        mLastPlayAudioInfo              = null;
        mCurrentConcurrentPlayAudioInfo = null;
        if (mPlayList != null) {
            mPlayList.clear();
        }
        if (mConcurrentPlayList != null) {
            mConcurrentPlayList.clear();
        }
    }

    /**
     * 真实的针对播放器进行播放操作
     */
    private void playAudio(AudioInfo audioInfo) {
        // Drives the main player for every mode from 1 to 3. On any exception during setup, the
        // slot is cleared and playNext moves on, so one bad source does not block the queue.
        if (audioInfo == null) {
            return;
        }
        // Clears the shared pause flag even if the concurrent player is still paused.
        isPaused = false;
        try {
            // The slot is set before prepareAsync, so requests arriving while the item prepares
            // find the player busy and queue instead.
            mCurrentPlayAudioInfo = audioInfo;
            mMediaPlayer.reset();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setWakeMode(KaDaApplication.getInstance(), PowerManager.PARTIAL_WAKE_LOCK);
            // KdMediaPlayer's overload takes the whole AudioInfo. The callbacks later read the
            // same info back through getAudioInfo.
            mMediaPlayer.setDataSource(KaDaApplication.applicationContext(), audioInfo);
            mMediaPlayer.prepareAsync();
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
            mCurrentPlayAudioInfo = null;
            playNext();
        }
    }

    /**
     * Counterpart of playAudio for the concurrent player. A failed setup clears that slot and
     * tries the next concurrent item.
     */
    private void playConcurrentModeAudio(AudioInfo concurrentAudioInfo) {
        if (concurrentAudioInfo == null) {
            return;
        }
        isPaused = false;
        try {
            mCurrentConcurrentPlayAudioInfo = concurrentAudioInfo;
            mConcurrentMediaPlayer.reset();
            mConcurrentMediaPlayer.setLooping(false);
            mConcurrentMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mConcurrentMediaPlayer.setWakeMode(KaDaApplication.getInstance(), 
                    PowerManager.PARTIAL_WAKE_LOCK);
            mConcurrentMediaPlayer.setDataSource(KaDaApplication.applicationContext(), concurrentAudioInfo);
            mConcurrentMediaPlayer.prepareAsync();
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
            mCurrentConcurrentPlayAudioInfo = null;
            playConcurrentNext();
        }
    }

    /**
     * Returns while an item owns the main player. Otherwise an item saved by an insert takes
     * priority over the sequential queue, and an empty queue leaves the player idle.
     */
    private void playNext() {
        if (mCurrentPlayAudioInfo != null) {
            return;
        }
        AudioInfo audioInfo = null;
        if (mLastPlayAudioInfo != null) {
            audioInfo           = mLastPlayAudioInfo;
            mLastPlayAudioInfo  = null;
        } else if (mPlayList != null) {
            try {
                audioInfo = mPlayList.poll();
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
        }
        if (audioInfo == null) {
            return;
        }
        playAudio(audioInfo);
    }

    /**
     * Polls one item and starts it only while the concurrent slot is empty, so concurrent items
     * play one at a time.
     */
    private void playConcurrentNext() {
        if (mCurrentConcurrentPlayAudioInfo != null) {
            return;
        }
        AudioInfo audioInfo = null;
        if (mConcurrentPlayList != null) {
            try {
                audioInfo = mConcurrentPlayList.poll();
                if (audioInfo == null) {
                    return;
                }
                playConcurrentModeAudio(audioInfo);
            } catch (Throwable e) {
                LogHelper.printStackTrace(e);
            }
        }
    }

    // 停止当前正在进行播放的音频
    private void stopCurrentAudio() {
        if (mCurrentPlayAudioInfo == null) {
            return;
        }
        String audioTag = mCurrentPlayAudioInfo.mAudioTag;
        int playMode    = mCurrentPlayAudioInfo.mPlayMode;
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }

        mCurrentPlayAudioInfo = null;

        if (mOnPlayListeners != null) {
            for (OnPlayListener listener : mOnPlayListeners) {
                listener.onStop(audioTag, playMode);
            }
        }
    }

    /**
     * Concurrent counterpart of stopCurrentAudio, with the same behaviour: no reset, and no next
     * item is started.
     */
    private void stopCurrentConcurrentAudio() {
        if (mCurrentConcurrentPlayAudioInfo == null) {
            return;
        }
        String audioTag = mCurrentConcurrentPlayAudioInfo.mAudioTag;
        int playMode    = mCurrentConcurrentPlayAudioInfo.mPlayMode;

        try {
            if (mConcurrentMediaPlayer != null) {
                mConcurrentMediaPlayer.stop();
            }
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }

        mCurrentConcurrentPlayAudioInfo = null;
        if (mOnPlayListeners != null) {
            for (OnPlayListener listener : mOnPlayListeners) {
                listener.onStop(audioTag, playMode);
            }
        }
    }


    /**
     * Delegates to MediaServer.prepare and returns its URL unchanged.
     */
    @Override
    public String getProxyUrl(String realUrl, String uniqueKey) {
        return MediaServer.prepare(realUrl,uniqueKey);
    }

    @Override
    public String getProxyUrl(String realUrl, long delay, boolean useProxy, int cacheType, int size,
                              long timeout, String url, String uniqueId) {
        return MediaServer.prepare(realUrl, delay, useProxy, cacheType, size, timeout, url, uniqueId);
    }

    /**
     * Creates a player and registers this for the prepared, error and completion callbacks, so
     * both players are handled by the same methods above.
     */
    private KdMediaPlayer createMediaPlayer() {
        KdMediaPlayer mediaPlayer = KdMediaPlayer.createKdMediaPlayer(KaDaApplication.applicationContext());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        return mediaPlayer;
    }

}
