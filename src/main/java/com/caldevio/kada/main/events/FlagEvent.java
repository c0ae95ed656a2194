package com.caldevio.kada.main.events;

/**
 * Immutable pair of flags, posted through EventBusHelper.post.
 */
public class FlagEvent {

    public final boolean primary;
    public final boolean secondary;

    public FlagEvent(boolean primary, boolean secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Safe to call from any thread, because post moves off-main-thread posts to the application
     * handler.
     */
    public static void postFlags(boolean primary, boolean secondary) {
        EventBusHelper.post(new FlagEvent(primary, secondary));
    }
}
