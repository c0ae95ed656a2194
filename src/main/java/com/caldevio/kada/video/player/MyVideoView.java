/*
 * Keeps two states: currentState for what the player is, targetState for what callers asked for.
 * This lets start, pause and seekTo made while preparing be replayed by the prepared callback. A
 * player is created only when both a uri and a surface exist, so setVideoURI and surfaceCreated
 * each try openVideo and the later one succeeds. Player events go through private listeners, which
 * update the state and the controls before forwarding to the listeners set by callers. onMeasure
 * trims one side so the view keeps the video's proportions.
 */
package com.caldevio.kada.video.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.caldevio.logger.LogHelper;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video surface of the video player: it opens a path or uri in an {@link IMediaPlayer},
 * draws it on its surface kept at the video's proportions, relays the player's events to the
 * listeners set, and lets its controls drive it. A start before the player is ready is played
 * once it is.
 */
public class MyVideoView extends SurfaceView implements MediaController.MediaPlayerControl {

    private static final String TAG = LogHelper.makeLogTag(MyVideoView.class);

    /**
     * Values of currentState and targetState; isInPlaybackState treats every state except ERROR,
     * IDLE and PREPARING as able to play.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri uri;
    private IMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * A seek in milliseconds asked for before the player was ready. 0 means none, so a seek to 0
     * before preparation is not replayed.
     */
    private long seekWhenPrepared;
    /**
     * Video size reported by the player, 0 until prepared or resized; onMeasure and surfaceChanged
     * read it.
     */
    private int videoWidth;
    private int videoHeight;
    private ControllerAnchorListener mediaController;

    /**
     * Callers' listeners; the private listeners below call them only after updating this view's
     * state.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    public MyVideoView(Context context) {
        this(context, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setMediaController(ControllerAnchorListener controller) {
        // The old controls are hidden before being replaced, so they do not stay on screen.
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        // Does nothing while there is no player; openVideo calls this again after creating one.
        // Controls start enabled only in a playback state, and the prepared callback enables them
        // later.
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
            mediaController.setEnabled(isInPlaybackState());
            mediaController.onAnchorAttached(this);
        }
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new source drops any seek still pending from the previous one.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (uri == null || surfaceHolder == null) {
            // opened once the surface is there
            return;
        }
        // Passing false keeps targetState, so a start asked for before the surface or source
        // existed still plays once prepared.
        release(false);
        try {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.setDisplay(surfaceHolder);
            // Preparation is asynchronous; preparedListener completes it.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            LogHelper.w(TAG, "Unable to open content: " + uri);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Opening failures take the same path as player errors, with the fixed codes 1 and 0,
            // so the caller's error listener hears of them too.
            errorListener.onError(mediaPlayer, 1, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The state is set first so that seekTo and start below see a playback state and act
            // on the player at once.
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            // A seek kept from before preparation is done now; seekTo then clears
            // seekWhenPrepared.
            if (seekWhenPrepared != 0) {
                seekTo((int) seekWhenPrepared);
            }
            if (videoWidth != 0 && videoHeight != 0) {
                // Fixing the surface buffer to the video size and requesting layout lets onMeasure
                // fit the view to the new proportions.
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
            }
            // Playback begins only if start was called while preparing; otherwise the video waits,
            // prepared, for a start.
            if (targetState == STATE_PLAYING) {
                start();
                if (mediaController != null) {
                    mediaController.show();
                }
            }
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Both states become completed, so surfaceChanged will not restart playback. A later
            // start still plays, because completed counts as a playback state.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogHelper.w(TAG, "Error: " + what + "," + extra);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (mediaController != null) {
                mediaController.hide();
            }
            // Reports the error as handled only when a caller's listener exists and returns true.
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new surface goes to the existing player, or, when there is none, opens the video
            // that was waiting for it.
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            } else {
                openVideo();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Restarts only if a start is wanted and the surface already has the video's size,
            // e.g. 1280x720 on both sides.
            boolean hasValidSize = videoWidth == width && videoHeight == height;
            if (mediaPlayer != null && targetState == STATE_PLAYING && hasValidSize) {
                start();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // With no holder, a later openVideo returns early until the next surface arrives; the
            // player is kept but drawn nowhere.
            surfaceHolder = null;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the video size and lets the parent's measure spec override it.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // the largest size of the video's proportions that fits
            if (videoWidth * height > width * videoHeight) {
                // Example: a 1920x1080 video in a 1000x1000 box gives 1920*1000 > 1000*1080, so
                // height becomes 1000*1080/1920 = 562 and the view is 1000x562.
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                // A video taller than the box shrinks the width instead: 720x1280 in 1000x1000
                // gives width 1000*720/1280 = 562.
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a press toggles the controls, and only once playback is possible; the event still
        // goes on to the superclass.
        if (isInPlaybackState() && mediaController != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // Unlike release(false), this also resets targetState, so a pending start is dropped.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /**
     * Lets the player go; with clearTargetState a start asked for before is forgotten too.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            // With false, as openVideo uses it, a start asked for earlier survives the new player.
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * Ends a playback left running for the background service.
     */
    public void stopBackgroundPlay() {
        MediaPlayerService.setPlayer(null);
    }

    @Override
    public void start() {
        // Outside a playback state only the wish is recorded; the prepared callback or
        // surfaceChanged acts on it later.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        // Recording PAUSED while preparing stops the prepared callback from starting playback.
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Returns -1 until the player is prepared.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Kept until the prepared callback replays it.
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Reports 100 whenever a player exists and 0 otherwise; buffering is not measured.
        return mediaPlayer != null ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
