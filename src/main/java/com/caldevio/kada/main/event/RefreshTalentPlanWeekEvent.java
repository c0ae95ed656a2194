package com.caldevio.kada.main.event;

/**
 * A week of the talent plan should be loaded again.
 */
public class RefreshTalentPlanWeekEvent {
    private int weekId;

    public RefreshTalentPlanWeekEvent(int weekId) {
        this.weekId = weekId;
    }

    public int getWeekId() {
        return weekId;
    }
}
