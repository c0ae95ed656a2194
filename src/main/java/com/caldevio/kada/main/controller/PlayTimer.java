/*
 * Counts down a play-time limit, read in minutes from AppSettings, by sending a delayed
 * MSG_TIMEOUT to a main-looper SafeHandler. start() arms the timer unless settings say unlimited.
 * pause() adds the elapsed milliseconds to accumulated and cancels the message, and a later
 * start() resumes with the remainder. When the message arrives, timedOut is set. consumeTimeout()
 * reports it once, and reset() clears both flags for the next round.
 */
package com.caldevio.kada.main.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldevio.kada.main.settings.AppSettings;
import com.caldevio.kada.main.utils.SafeHandler;

public class PlayTimer implements Handler.Callback {
    protected SafeHandler handler = null;
    public final static int MSG_TIMEOUT = 200;

    private boolean timedOut = false;
    private boolean running = false;
    private boolean consumed = false;

    long durationMinutes;//以分钟计
    long startTime;
    long accumulated;//已经过的时间，以毫秒计

    long pauseTime = 0;

    /**
     * Created lazily. release() nulls the handler, so the next call builds a fresh one.
     */
    public SafeHandler getHandler() {
        if (handler == null) {
            handler = new SafeHandler(Looper.getMainLooper(), this);
        }
        return handler;
    }

    public PlayTimer() {
    }

    public void start() {
        if (!running && !AppSettings.getInstance().isUnlimited()) {
            running = true;
            // start a new time
            schedule();
        }
    }

    public void pause() {
        if (running) {
            running = false;
            // A startTime of 0 means the timer was never armed, or has already timed out, so no
            // time is added.
            if (startTime != 0l) {
                accumulated += (System.currentTimeMillis() - startTime);
                pauseTime = System.currentTimeMillis();
            }
        }
        getHandler().removeMessages(MSG_TIMEOUT);
    }

    void schedule() {
        getHandler().removeMessages(MSG_TIMEOUT);
        // Turns the stored pause timestamp into the pause length in milliseconds. On a first start
        // it stays 0.
        if(pauseTime != 0l){
            pauseTime = System.currentTimeMillis() - pauseTime;
        }
        if (AppSettings.getInstance().isUnlimited()) {
            startTime = 0l;
        } else {
            Message message = getHandler().obtainMessage(MSG_TIMEOUT);
            // Resumes only when time was saved and the configured duration is unchanged since
            // arming; otherwise the timer starts fresh.
            if (accumulated != 0l && (durationMinutes == AppSettings.getInstance().getDurationMinutes())) {
                // Example: a 30-minute limit with 600000 ms used, paused for 300000 ms (5 minutes,
                // within 900000), fires after 1800000 − 600000 = 1200000 ms. A 20-minute pause
                // restarts the full 1800000.
                if (pauseTime <= 900000L) {//暂停时间15分钟内保持原来的
                    pauseTime = 0;
                    getHandler().sendMessageDelayed(message, AppSettings.getInstance().getDurationMinutes() * 60 * 1000 - accumulated);
                }else{
                    pauseTime = 0;
                    accumulated = 0;
                    getHandler().sendMessageDelayed(message, AppSettings.getInstance().getDurationMinutes() * 60 * 1000);
                }
            } else {
                // A first start or a changed duration discards any saved time.
                accumulated = 0;
                durationMinutes = AppSettings.getInstance().getDurationMinutes();
                getHandler().sendMessageDelayed(message, durationMinutes * 60 * 1000);
            }
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_TIMEOUT) {
            accumulated = 0;
            running = false;
            startTime = 0l;
            timedOut = true;
        }
        return false;
    }
    public boolean consumeTimeout(){
        // Reports a timeout only once until reset(), and clears the saved time so the next round
        // starts from zero.
        if(timedOut && !consumed){
            accumulated = 0;
            consumed = true;
            return true;
        }
        return false;
    }
    public void reset(){
        timedOut = false;
        consumed = false;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public void release(){
        if(handler != null){
            handler.release();
            handler = null;
        }
    }
}
