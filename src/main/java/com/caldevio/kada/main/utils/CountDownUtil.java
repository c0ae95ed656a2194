package com.caldevio.kada.main.utils;

/**
 * A {@link CountdownTimer} of 60 seconds that tells its callback the seconds left, down to 0.
 */
public class CountDownUtil extends CountdownTimer {

    public interface CountDownCallback {

        void countDown(int value);
    }

    public void start(final CountDownCallback callback) {
        start(new TickListener() {
            @Override
            public void onTick(int secondsLeft) {
                callback.countDown(secondsLeft);
            }
        });
    }
}
