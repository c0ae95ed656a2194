/*
 * Turns one page's sound timing into playback values, choosing the pauses by whether the page has
 * a non-empty sound segment.
 */
package com.caldevio.kada.module.talentplan.playback.model;

import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.kada.main.utils.TrackingUtils;

public class PlaybackPageTimeInfo {

    public int pageIndex;
    public int soundBegin;
    public int soundEnd;
    public int beforeStop;
    public int endStop;

    public PlaybackPageTimeInfo(int pageIndex, BookDetailInfo.PageInfo pageInfo) {
        this.pageIndex = pageIndex;
        soundBegin = TrackingUtils.toInt(pageInfo.getSoundBegin());
        soundEnd = TrackingUtils.toInt(pageInfo.getSoundEnd());
        // For example, soundBegin 2000, soundEnd 5000 and getEndStop 2 give beforeStop 1000 and
        // endStop 2000. When soundEnd is not past soundBegin, for instance both 0, there is no
        // leading pause and endStop is fixed at 3000.
        if (soundEnd > soundBegin) {
            beforeStop = 1000;
            endStop = pageInfo.getEndStop() * 1000;
        } else {
            beforeStop = 0;
            endStop = 3000;
        }
    }

    @Override
    public String toString() {
        return "PlaybackPageTimeInfo{" +
                "pageIndex=" + pageIndex +
                ", soundBegin=" + soundBegin +
                ", soundEnd=" + soundEnd +
                ", beforeStop=" + beforeStop +
                ", endStop=" + endStop +
                '}';
    }
}
