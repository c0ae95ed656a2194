/*
 * Plays one audio source through an ExoPlayer that has only a MediaCodec audio renderer, and
 * reports buffering, seek completion, playback end and errors to weakly held listeners. Callers
 * prepare a URI, resource id or path, then start, pause, seek and release; each of these requests
 * sets a target state, and tryReachExpect applies it to the player. ExoPlayer callbacks drive the
 * rest: once the duration is known, a READY or loading-finished event marks the source prepared,
 * replays any seek asked for earlier and applies the target state. After a release, the next
 * prepare builds a new internal player. A source error is retried once by rebuilding the player at
 * the same position, and HTTP 416 or an unexpected end of stream is treated as the end of
 * playback.
 */
package com.caldevio.core.mediaplayer;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.logger.LogHelper;

import java.lang.ref.WeakReference;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps an ExoPlayer with a single audio renderer. mTargetState holds the requested state and
 * mCurrentState the reached one, and tryReachExpect moves the current state to the target. As used
 * here, STATE_IDLE is a new player.
 */
public class ExoAudioPlayer implements Player.EventListener, IExoAudioPlayer {
    private static final String TAG = "ExoAudioPlayer";
    /**
     * Written by start, pause, release and prepare; the error-retry and seek-recovery paths save
     * it before release and prepare and restore it afterwards.
     */
    @PlayerState
    private int mTargetState = STATE_IDLE;
    @PlayerState
    private int mCurrentState = STATE_IDLE;
    /**
     * Guards mIsPrepared and the pending seek between seekTo, getCurrentPosition and
     * onLoadingComplete; start, pause, addListener and tryReachExpect lock on this object instead.
     */
    private final Object mLocker = new Object();
    private boolean mIsPrepared;
    /**
     * True when a positive seek was asked for before preparation; onLoadingComplete consumes it.
     */
    private AtomicBoolean mNeedSeekAfterPrepared = new AtomicBoolean(false);
    /**
     * -1 means no pending seek, and 0 means a seek to the start was asked for before preparation
     * and needs no real seek.
     */
    private long mTimeToSeekAfterPrepared = -1;
    private ExoPlayer mInternalPlayer;
    /**
     * Weak references let collected listeners drop out; addListener and removeListener prune the
     * cleared ones as they walk the list.
     */
    private final List<WeakReference<IExoAudioPlayerListener>> mListeners = Collections.synchronizedList(new ArrayList<WeakReference<IExoAudioPlayerListener>>());
    private Uri mCurrentSource;
    private boolean mIsPaused;
    private boolean mIsPlaying;
    private boolean mIsBuffering;
    private boolean mIsSeeking;
    /**
     * Kept so that silence can address its volume message to this exact renderer.
     */
    private Renderer audioRenderer;
    /**
     * Only 0 or 1 is ever written here, and release puts it back to 1; silence sends a message
     * only when the value changes.
     */
    private float volume = 1f;

    /**
     * Set by onPlayerError and cleared only by initPlayer; while it holds a source error, the next
     * source error goes to listeners instead of being retried.
     */
    private ExoPlaybackException mLastError;

    /**
     * Set by onPlayComplete and cleared by seekTo or initPlayer; while it is true,
     * getCurrentPosition reports the duration.
     */
    private boolean isEnded;

    /**
     * The player exists from construction in STATE_IDLE, so the first prepare uses it without
     * rebuilding.
     */
    public ExoAudioPlayer() {
        initPlayer();
    }

    @Override
    public void prepare(int resId) {
        // 0 is not a valid resource id, so nothing is prepared.
        if (resId == 0) {
            return;
        }
        try {
            // Any exception, including one from prepare(Uri), is swallowed here.
            Uri uri = RawResourceDataSource.buildRawResourceUri(resId);
            prepare(uri);
        } catch (Throwable tr) {

        }
    }

    @Override
    public void prepare(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        try {
            // Failures are swallowed, as they are for the resource-id form.
            Uri uri = Uri.parse(path);
            prepare(uri);
        } catch (Throwable tr) {
        }

    }

    @Override
    public void prepare(Uri uri) {
        if (uri == null) {
            return;
        }
        // Only a new or released player can be prepared; a second prepare without release logs an
        // error and ignores the new source.
        if (mCurrentState != STATE_IDLE && mCurrentState != STATE_RELEASED) {
            LogHelper.e(TAG, "需要新建播放器或者释放掉当前的播放器，才能进行prepare！");
            return;
        }

        // A released ExoPlayer cannot be reused, so a new one is built and any pending seek left
        // from the old source is discarded.
        if (mCurrentState == STATE_RELEASED) {
            initPlayer();
            mNeedSeekAfterPrepared.set(false);
            mTimeToSeekAfterPrepared = -1;
        }
        // Both states are set before the media loads, so start and pause are accepted at once;
        // their setPlayWhenReady takes effect when the player becomes ready.
        mCurrentState = STATE_PREPARING;
        mTargetState = STATE_PREPARING;
        mCurrentSource = uri;
        final MediaSource mediaSource = ExoAudioPlayerUtil.autoMediaSourceFactory().createMediaSource(uri);
        mInternalPlayer.prepare(mediaSource);
        // EXACT makes seeks land on the requested position rather than on a nearby sync point.
        mInternalPlayer.setSeekParameters(SeekParameters.EXACT);
    }

    @Override
    public synchronized void start() {
        // Before prepare, start does nothing and playback is not queued for later.
        if (mCurrentState == STATE_RELEASED || mCurrentState == STATE_IDLE) {
            LogHelper.e(TAG, "need prepare when start!!");
            return;
        }
        mTargetState = STATE_PLAYING;
        tryReachExpect();
    }


    @Override
    public void seekTo(long positionMs) {
        // A fresh source already starts at 0, so a seek to 0 before preparation only cancels any
        // pending seek; seekTo(5000) followed by seekTo(0) leaves nothing to replay.
        if (!isPrepared() && positionMs == 0) {
            mTimeToSeekAfterPrepared = 0;
            mNeedSeekAfterPrepared.set(false);
            return;
        }
        final long duration = getDuration();
        // After the end, a seek to any position before the duration restarts from there; a seek to
        // the duration or beyond leaves isEnded set.
        if (isEnded && (positionMs == 0 || positionMs < duration)) {
            LogHelper.d(TAG, "已经播放结束，之后又seek到0开始播");
            isEnded = false;
            // mLastError here means the end came from an error path in onPlayerError, so the
            // player is rebuilt before the seek is repeated; for seekTo(0), the repeated call
            // finds the source unprepared and just records 0.
            if (mLastError != null) {
                LogHelper.e(TAG, "已经播放结束，之后又seek到0开始播，但是上次出过异常，所以重新准备");
                // release sets the target to STATE_RELEASED and prepare sets it to STATE_PREPARING,
                // so the requested state is saved and restored around them.
                int mTargetStateBack = mTargetState;
                release();
                prepare(mCurrentSource);
                isEnded = false;
                mTargetState = mTargetStateBack;
                seekTo(positionMs);
                return;
            }
        }
        synchronized (mLocker) {
            if (mCurrentState == STATE_RELEASED || mCurrentState == STATE_IDLE) {
                LogHelper.e(TAG, "need prepare first when seek!!");
                return;
            }
            // Stays true until onSeekProcessed; for a deferred seek, that happens only after
            // onLoadingComplete replays it.
            mIsSeeking = true;
            if (isPrepared()) {
                LogHelper.d(TAG, "seek to :" + positionMs);
                mInternalPlayer.seekTo(positionMs);
            } else {
                // Replayed by onLoadingComplete once the duration is known.
                mTimeToSeekAfterPrepared = positionMs;
                mNeedSeekAfterPrepared.set(true);
            }
        }
    }

    @Override
    public synchronized void pause() {
        if (mCurrentState == STATE_RELEASED || mCurrentState == STATE_IDLE) {
            LogHelper.e(TAG, "not prepare!!");
            return;
        }
        mTargetState = STATE_PAUSED;
        tryReachExpect();
    }

    @Override
    public void silence(boolean silent) {
        // Comparing with the cached value avoids sending repeat messages; the new volume is passed
        // to the audio renderer through ExoPlayer's message queue.
        if (volume != (silent ? 0 : 1)) {
            volume = silent ? 0 : 1;
            mInternalPlayer.createMessage(audioRenderer).setType(C.MSG_SET_VOLUME).setPayload(volume)
                    .send();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (mIsPrepared) {
            // While the player still reports 0 but a positive seek target is stored, the target is
            // returned instead.
            long pos = isEnded ? getDuration() : mInternalPlayer.getCurrentPosition();
            if (pos == 0 && mTimeToSeekAfterPrepared > 0) {
                pos = mTimeToSeekAfterPrepared;
            }
            return pos;
        }
        // Before preparation the position is the stored seek target: -1 if none, or 0 after
        // seekTo(0); the lock keeps this read consistent with onLoadingComplete.
        synchronized (mLocker) {
            if (mIsPrepared) {
                return mInternalPlayer.getCurrentPosition();
            }
            return mTimeToSeekAfterPrepared;
        }
    }

    @Override
    public long getDuration() {
        // Stays 0 until onLoadingComplete has seen a positive duration.
        if (mIsPrepared) {
            return mInternalPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public void release() {
        // A player that was never prepared is not released.
        if (mCurrentState == STATE_IDLE) {
            return;
        }
        mTargetState = STATE_RELEASED;
        tryReachExpect();
        volume = 1f;
    }

    @Override
    public boolean isPrepared() {
        return mIsPrepared;
    }

    @Override
    public boolean isEnd() {
        return isEnded;
    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public boolean isPaused() {
        return mIsPaused;
    }

    @Override
    public boolean isBusy() {
        // Busy from prepare until release, including after playback has ended.
        return mCurrentState != STATE_IDLE && mCurrentState != STATE_RELEASED;
    }

    @Override
    public boolean isBuffering() {
        return mIsBuffering;
    }

    @Override
    public boolean isSeeking() {
        return mIsSeeking;
    }

    @Override
    public synchronized void addListener(IExoAudioPlayerListener listener) {
        try {
            boolean exist = false;
            final Iterator<WeakReference<IExoAudioPlayerListener>> iterator = mListeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<IExoAudioPlayerListener> listenerWeakReference = iterator.next();
                if (listenerWeakReference == null || listenerWeakReference.get() == null) {
                    iterator.remove();
                } else {
                    if (listenerWeakReference.get() == listener) {
                        exist = true;
                    }
                }
            }
            if (exist == false) {
                mListeners.add(new WeakReference<IExoAudioPlayerListener>(listener));
            }
        } catch (Throwable tr) {

        }
    }

    @Override
    public void removeListener(IExoAudioPlayerListener listener) {
        try {
            final Iterator<WeakReference<IExoAudioPlayerListener>> iterator = mListeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<IExoAudioPlayerListener> weakRef = iterator.next();
                if (weakRef != null) {
                    IExoAudioPlayerListener storedListener = weakRef.get();
                    if (storedListener != null) {
                        if (storedListener == listener) {
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        } catch (Throwable tr) {

        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // false means ExoPlayer has stopped loading for now; onLoadingComplete itself checks
        // whether the duration is known.
        if (isLoading == false) {
            //加载完毕
            onLoadingComplete();
        } else {
            onLoadingStart();
        }
    }

    private void onLoadingStart() {
        // The flag gives listeners one onLoadingStart per buffering period, whether it comes from
        // here or from STATE_BUFFERING; initPlayer sets it to true, so the first buffering start
        // is not reported.
        if (mIsBuffering == false) {
            mIsBuffering = true;
            try {
                for (WeakReference<IExoAudioPlayerListener> listener : mListeners) {
                    if (listener != null) {
                        final IExoAudioPlayerListener target = listener.get();
                        if (target != null) {
                            try {
                                target.onLoadingStart();
                            } catch (Throwable tr) {
                                LogHelper.e(TAG, tr);
                            }
                        }
                    }
                }
            } catch (Throwable tr) {

            }
        }
    }


    private void onLoadingComplete() {
        synchronized (mLocker) {
            if (mIsPrepared == false) {
                long duration = mInternalPlayer.getDuration();
                LogHelper.d(TAG, "duration = " + duration);
                // C.TIME_UNSET is negative, so an unknown duration returns early, before listeners
                // are notified, and mIsBuffering is left as it was.
                if (duration <= 0) {
                    return;
                }
                LogHelper.d(TAG, "onLoadingComplete");
                mIsPrepared = true;
                boolean neddTryReach = false;
                // compareAndSet consumes the flag so the seek is issued only once; a stored target
                // of 0 or less is dropped.
                if (mNeedSeekAfterPrepared.compareAndSet(true, false)) {
                    if (mTimeToSeekAfterPrepared > 0) {
                        neddTryReach = true;
                        LogHelper.d(TAG, "seek to :" + mTimeToSeekAfterPrepared);
                        mInternalPlayer.seekTo(mTimeToSeekAfterPrepared);
                        mTimeToSeekAfterPrepared = -1;
                    }
                }
                // When a seek was issued, onSeekProcessed applies the target state instead;
                // otherwise any state not yet reached is applied here.
                if (neddTryReach == false) {
                    tryReachExpect();
                }
            }
        }
        // Also reached on repeated READY or loading-finished events; listeners hear
        // onLoadingComplete only if a buffering start was recorded since the last one.
        if (mIsBuffering) {
            mIsBuffering = false;
            try {
                for (WeakReference<IExoAudioPlayerListener> listener : mListeners) {
                    if (listener != null) {
                        final IExoAudioPlayerListener target = listener.get();
                        if (target != null) {
                            try {
                                target.onLoadingComplete();
                            } catch (Throwable tr) {
                                LogHelper.e(TAG, tr);
                            }
                        }
                    }
                }
            } catch (Throwable tr) {

            }
        }
    }


    /**
     * Starts at a value no ExoPlayer state has, so the first callback is always handled; a
     * callback that repeats the last state, for example when only playWhenReady changes, is
     * ignored. initPlayer does not reset it, so it carries over to a rebuilt player.
     */
    private int currentPlaybackState = -90085;

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, @Player.State int playbackState) {
        if (currentPlaybackState == playbackState) {
            return;
        }
        currentPlaybackState = playbackState;
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING: {
                LogHelper.d(TAG, "onPlayerStateChanged : STATE_BUFFERING");
                onLoadingStart();
                break;
            }
            case ExoPlayer.STATE_ENDED: {
                onPlayComplete();
                break;
            }
            case ExoPlayer.STATE_READY: {
                LogHelper.d(TAG, "onPlayerStateChanged : STATE_READY");
                onLoadingComplete();
                break;
            }
            case ExoPlayer.STATE_IDLE: {
                LogHelper.d(TAG, "onPlayerStateChanged : STATE_IDLE");
                break;
            }
            default: {
                LogHelper.d(TAG, "onPlayerStateChanged : " + playbackState);
                break;
            }
        }
    }

    /**
     * mCurrentState stays as it was, so the player remains busy; a later seekTo before the
     * duration clears isEnded.
     */
    private void onPlayComplete() {
        mIsPlaying = false;
        isEnded = true;
        LogHelper.d(TAG, "onPlayerStateChanged : STATE_ENDED");
        try {
            for (WeakReference<IExoAudioPlayerListener> listener : mListeners) {
                if (listener != null) {
                    final IExoAudioPlayerListener target = listener.get();
                    if (target != null) {
                        try {
                            target.onPlayComplete();
                        } catch (Throwable tr) {
                            LogHelper.e(TAG, tr);
                        }
                    }
                }
            }
        } catch (Throwable tr) {

        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Listeners get the original error, except that an HTTP 500 source error becomes an
        // HttpException carrying that code.
        Exception exception = error;
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE: {
                LogHelper.e(TAG, "onPlayerError,type=TYPE_SOURCE : " + error);
                Throwable throwable = error.getCause();
                HttpDataSource.InvalidResponseCodeException cause = null;
                if (throwable instanceof HttpDataSource.InvalidResponseCodeException) {
                    cause = (HttpDataSource.InvalidResponseCodeException) throwable;
                }
                if (cause != null && cause.responseCode == 500) {
                    exception = new HttpException(cause.responseCode);
                } else if (cause != null && cause.responseCode == 416) {//请求的 range 越界
                    LogHelper.e(TAG, "收到416，算作结束");
                    mLastError = error;
                    postOnSeekProcessed();
                    onLoadingComplete();
                    onPlayComplete();
                    return;
                } else if (cause == null && throwable != null && throwable.getCause() instanceof ProtocolException) {
                    //意外的结束
                    ProtocolException pe = (ProtocolException) throwable.getCause();
                    if ("unexpected end of stream".equals(pe.getMessage())) {
                        //返回了意料之外的流结束符
                        LogHelper.e(TAG, "收到意外结束符，算作结束");
                        mLastError = error;
                        postOnSeekProcessed();
                        onLoadingComplete();
                        onPlayComplete();
                        return;
                    }
                } else if ((mLastError != null && mLastError.type == ExoPlaybackException.TYPE_SOURCE) || mCurrentSource == null) {
                    //连续两次出现错误，放弃，通知外部处理
                    LogHelper.e(TAG, "源文件出错，第二次，通知外部处理");
                } else {
                    //源文件出错，尝试重新播放
                    LogHelper.e(TAG, "源文件出错，第一次，重试");
                    // Target, mute state and position are saved first because release resets the
                    // target and volume and initPlayer clears mLastError. A failure at 30000 ms
                    // while playing rebuilds the player, seeks to 30000 once ready, and
                    // onSeekProcessed then resumes playing.
                    final int mTargetStateBackup = mTargetState;
                    final boolean silentBackup = volume == 0;
                    final long position = getCurrentPosition();
                    release();
                    prepare(mCurrentSource);
                    silence(silentBackup);
                    seekTo(position);
                    mLastError = error;
                    mTargetState = mTargetStateBackup;
                    return;
                }
                break;
            }
            case ExoPlaybackException.TYPE_RENDERER: {
                LogHelper.e(TAG, "onPlayerError,type=TYPE_RENDERER : " + error);
                break;
            }
            default: {
                LogHelper.e(TAG, "onPlayerError,type=TYPE_UNEXPECTED : " + error);
                break;
            }
        }
        // Renderer errors, unexpected errors and source errors not handled above are stored and
        // sent to every live listener; the player is not released here.
        mLastError = error;
        try {
            for (WeakReference<IExoAudioPlayerListener> listener : mListeners) {
                if (listener != null) {
                    final IExoAudioPlayerListener target = listener.get();
                    if (target != null) {
                        try {
                            target.onError(exception, mCurrentSource);
                        } catch (Throwable tr) {
                            LogHelper.e(TAG, tr);
                        }
                    }
                }
            }
        } catch (Throwable tr) {

        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    /**
     * Called after each completed seek, including the one replayed by onLoadingComplete; the flag
     * is cleared and the target state applied before listeners are told.
     */
    @Override
    public void onSeekProcessed() {
        mIsSeeking = false;
        LogHelper.d(TAG, "onSeekComplete,currentPos:" + getCurrentPosition());
        tryReachExpect();
        postOnSeekProcessed();
    }

    /**
     * Also called by the end-of-stream paths in onPlayerError, where no seek took place.
     */
    private void postOnSeekProcessed() {
        try {
            for (WeakReference<IExoAudioPlayerListener> listener : mListeners) {
                if (listener != null) {
                    final IExoAudioPlayerListener target = listener.get();
                    if (target != null) {
                        try {
                            target.onSeekComplete();
                        } catch (Throwable tr) {
                            LogHelper.e(TAG, tr);
                        }
                    }
                }
            }
        } catch (Throwable tr) {

        }
    }

    /**
     * Only STATE_PLAYING, STATE_PAUSED and STATE_RELEASED are reached here. STATE_PREPARING is set
     * directly in prepare.
     */
    private synchronized void tryReachExpect() {
        if (mCurrentState != mTargetState) {//can try reach expect state
            if (mTargetState == STATE_PLAYING) {//process start play
                mCurrentState = STATE_PLAYING;
                LogHelper.d(TAG, "start play");
                mInternalPlayer.setPlayWhenReady(true);
                mIsPlaying = true;
                mIsPaused = false;
            } else if (mTargetState == STATE_PAUSED) {//process pause
                mCurrentState = STATE_PAUSED;
                LogHelper.d(TAG, "pause play");
                mInternalPlayer.setPlayWhenReady(false);
                mIsPlaying = false;
                mIsPaused = true;
            } else if (mTargetState == STATE_RELEASED) {//process release
                mCurrentState = STATE_RELEASED;
                LogHelper.d(TAG, "release");
                mInternalPlayer.release();
                mIsPlaying = false;
                mIsPaused = false;
                mIsPrepared = false;
            }
        }
    }

    /**
     * Each call builds a new ExoPlayer with only the audio renderer and this object as its
     * listener, so every callback above comes from the current instance; the flag resets make a
     * rebuilt player start out unprepared, not ended and with no stored error.
     */
    private void initPlayer() {
        audioRenderer = new MediaCodecAudioRenderer(KaDaApplication.applicationContext(), MediaCodecSelector.DEFAULT);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        mInternalPlayer = ExoPlayerFactory.newInstance(new Renderer[]{audioRenderer}, trackSelector);
        mInternalPlayer.addListener(this);
        mInternalPlayer.setPlayWhenReady(false);
        mIsSeeking = false;
        mIsBuffering = true;
        mIsPrepared = false;
        isEnded = false;
        mLastError = null;
    }
}
