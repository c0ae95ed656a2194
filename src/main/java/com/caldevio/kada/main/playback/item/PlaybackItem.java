/*
 * Pairs a collection detail record with an index, forming one entry of a playback list.
 */
package com.caldevio.kada.main.playback.item;

import com.caldevio.kada.main.model.BookCollectionDetailInfo;

/**
 * 封装 播放列表中 每一集的对象
 */
public class PlaybackItem {
    public PlaybackItem(){

    }

    public BookCollectionDetailInfo detailInfo;
    // 声音index
    public int index;
}
