/*
 * Event carrying one flag that says whether a task red dot should be shown; the flag can still be
 * changed after construction.
 */
package com.caldevio.kada.coin.event;

/**
 * 驱动红点显示
 */
public class TaskRedDotEvent {

    private boolean isNeedShowRedDot;

    public TaskRedDotEvent(boolean isNeedShowRedDot) {
        this.isNeedShowRedDot = isNeedShowRedDot;
    }

    public boolean isNeedShowRedDot() {
        return isNeedShowRedDot;
    }

    public void setNeedShowRedDot(boolean needShowRedDot) {
        isNeedShowRedDot = needShowRedDot;
    }
}
