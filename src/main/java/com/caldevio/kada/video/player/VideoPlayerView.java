/*
 * Wraps a MyVideoView with a horizontal drag-to-seek gesture and a time indicator overlay. Touches
 * on the video view go to a gesture detector. onDown records the starting position, onScroll turns
 * the drag into a preview target, shows the indicator with a back or forward icon and reports
 * onSeekPreview, and a tap reports onTap. On finger up or cancel the indicator fades and onTouchUp
 * fires. The Listener adapter remembers the last preview and seeks to it there. Player events
 * (prepared, completion, error, seek complete) pass to the PlayerListener. mediaPlayer is set only
 * once the player is prepared and is cleared by a new source or by release().
 */
package com.caldevio.kada.video.player;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayerView extends FrameLayout {
    Context context;
    MyVideoView videoView;
    GestureDetectorCompat gestureDetector;
    View indicatorContainer;
    View backView;
    View forwardView;
    TextView currentTimeView;
    TextView endTimeView;
    /**
     * Null until onPrepared, and again after a new source or release(). While it is null, drags do
     * nothing and getCurrentPosition() returns 0.
     */
    IMediaPlayer mediaPlayer;
    /**
     * Kept from the last prepared video until the next onPrepared replaces it.
     */
    long mediaDuration;

    ValueAnimator fadeAnimator;
    PlayerListener listener;
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideIndicator();
            if(listener != null) {
                listener.onIndicatorVisibilityChanged(false);
            }
        }
    };

    /**
     * The position at finger-down, which anchors the whole drag; it is 0 when there is no player.
     */
    long touchStartPosition = 0;
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            touchStartPosition = 0;
            if(mediaPlayer != null) {
                touchStartPosition = mediaPlayer.getCurrentPosition();
            }
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The default result is computed first and returned on every path, so the seek logic
            // never changes what the detector reports.
            boolean superRet = super.onScroll(e1, e2, distanceX, distanceY);
            if(mediaPlayer == null) {
                return superRet;
            }
            int screenWidth;
            // A drag across this whole span reaches 0 or the end of the video; fullScreen switches
            // which stored screen dimension is used.
            if(fullScreen) {
                screenWidth = DensityUtils.screenHeight;
            } else {
                screenWidth = DensityUtils.screenWidth;
            }
            long duration = mediaPlayer.getDuration();
            long currentPosition = mediaPlayer.getCurrentPosition();
            // The direction comes from the total travel since finger-down, not from distanceX, so
            // crossing back over the start point switches branches. Zero travel or an unknown
            // duration does nothing.
            if(e1.getX() - e2.getX() > 0 && duration > 0) {
                //向左滑动，倒退
                if(indicatorContainer.getVisibility() != VISIBLE || indicatorContainer.getAlpha() != 1) {
                    // The overlay is re-shown only when it is hidden or fading. Ending the old
                    // fade runs its end listener, which sets INVISIBLE, so alpha and visibility
                    // are restored after it.
                    videoView.removeCallbacks(hideRunnable);
                    if (fadeAnimator != null) {
                        fadeAnimator.cancel();
                        fadeAnimator.end();
                        fadeAnimator = null;
                    }
                    indicatorContainer.setAlpha(1);
                    indicatorContainer.setVisibility(VISIBLE);

                    // The labels are first seeded from the playback position; the drag target then
                    // overwrites the current-time label.
                    currentTimeView.setText(VideoPlayerProgressBar.formatTime(currentPosition));
                    endTimeView.setText("/" + VideoPlayerProgressBar.formatTime(duration));
                    if(listener != null) {
                        listener.onIndicatorVisibilityChanged(true);
                    }
                }
                // For a left drag the screen-width fraction is scaled by the time before the
                // anchor. From 60000 of 180000 ms, a left drag of a quarter of a 1080 px
                // width gives -0.25*60000+60000 = 45000. A full-width left drag reaches 0; anything
                // further is clamped to 0.
                long newPosition = (long)((e2.getX() - e1.getX()) / screenWidth * touchStartPosition + touchStartPosition);
                if (newPosition < 0) {
                    newPosition = 0;
                }
                // Only the current-time label follows the drag; the end label keeps the duration.
                currentTimeView.setText(VideoPlayerProgressBar.formatTime(newPosition));
                backView.setVisibility(VISIBLE);
                forwardView.setVisibility(GONE);
                if(listener != null) {
                    listener.onSeekPreview(newPosition);
                }
            } else if(e2.getX() - e1.getX() > 0 && duration > 0) {
                //向右滑动，快进
                if(indicatorContainer.getVisibility() != VISIBLE || indicatorContainer.getAlpha() != 1) {
                    videoView.removeCallbacks(hideRunnable);
                    if (fadeAnimator != null) {
                        fadeAnimator.cancel();
                        fadeAnimator.end();
                        fadeAnimator = null;
                    }
                    indicatorContainer.setAlpha(1);
                    indicatorContainer.setVisibility(VISIBLE);

                    currentTimeView.setText(VideoPlayerProgressBar.formatTime(currentPosition));
                    endTimeView.setText("/" + VideoPlayerProgressBar.formatTime(duration));
                    if(listener != null) {
                        listener.onIndicatorVisibilityChanged(true);
                    }
                }
                // For a right drag the fraction is scaled by the time remaining. From 60000 of
                // 180000 ms, a 270 px drag on a 1080 px span gives 0.25*120000+60000 = 90000. A
                // full-span drag reaches the end, and anything further is clamped.
                long newPosition = (long)((e2.getX() - e1.getX()) / screenWidth * (duration - touchStartPosition) + touchStartPosition);
                if (newPosition > duration) {
                    newPosition = duration;
                }
                currentTimeView.setText(VideoPlayerProgressBar.formatTime(newPosition));
                // Only the icon for the current direction is visible.
                backView.setVisibility(GONE);
                forwardView.setVisibility(VISIBLE);

                if(listener != null) {
                    listener.onSeekPreview(newPosition);
                }
            }
            return superRet;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean superRet = super.onSingleTapUp(e);
            if(listener != null) {
                listener.onTap();
            }
            return superRet;
        }
    };
    /**
     * Set through setFullScreen; it only changes which span onScroll divides by.
     */
    boolean fullScreen = false;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
        initView();
    }

    void initView() {
        LayoutInflater.from(context).inflate(R.layout.video_player, this);
        videoView = (MyVideoView) findViewById(R.id.video_view);
        indicatorContainer = findViewById(R.id.indicator_container);
        indicatorContainer.setVisibility(INVISIBLE);
        backView = (View)indicatorContainer.findViewById(R.id.back);
        forwardView = (View)indicatorContainer.findViewById(R.id.forword);
        currentTimeView = (TextView)indicatorContainer.findViewById(R.id.current_time);
        endTimeView = (TextView)indicatorContainer.findViewById(R.id.end_time);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        videoView.setKeepScreenOn(true);
        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // All events are consumed while a detector exists, so the view keeps receiving the
                // moves and the up of each gesture.
                boolean ret = true;
                // The up or cancel is handled before the detector sees it, so onTouchUp comes
                // before onSingleTapUp. A tap with no drag leaves the indicator hidden and fires
                // no onTouchUp.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if(indicatorContainer.getVisibility() == VISIBLE) {
                        hideIndicator();

                        if(listener != null) {
                            listener.onTouchUp();
                            listener.onIndicatorVisibilityChanged(false);
                        }
                    }
                }
                if(gestureDetector != null) {
                    gestureDetector.onTouchEvent(motionEvent);
                } else {
                    ret = false;
                }
                return ret;
            }
        });

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Position queries and drags start working only from here; the duration is read
                // once per prepare.
                mediaPlayer = iMediaPlayer;
                mediaDuration = iMediaPlayer.getDuration();
                // The end label gets a leading slash so it reads after the current time.
                endTimeView.setText("/" + VideoPlayerProgressBar.formatTime(mediaDuration));
                if(listener != null) {
                    listener.onPrepared(mediaDuration);
                }
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                if(listener != null) {
                    listener.onCompletion();
                }
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                if(listener != null) {
                    listener.onError(what, extra);
                }
                return false;
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                return false;
            }
        });

        videoView.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                if(listener != null) {
                    listener.onSeekComplete();
                }
            }
        });
    }

    void hideIndicator() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.end();
            fadeAnimator = null;
        }
        fadeAnimator = ObjectAnimator.ofFloat(indicatorContainer, "alpha", new float[]{1.0f, 0.0f}).setDuration(2000L);
        fadeAnimator.start();
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                indicatorContainer.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    public MyVideoView getVideoView() {
        return videoView;
    }
    public void setVideoPath(String path) {
        // Clearing the player disables drags and position queries until the new source is
        // prepared.
        mediaPlayer = null;
        videoView.setVideoPath(path);
        // Playback is requested at once; the prepared callback reports when it is ready.
        videoView.start();
    }

    public void setVideoUri(Uri uri) {
        mediaPlayer = null;
        videoView.setVideoURI(uri);
        videoView.start();
    }

    public void play(Uri uri) {
        setVideoUri(uri);
    }

    public void start() {
        videoView.start();
    }

    public void resume() {
        start();
    }
    public void pause() {
        videoView.pause();
    }
    public void release() {
        // Cleared first, so position queries return 0 while the view shuts down.
        mediaPlayer = null;
        videoView.stopPlayback();
        videoView.release(true);
        videoView.stopBackgroundPlay();
    }
    public long getCurrentPosition() {
        // Returns 0 until the current source is prepared.
        if(mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }
    public long getDuration() {
        // Returns the cached value from onPrepared instead of asking the player.
        return mediaDuration;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setFullScreen(boolean full) {
        fullScreen = full;
    }

    /**
     * Hears the player as a page does: a tap, the start and end, errors, and the drag-to-seek,
     * which this view performs itself when the finger lifts (buffering until the seek completes).
     */
    public void setListener(final Listener pageListener) {
        setListener(new PlayerListener() {
            // -1 means no preview is pending; a drag sets it to a position of 0 or more.
            long seekPosition = -1;

            @Override
            public void onPrepared(long duration) {
                pageListener.onPrepared();
                // Preparation is reported as a start from the current position right away.
                pageListener.onStarted(getCurrentPosition());
            }

            @Override
            public void onError(int what, int extra) {
                pageListener.onError(what, extra);
            }

            @Override
            public void onCompletion() {
                pageListener.onCompletion();
            }

            @Override
            public void onSeekComplete() {
                // A finished seek is reported to the page as playback starting again at the new
                // position.
                pageListener.onStarted(getCurrentPosition());
            }

            @Override
            public void onSeekPreview(long position) {
                // Only the latest preview is kept; the seek waits for the finger to lift.
                seekPosition = position;
                pageListener.onProgress(position);
            }

            @Override
            public void onTouchUp() {
                // A seek happens only when this drag produced a preview, and resetting to -1 keeps
                // a later lift from seeking again.
                if (seekPosition >= 0) {
                    pageListener.onBuffering();
                    videoView.seekTo((int) seekPosition);
                    seekPosition = -1;
                }
            }

            @Override
            public void onTap() {
                pageListener.onClicked();
            }

            @Override
            public void onIndicatorVisibilityChanged(boolean visible) {
                pageListener.onControllerVisibilityChanged(visible);
            }
        });
    }

    public interface Listener {
        void onError(int what, int extra);
        void onClicked();
        void onStarted(long position);
        void onPrepared();
        void onProgress(long position);
        void onBuffering();
        void onCompletion();
        void onControllerVisibilityChanged(boolean visible);
    }

    public interface PlayerListener {
        void onPrepared(long duration);
        void onError(int what, int extra);
        void onCompletion();
        void onSeekComplete();
        void onSeekPreview(long position);
        void onTouchUp();
        void onTap();
        void onIndicatorVisibilityChanged(boolean visible);
    }
}
