/*
 * Carries a type code and book collection details as an event payload.
 */
package com.caldevio.kada.main.playback.event;

import com.caldevio.kada.main.model.BookCollectionDetailInfo;

public class UpdateBookCollectionDetailEvent {
    public int type;
    public BookCollectionDetailInfo bookCollectionDetailInfo;
}
