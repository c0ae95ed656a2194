/*
 * Counts down whole seconds on a single-thread scheduled executor and hands each remaining count
 * to a listener on the main thread. start sends the starting value at once. Each second, the
 * worker lowers the shared remaining count under the object lock and posts it through the Handler
 * as the message's what field. At zero the worker calls stop. Only one countdown runs at a time,
 * so a new one needs stop or cancel first.
 */
package com.caldevio.kada.main.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.caldevio.kada.KaDaApplication;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CountdownTimer {

    public interface TickListener{
        public void onTick(int secondsUntilFinished);
    }
    private TickListener listener;
    private Handler handler;
    private ScheduledExecutorService executor;
    private int remaining;

    private static final int DEFAULT_DURATION = 60;

    public CountdownTimer(){
        setupHandler();
    }

    @SuppressLint("HandlerLeak")
	private void setupHandler(){
        handler = new Handler(KaDaApplication.instance.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(listener != null){
                    // msg.what carries the remaining seconds, and the listener field is read when
                    // the message is handled rather than when it was sent.
                    listener.onTick(msg.what);
                }
            }
        };
    }

    public void start(TickListener listener){
        start(DEFAULT_DURATION, listener);
    }

    public synchronized void start(int secondsInFuture, TickListener listener){
        if(listener == null) return;
        if(secondsInFuture <= 0) return;
        // An existing executor means a countdown is already running, so the call is ignored rather
        // than restarting it.
        if(executor != null) return;
        final ScheduledExecutorService current = new ScheduledThreadPoolExecutor(1);
        executor = current;
        remaining = secondsInFuture;
        this.listener = listener;
        // For start(3, l) the listener sees 3 at once, then 2, 1 and 0 one second apart.
        handler.sendEmptyMessage(secondsInFuture);
        executor.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {

                synchronized (CountdownTimer.this) {
                    // After stop, or after stop followed by a new start, executor no longer equals
                    // this run's executor, so a tick already in flight posts nothing.
                    if (executor != current) return;
                    remaining--;
                    handler.sendEmptyMessage(remaining);

                    if(remaining <= 0){
                        // Stopping from inside the tick shuts this executor down, so no further
                        // ticks run.
                        stop();
                    }
                }
            }


        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop(){
        if(executor != null && !executor.isShutdown()){
            executor.shutdownNow();
        }
        executor = null;
    }

    public void cancel(){
        stop();
    }

}
