/*
 * Shows a lock-screen page that sits over the keyguard, with a clock, the current story's name and
 * cover, and buttons to step through and pause the playlist. onCreate takes the playlist and play
 * index from the shared PlaybackController, registers for playback events and EventBus playlist
 * changes, and starts a one-second timer that refreshes the clock through the handler. The local
 * index is the cursor that refreshStory reads; button clicks, the playback-ended callback and
 * playlist events all move it. onDestroy undoes each registration and may restart the
 * floating-window icon animation that onCreate stopped.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.playback.FloatingWindowService;
import com.caldevio.kada.main.playback.PlaybackController;
import com.caldevio.kada.main.views.GraduallyTextView;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.kada.main.views.SildingFinishLayout;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockScreenActivity extends BaseActivity implements Handler.Callback {
    public static final int MSG_UPDATE_TIME = 1;

    SildingFinishLayout slidingLayout;
    private TextView timeView,  dateView, nameView;
    private RoundedImageView coverView;
    private ImageView prevView, nextView, playControlView, playModeView;
    private GraduallyTextView hintView;
    /**
     * Ticks once a second from onCreate and is cancelled in onDestroy; a cancelled Timer cannot be
     * scheduled again.
     */
    Timer timer = new Timer();
    PlaybackController playback;
    /**
     * Position in stories of the story on screen; kept in step with the controller by the click
     * handlers, the ended callback and onEvent.
     */
    int index;
    List<StoryInfo> stories;
    public static void start(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as a
        // service or receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * True when the floating window was listening as this page opened, so onDestroy knows whether
     * to restart its icon animation.
     */
    boolean floatingWindowShown;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Lets the page show over the keyguard and asks the system to dismiss the keyguard when it
        // is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_lock_screen);
        EventBus.getDefault().register(this);
        playback = PlaybackController.getInstance(this);
        playback.addEventListener(playbackCallback);
        // Flagged while this page is open and cleared in onDestroy.
        playback.active = true;
        index = playback.getPlayIndex();
        stories = playback.getPlaylist();
        initViews();
        bindControls();
        updateTime();
        // The TimerTask runs on the Timer's own thread, so it only sends MSG_UPDATE_TIME;
        // updateTime runs when handleMessage receives it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getHandler().sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }, 1000, 1000);
        //判断悬浮窗状态
        if (FloatingWindowService.getInstance() != null && FloatingWindowService.getInstance().listening) {
            floatingWindowShown = true;
            FloatingWindowService.getInstance().stopIconAnimation();
        } else {
            floatingWindowShown = false;
        }
    }

    void initViews() {
        slidingLayout = (SildingFinishLayout) findViewById(R.id.container);
        timeView = (TextView) findViewById(R.id.now_time);
        dateView = (TextView) findViewById(R.id.now_date);
        nameView = (TextView) findViewById(R.id.name);
        coverView = (RoundedImageView) findViewById(R.id.cover);
        prevView = (ImageView) findViewById(R.id.prev);
        nextView = (ImageView) findViewById(R.id.next);
        playControlView = (ImageView) findViewById(R.id.play_control);
        playModeView = (ImageView) findViewById(R.id.play_mode);
        hintView = (GraduallyTextView) findViewById(R.id.hint_view);
        View container = findViewById(R.id.layout);
        slidingLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {
            @Override
            public void onSlidingFinish() {
                finish();
            }
        });
        // Only touches on this container feed the slide gesture; a completed slide finishes the
        // activity.
        slidingLayout.setTouchView(container);
        hintView.setText("向右滑动解锁");
    }

    void bindControls() {
        refreshStory();

        prevView.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Stops at the first story; nothing happens at index 0. Rewinding to 0 before
                // playAt makes the chosen story start from its beginning.
                if (index - 1 >= 0) {
                    index--;
                    playback.seekTo(0);
                    playback.playAt(index);
                    refreshStory();
                }
            }
        });
        nextView.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Stops at the last story, so index never passes stories.size() - 1 from this
                // button.
                if (index + 1 < stories.size()) {
                    index++;
                    playback.seekTo(0);
                    playback.playAt(index);
                    refreshStory();
                }
            }
        });
        // Selected means playing; the button starts in that state.
        playControlView.setSelected(true);
        playControlView.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (playControlView.isSelected()) {
                    playControlView.setSelected(false);
                    playback.setPaused(true);
                    // Pausing also turns looping off; resuming does not turn it back on.
                    playback.setLoopEnabled(false);
                } else {
                    playControlView.setSelected(true);
                    playback.setPaused(false);
                    // play is only called when the controller is prepared and not already playing,
                    // so a resume before preparation only clears the paused flag.
                    if (playback.prepared && !playback.isPlaying()) {
                        playback.play();
                    }
                }
                refreshStory();
            }
        });
    }

    void refreshStory() {
        // Skips the update when there is no list or index has run past its end, such as after the
        // ended callback advances past the last story.
        if (stories != null && stories.size() > index) {
            nameView.setText(stories.get(index).getName());
            coverView.loadImage(stories.get(index).getCoverUrl(), getResources().getDimensionPixelSize(R.dimen.book_list_item_size), getResources().getDimensionPixelSize(R.dimen.book_list_item_size));
        }
    }

    void updateTime() {
        Calendar calendar = Calendar.getInstance();
        String timeSrt = "";
        // Minutes below 10 get a leading zero; hours are not padded, so 9:05 shows as "9:05" and
        // 21:30 as "21:30".
        if (calendar.get(Calendar.MINUTE) < 10) {
            String minute = "0" + calendar.get(Calendar.MINUTE);
            timeSrt = calendar.get(Calendar.HOUR_OF_DAY) + ":" + minute;
        } else {
            timeSrt = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
        }
        timeView.setText(timeSrt);
        // Calendar.MONTH is zero-based
        String dateSrt = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日 "
                + weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        dateView.setText(dateSrt);
    }

    /**
     * Maps Calendar.DAY_OF_WEEK (SUNDAY is 1 through SATURDAY is 7) to its Chinese weekday name;
     * any other value gives an empty string.
     */
    String weekdayName(int weekday) {
        return 2 == weekday ? "星期一" : 3 == weekday ? "星期二" : 4 == weekday ? "星期三" : 5 == weekday ? "星期四" :
                6 == weekday ? "星期五" : 7 == weekday ? "星期六" : 1 == weekday ? "星期天" : "";
    }

    @Override
    public void onResume() {
        super.onResume();
        hintView.startAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        hintView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // back is ignored on the lock screen
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_TIME:
                updateTime();
                break;
        }
        // Only MSG_UPDATE_TIME is handled here; every message is still passed on to the base
        // class.
        return super.handleMessage(msg);
    }

    /**
     * The numeric states are matched as literals; all but state 5 are only logged.
     */
    PlaybackController.PlaybackEventListener playbackCallback = new PlaybackController.PlaybackEventListener() {
        @Override
        public void onStateChanged(int state) {
            if (state == 2) {
                Log.d("MediaServer-PlaybackActivity-Callback", "STATE_PREPARING");
            } else if (state == 3) {
                Log.d("MediaServer-PlaybackActivity-Callback", "STATE_BUFFERING");
            } else if (state == 200) {
                Log.d("MediaServer-PlaybackActivity-Callback", "STATE_PLAYING");
            } else if (state == 300) {
                Log.d("MediaServer-PlaybackActivity-Callback", "STATE_PAUSED");
            } else if (state == 5) {
                Log.d("MediaServer-PlaybackActivity-Callback", "STATE_ENDED");
                // State 5, logged as STATE_ENDED, moves the cursor one story on to follow the
                // controller; refreshStory ignores an index past the list.
                index += 1;
                refreshStory();
            }
        }

        @Override
        public void onError() {
            Toast.makeText(LockScreenActivity.this, "加载音频失败", Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate: timer, EventBus, the playback listener and the active flag.
        timer.cancel();
        EventBus.getDefault().unregister(this);
        playback.removeEventListener(playbackCallback);
        playback.active = false;
        //恢复悬浮窗状态
        if (floatingWindowShown && !playback.isActive() && FloatingWindowService.getInstance() != null) {
            FloatingWindowService.getInstance().startIconAnimation();
        }
    }


    /**
     * An empty or null list leaves stories as it was, and a negative index leaves index as it was,
     * so each part of the event can update on its own.
     */
    public void onEvent(ListenActivity.PlaylistChangedEvent event) {
        if (event.getStoryList() != null && event.getStoryList().size() > 0) {
            stories = event.getStoryList();
        }
        if (event.getPlayIndex() >= 0) {
            index = event.getPlayIndex();
        }
        refreshStory();
    }
}
