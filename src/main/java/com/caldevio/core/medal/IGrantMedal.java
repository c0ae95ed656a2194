package com.caldevio.core.medal;

/**
 * Decides whether a medal is granted.
 */
public interface IGrantMedal {

    /**
     * medalId when the condition is met, else 0.
     */
    long grantMedal(Condition condition, long medalId);
}
