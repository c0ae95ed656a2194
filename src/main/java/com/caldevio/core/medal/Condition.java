package com.caldevio.core.medal;

/**
 * A condition a medal is granted on; {@link MedalCondition} is the one the medal rules use.
 */
public abstract class Condition {
}
