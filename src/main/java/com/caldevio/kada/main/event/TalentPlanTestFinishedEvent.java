package com.caldevio.kada.main.event;

/**
 * A talent plan test of a book was finished with starCount stars.
 */
public class TalentPlanTestFinishedEvent {
    public final long bookId;
    public final int starCount;

    public TalentPlanTestFinishedEvent(long bookId, int starCount) {
        this.bookId = bookId;
        this.starCount = starCount;
    }
}
