/*
 * Countdown button that stays the real click listener and passes clicks on to a listener it
 * stores. setIsEffective or onCreate starts a Timer that posts a message once a second to a
 * Handler. The Handler shows the remaining seconds, takes one second off, and re-enables the
 * button with its idle text once the count drops below zero. onDestroy cancels the timer, and
 * start runs a one-time width-shrinking animation.
 */
package com.caldevio.kada.main.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.animator.MorphingAnimation;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  倒计时按钮 
 */
public class TimeButton  extends Button implements View.OnClickListener{

    MorphingAnimation animation;

    public TimeButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * The target width is half the given width minus the view_margin dimension: a width of 600
     * with a margin of 20 gives 280.
     */
    private MorphingAnimation createMorphing(int width) {
        MorphingAnimation animation;
        animation = new MorphingAnimation(this);
        animation.setFromWidth(width);
        animation.setToWidth(width/2-getResources().getDimensionPixelOffset(R.dimen.view_margin));
        return animation;
    }
    
    /** 倒计时的总长度，以毫秒为单位 **/
    private long lenght = 60*1000;
    /** 按钮中显示的文本 **/
    private String textbefore = "获取验证码";
    
    private Timer timer;
    private TimerTask timerTask;
    private long time;

    /**
     * A new Timer and task are built on every start, because a cancelled Timer or TimerTask cannot
     * be scheduled again.
     */
    private void initTimer() {
        time = lenght;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer thread, so the text update is sent to the Handler
                // instead of touching the view here.
                handler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * Both fields are nulled, so this can run more than once, for example from the Handler and
     * then from onDestroy.
     */
    private void clearTimer(){
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if(timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private OnClickListener mOnclickListener;

    /**
     * The constructors register the button itself, which goes to the real view; any other
     * listener, null included, replaces the stored one that onClick calls.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if(l instanceof TimeButton ) {
            super.setOnClickListener(l);
        } else {
            this.mOnclickListener = l;
        }
    }

    /**
     * A false flag does nothing. Scheduling with no delay fires the first tick at once, and that
     * tick shows the same full count again before counting down.
     */
    public void setIsEffective(boolean flag) {
        if(flag) {
            initTimer();
            this.setText(String.format(KaDaApplication.instance.getResources().getString(R.string.countdown_time), String.valueOf(time/1000)));
            this.setEnabled(false);
            timer.schedule(timerTask, 0, 1000);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            TimeButton.this.setText(String.format(KaDaApplication.instance.getResources().getString(R.string.countdown_time),
                    String.valueOf(time/1000)));
            // With a length of 60000, the ticks show 60 down to 0, which is 61 ticks; after the 0
            // tick the time becomes -1000 and the button resets.
            time = time - 1000;
            if(time < 0) {
                TimeButton.this.setEnabled(true);
                TimeButton.this.setText(textbefore);
                clearTimer();
            }
        };
    };

    @Override
    public void onClick(View v) {
        if(mOnclickListener != null) {
            mOnclickListener.onClick(v);
        }
    }

    /**
     * Only the first call builds and runs the animation; later calls are ignored, even with a
     * different width.
     */
    public void start(int width) {
        if(animation == null) {
            animation = createMorphing(width);
            animation.start();
        }

    }

    /** 和activity的onDestroy()方法同步 **/
    public void onDestroy() {
        clearTimer();
    }

    /** 和activity的onCreate()方法同步 **/
    public void onCreate(Bundle savedInstanceState) {
        // While a countdown is running, time is positive and nothing happens. On a fresh button
        // (time 0) or after a countdown ends (time -1000), a full countdown starts.
        if(time > 0) return;
        initTimer();
        time = Math.abs(time);
        timer.schedule(timerTask, 0, 1000);
        this.setText(String.format(KaDaApplication.instance.getResources().getString(R.string.countdown_time), String.valueOf(time/1000)));
        this.setEnabled(false);
    }

    public TimeButton setTextBefore(String textbefore) {
        this.textbefore = textbefore;
        this.setText(this.textbefore);
        return this;
    }

    /**
     * The new length takes effect only when the next countdown starts.
     */
    public TimeButton setLenght(long lenght) {
        this.lenght = lenght;
        return this;
    }

}
