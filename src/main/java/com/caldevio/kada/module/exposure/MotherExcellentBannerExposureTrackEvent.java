/*
 * Immutable event value that carries only a visibility flag.
 */
package com.caldevio.kada.module.exposure;

/**
 * 优粹妈妈banner item曝光量统计.
 */
public class MotherExcellentBannerExposureTrackEvent {

    public final boolean visible;

    public MotherExcellentBannerExposureTrackEvent(final boolean visible) {
        this.visible = visible;
    }
}
