/*
 * Immutable event value that pairs a scene string with whether the item was shown.
 */
package com.caldevio.kada.module.exposure;

/**
 * 老banner曝光量统计.
 */
public class OldBannerShownOnScreenEvent {

    public final String fromScene;
    public final boolean shown;

    public OldBannerShownOnScreenEvent(final String fromScene, final boolean shown) {
        this.fromScene = fromScene;
        this.shown = shown;
    }
}
