package com.caldevio.kada.main.event;

/**
 * A choice cover of a test question was enlarged; the next pair starts at nextPosition.
 */
public class EnlargeChoiceCoverEvent {
    public final int questionId;
    public final int nextPosition;

    public EnlargeChoiceCoverEvent(int questionId, int nextPosition) {
        this.questionId = questionId;
        this.nextPosition = nextPosition;
    }
}
