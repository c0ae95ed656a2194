/*
 * Drives a media controller bar for a MediaController.MediaPlayerControl: a play/pause button, a
 * seek bar on a 0..1000 scale, current and end time labels, and a fullscreen button. A main-thread
 * handler runs two messages. MSG_PROGRESS re-reads the player about once a second while the bar is
 * showing and nothing is tracking. MSG_HIDE fades the bar out after a timeout. show() arms both,
 * and hide() fades alpha over 2 s and sets GONE at the end. The tracking flag is shared by the
 * seek bar listener, seekTo, syncProgress and the handler; while it is set, ticks stop and the
 * labels keep the seek target instead of the player position.
 */
package com.caldevio.kada.video.player;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.MainHandler;
import com.caldevio.kada.main.utils.SessionUtils;

public class VideoPlayerProgressBar extends FrameLayout implements ControllerAnchorListener {
    Context context;
    private static final int MSG_HIDE = 1;
    private static final int MSG_PROGRESS = 2;

    View anchorView;
    SeekBar seekBar;
    /**
     * True during a drag and after any seekTo. While set, syncProgress reads nothing and the tick
     * loop does not re-post; only reset() and resumeProgressUpdates() clear it.
     */
    boolean tracking;
    private static final int DEFAULT_TIMEOUT_MS = 5000;
    /**
     * Duration in ms as last read by syncProgress. While it is 0 or less, seekTo does nothing and
     * updateProgress leaves the seek bar alone.
     */
    private long mediaDuration;

    Button playButton;
    Button fullscreenButton;
    TextView currentTimeView;
    TextView endTimeView;
    MediaController.MediaPlayerControl mediaPlayer;
    /**
     * Set by show() and cleared at the start of hide(), before the fade ends, so it can be false
     * while the view is still visible.
     */
    boolean showing;
    private AudioManager audioManager;
    ValueAnimator fadeAnimator;
    ProgressListener listener;

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            tracking = true;
            // A one-hour timeout keeps the bar up for the whole drag; onStopTrackingTouch re-arms
            // the normal timeout.
            show(3600 * 1000);
            handler.removeMessages(MSG_PROGRESS);
            // The music stream stays muted from touch-down to release so that the repeated seeks
            // below are silent.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser) {
                handler.removeMessages(MSG_PROGRESS);
                // Progress is per mille of the duration, and the long math runs before the
                // division: 180000 ms at progress 250 gives 45000 ms.
                long newposition = mediaDuration * progress / 1000L;
                // Each move seeks at once. seekTo also removes MSG_HIDE, so the bar stays up until
                // release calls show() again.
                seekTo(newposition);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            long newposition = mediaDuration * bar.getProgress() / 1000L;
            seekTo(newposition);
            // show() re-arms the hide timeout but also posts a tick, which the next step removes
            // so the bar keeps the seek target.
            show(DEFAULT_TIMEOUT_MS);

            handler.removeMessages(MSG_PROGRESS);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            // Tracking stays set whenever a player with a known duration exists, so progress stays
            // frozen at the target until resumeProgressUpdates() or reset() runs.
            tracking = mediaPlayer != null && mediaDuration > 0;
            if(listener != null) {
                listener.onSeekEnd();
            }
        }
    };
    private MainHandler handler = new MainHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    hide();
                    break;

                case MSG_PROGRESS: {
                    // Returns 0 when tracking or when there is no player.
                    long pos = syncProgress();
                    if (!tracking && showing) {
                        // The delay lines the next tick up with the next whole second: at 12345 ms
                        // it waits 1000 - 345 = 655 ms. The loop ends once tracking is set or the
                        // bar is hidden, and only show() or resumeProgressUpdates() starts it
                        // again.
                        this.sendMessageDelayed(obtainMessage(MSG_PROGRESS), 1000 - (pos % 1000));
                        updatePlayButton();
                    }
                    break;
                }
            }
        }
    };

    public VideoPlayerProgressBar(Context context) {
        this(context, null);
    }

    public VideoPlayerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The audio manager must exist before any drag, because the seek listener mutes and
        // unmutes through it.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initView();
    }

    void initView() {
        LayoutInflater.from(context).inflate(R.layout.video_player_progress_bar, this);
        playButton = (Button)findViewById(R.id.play_btn);
        fullscreenButton = (Button)findViewById(R.id.fullscreen_btn);
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        currentTimeView = (TextView)findViewById(R.id.current_time);
        endTimeView = (TextView)findViewById(R.id.end_time);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // Only pausing is reported to the habit tracker; starting playback is not
                        // tracked.
                        UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "click_videopause_button", SessionUtils.getSessionInfo()));
                        if (listener != null) {
                            listener.onPause();
                        }
                    } else {
                        mediaPlayer.start();
                        if (listener != null) {
                            listener.onPlay();
                        }
                    }
                    updatePlayButton();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(seekListener);
        // A maximum of 1000 makes every progress value per mille; each conversion in this class
        // uses the same 1000L factor.
        seekBar.setThumbOffset(1);
        seekBar.setMax(1000);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts hidden with showing false, so the first show() goes through the full setup
        // branch.
        setVisibility(View.INVISIBLE);
        showing = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.release();
    }

    public void toggleControls() {
        // Only a fully opaque, visible bar counts as shown; toggling during a fade-out shows it
        // again.
        if ((getVisibility() == VISIBLE) && (getAlpha() == 1.0f)) {
            handler.removeMessages(MSG_HIDE);
            handler.removeMessages(MSG_PROGRESS);
            // Hiding goes through the handler, so it runs on a later loop pass after the pending
            // ticks and hides have been cleared.
            handler.sendMessage(handler.obtainMessage(MSG_HIDE));
        } else {
            show();
        }
    }

    @Override
    public void hide() {
        // A second hide() returns early instead of restarting the fade.
        if (showing == false) {
            return;
        }
        showing = false;
        try {
            if(getAnimation() != null) {
                getAnimation().cancel();
                setAnimation(null);
            }
            handler.removeMessages(MSG_HIDE);
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
                fadeAnimator.end();
                fadeAnimator = null;
            }
            // The fade runs alpha from 1 to 0 over 2000 ms. The listener is added after start but
            // still receives the end event.
            fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0f, 0.0f}).setDuration(2000L);
            fadeAnimator.start();
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Ticks stop and the view leaves layout only when the fade finishes or is
                    // cancelled, since cancel() on a running animator also delivers
                    // onAnimationEnd.
                    handler.removeMessages(MSG_PROGRESS);
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            if(listener != null) {
                listener.onHide();
            }
        } catch (IllegalArgumentException ex) {
        }
    }

    @Override
    public boolean isShowing() {
        // Requires both the flag and VISIBLE, so a bar that is still fading out reports false.
        return (showing) && (getVisibility() == VISIBLE);
    }

    @Override
    public void setAnchorView(View view) {
        this.anchorView = view;
    }

    @Override
    public void onAnchorAttached(View view) {

    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl mediaPlayerControl) {
        mediaPlayer = mediaPlayerControl;
        updatePlayButton();
    }

    /**
     * Disables the play button when the player reports that it cannot pause, and enables it when
     * no player is set. An IncompatibleClassChangeError from the player call is swallowed.
     */
    void updateButtonState() {
        try {
            if (mediaPlayer != null) {
                if (playButton != null && !mediaPlayer.canPause()) {
                    playButton.setEnabled(false);
                }
            } else {
                playButton.setEnabled(true);
            }
        } catch (IncompatibleClassChangeError ex) {

        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any switch to VISIBLE restores full alpha, so a bar caught mid-fade reappears fully
        // opaque.
        if(visibility == VISIBLE) {
            setAlpha(1.0f);
        }
    }

    @Override
    public void show(int timeout) {
        // onShow fires on every call, even when the bar is already showing.
        if(listener != null) {
            listener.onShow();
        }
        if (!isShowing()) {
            if (playButton != null) {
                playButton.requestFocus();
            }
            updateButtonState();

            // The fade must be ended before the view is made visible: ending it runs the fade's
            // end listener, which sets GONE.
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
                fadeAnimator.end();
                fadeAnimator = null;
            }
            setVisibility(View.VISIBLE);
            showing = true;
        }
        updatePlayButton();
        syncProgress();
        handler.sendEmptyMessage(MSG_PROGRESS);

        // A timeout of 0 arms no auto-hide and leaves any hide that is already posted in place.
        if (timeout != 0) {
            handler.removeMessages(MSG_HIDE);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE), timeout);
        }
    }


    @Override
    public void show() {
        show(DEFAULT_TIMEOUT_MS);
    }

    public void toggleShow() {
        toggleControls();
    }

    /**
     * Back to 00:00 for a new video; the ticks follow the player again.
     */
    public void reset() {
        tracking = false;
        resetProgress();
    }

    public void resetProgress() {
        if(currentTimeView != null) {
            currentTimeView.setText("00:00");
        }
        if(endTimeView != null) {
            endTimeView.setText("00:00");
        }
        seekBar.setProgress(0);
    }

    long syncProgress() {
        long position = 0;
        // Does nothing and returns 0 without a player or while tracking.
        if (mediaPlayer != null && !tracking) {
            position = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            if (seekBar != null) {
                if (duration > 0) {
                    // For example, 45000 of 180000 ms gives 250. An unknown duration leaves the
                    // bar where it is.
                    long pos = 1000L * position / duration;
                    seekBar.setProgress((int) pos);
                }
                int percent = mediaPlayer.getBufferPercentage();
                // Buffering arrives as 0..100, and multiplying by 10 maps it onto the 0..1000
                // scale.
                seekBar.setSecondaryProgress(percent * 10);
            }
            // Stored even when it is 0 or less, which keeps seekTo disabled until the player
            // reports a real duration.
            mediaDuration = duration;
            if (endTimeView != null) {
                endTimeView.setText(formatTime(mediaDuration));
            }
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime(position));
            }
        }
        return position;
    }

    void updatePlayButton() {
        if (mediaPlayer != null) {
            playButton.setSelected(mediaPlayer.isPlaying());
        }
    }

    public void updatePausePlay() {
        updatePlayButton();
    }

    /**
     * Shows a position the player reports (such as a drag-to-seek target) on the bar and the label.
     */
    public void updateProgress(long position) {
        if (mediaDuration > 0) {
            // Uses the same per-mille scale as syncProgress; the label still updates when the
            // duration is unknown.
            seekBar.setProgress((int) (1000L * position / mediaDuration));
        }
        currentTimeView.setText(formatTime(position));
    }

    public static String formatTime(long timeMs) {
        // Truncates to whole seconds. Hours are shown only when non-zero: 3725000 gives 01:02:05
        // and 65000 gives 01:05.
        int totalSeconds = (int)(timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    public void setFullScreenSelected(boolean selected) {
        fullscreenButton.setSelected(selected);
    }

    public void setFullScreen(boolean fullScreen) {
        setFullScreenSelected(fullScreen);
    }

    public void setFullScreenBtnClickListener(OnClickListener listener) {
        fullscreenButton.setOnClickListener(listener);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void resumeProgressUpdates() {
        tracking = false;
        // A tick is posted one second out only while the bar is visible; the handler continues the
        // loop only if showing is also true.
        if(getVisibility() == VISIBLE) {
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
        }
    }

    /**
     * Hears the bar as a page does: shown or hidden, played or paused by its button, and loading
     * after a seek by the seek bar.
     */
    public void setListener(final Listener pageListener) {
        // Maps the bar's five events onto the page's names; a finished seek is reported as
        // loading.
        setListener(new ProgressListener() {
            @Override
            public void onHide() {
                pageListener.onControlsHidden();
            }

            @Override
            public void onShow() {
                pageListener.onControlsShown();
            }

            @Override
            public void onSeekEnd() {
                pageListener.onLoading();
            }

            @Override
            public void onPause() {
                pageListener.onPaused();
            }

            @Override
            public void onPlay() {
                pageListener.onPlaying();
            }
        });
    }

    public interface Listener {
        void onControlsHidden();
        void onControlsShown();
        void onLoading();
        void onPaused();
        void onPlaying();
    }

    public interface ProgressListener {
        void onHide();
        void onShow();
        void onSeekEnd();
        void onPause();
        void onPlay();
    }

    public void seekTo(long position) {
        // Seeks are ignored until a player exists and syncProgress has seen a positive duration.
        if (mediaPlayer == null || mediaDuration <= 0) {
            return;
        }
        // Clamps the target into 0..duration before it is shown or sent to the player.
        if (position > mediaDuration) {
            position = mediaDuration;
        }
        if (position < 0) {
            position = 0;
        }
        if (seekBar != null) {
            if (mediaDuration > 0) {
                long pos = 1000L * position / mediaDuration;
                seekBar.setProgress((int) pos);
            }
        }
        if (endTimeView != null) {
            endTimeView.setText(formatTime(mediaDuration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }
        // Setting tracking stops ticks from pulling the bar back to the old position while the
        // player seeks. Pending hides are also dropped, so the bar stays up until the next show()
        // or hide().
        tracking = true;
        handler.removeMessages(MSG_HIDE);
        handler.removeMessages(MSG_PROGRESS);
        mediaPlayer.seekTo((int) position);
    }
}
