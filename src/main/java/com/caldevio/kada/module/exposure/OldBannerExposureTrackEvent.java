/*
 * Immutable event value that carries only the scene string it came from.
 */
package com.caldevio.kada.module.exposure;

/**
 * 老banner点击事件统计.
 */
public class OldBannerExposureTrackEvent {

    public final String fromScene;

    public OldBannerExposureTrackEvent(final String fromScene) {
        this.fromScene = fromScene;
    }
}
