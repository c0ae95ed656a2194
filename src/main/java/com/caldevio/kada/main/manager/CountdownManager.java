/*
 * Runs a countdown in one-second steps on the main-looper handler and, when it reaches zero, fires
 * a story or book "limit free ended" event for the current collect id. One shared instance is
 * created lazily, and every getInstance call overwrites its collect id and event type, so the
 * event carries the latest caller's values. startCountdown resets state, converts milliseconds to
 * seconds and schedules the runnable, which counts down and reschedules itself until zero.
 * destroyCountdown stops ticking and drops the handler.
 */
package com.caldevio.kada.main.manager;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.event.BookLimitFreeEndedEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.StoryLimitFreeEndedEvent;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.logger.LogHelper;

public class CountdownManager {

    public static final String TAG = "CountdownManager";

    public static final int TYPE_STORY = 0;
    public static final int TYPE_BOOK = 1;
    private static CountdownManager mCountdownManager;
    /**
     * Remaining time in seconds, lowered by one on each tick.
     */
    private long localTimerRemainTime = 0;
    /**
     * Set when the end event fires; cancelCountdown and destroyCountdown clear it again.
     */
    private boolean isLimitEndEventFired = false;
    private SafeHandler mHandler;

    /**
     * Durations are in seconds, the same unit as localTimerRemainTime.
     */
    private final long ONE_DAY = 24 * 60 * 60;
    private final long ONE_HOUR = 60 * 60;
    private final long ONE_MINUTE = 60;

    private long collectId;
    private int eventType;

    private CountdownManager(long collectId, int eventType) {
        this.collectId = collectId;
        this.eventType = eventType;
    }

    public static CountdownManager getInstance(long collectId, int eventType) {
        if (mCountdownManager == null) {
            synchronized (CountdownManager.class) {
                if (mCountdownManager == null) {
                    mCountdownManager = new CountdownManager(collectId, eventType);
                }
            }
        }
        // These run on every call, not only on creation, so a later caller's ids replace earlier
        // ones on the shared instance.
        mCountdownManager.setCollectId(collectId);
        mCountdownManager.setEventType(eventType);
        return mCountdownManager;
    }

    public long getCollectId() {
        return collectId;
    }

    public void setCollectId(long collectId) {
        this.collectId = collectId;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    /**
     * planDateTime is taken as a remaining duration in milliseconds, e.g. 90500 becomes 90 seconds
     * by integer division; a value of zero or less leaves the remaining time at 0, so nothing is
     * scheduled.
     */
    public void startCountdown(long planDateTime) {
        // Removing any pending tick first keeps two tick chains from running at once.
        cancelCountdown();
        if (planDateTime > 0) {
            localTimerRemainTime = planDateTime / 1000;
            LogHelper.d(TAG, "startCountdown(), localTimerRemainTime:" + localTimerRemainTime);
        }
        if (!isLimitEndEventFired && localTimerRemainTime > 0) {
            if (mHandler == null) {
                mHandler = (SafeHandler) KaDaApplication.mainLooperHandler();
            }
            // The first tick runs one second after the start.
            mHandler.postDelayed(refreshTimeRunnable, 1000);
        }
    }

    private void cancelCountdown() {
        LogHelper.d(TAG, "cancelCountdown()");
        if (mHandler != null) {
            mHandler.removeCallbacks(refreshTimeRunnable);
        }
        localTimerRemainTime = 0;
        isLimitEndEventFired = false;
    }

    public void destroyCountdown() {
        LogHelper.d(TAG, "destroyCountdown()");
        if (mHandler != null) {
            mHandler.removeCallbacks(refreshTimeRunnable);
            mHandler = null;
        }
        localTimerRemainTime = 0;
        isLimitEndEventFired = false;
    }

    private Runnable refreshTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // The decrement comes first, so the logged breakdown shows the time left after this
            // tick.
            localTimerRemainTime--;

            // Example: 90061 seconds splits into 1 day (86400), 1 hour (3600), 1 minute (60) and 1
            // second.
            int remainDay = (int) (localTimerRemainTime / ONE_DAY);
            int remainHour = (int) ((localTimerRemainTime - remainDay * ONE_DAY) / ONE_HOUR);
            int remainMinute = (int) ((localTimerRemainTime - remainDay * ONE_DAY - remainHour * ONE_HOUR) / ONE_MINUTE);
            int remainSecond = (int) (localTimerRemainTime - remainDay * ONE_DAY - remainHour * ONE_HOUR - remainMinute * ONE_MINUTE);

            LogHelper.d(TAG, "remain time:"+remainDay+" days;"+remainHour+" hours;"+remainMinute+" minutes;"+remainSecond+" seconds;");

            // At zero the end event fires and no further tick is posted.
            if (localTimerRemainTime == 0) {
                fireLimitFreeEndEvent();
            } else {
                // After destroyCountdown mHandler is null, so a tick that is already running does
                // not reschedule.
                if (mHandler != null && localTimerRemainTime > 0) {
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Public, so the countdown can also be ended early. Only TYPE_STORY and TYPE_BOOK post an
     * event; any other event type posts nothing.
     */
    public void fireLimitFreeEndEvent() {
        LogHelper.d(TAG, "fireLimitFreeEndEvent()");
        isLimitEndEventFired = true;
        localTimerRemainTime = 0;
        if (eventType == TYPE_STORY) {
            EventCenter.fireEvent(new StoryLimitFreeEndedEvent(collectId));
        } else if (eventType == TYPE_BOOK){
            EventCenter.fireEvent(new BookLimitFreeEndedEvent(collectId));
        }
        // This also resets isLimitEndEventFired to false and drops the handler, so the next start
        // fetches the handler again.
        destroyCountdown();
    }

}
