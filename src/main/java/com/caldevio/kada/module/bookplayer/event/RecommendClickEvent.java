/*
 * Event posted when a recommended book on the last page is tapped, carrying the layout it came
 * from and the tapped book.
 */
package com.caldevio.kada.module.bookplayer.event;

import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.views.LastPageLayout;

/**
 * 目的：播放推荐页面点击 事件
 */
public class RecommendClickEvent {
    public final LastPageLayout lastPageLayout;
    public final BookInfo recommendBook;

    public RecommendClickEvent(LastPageLayout layout, BookInfo book) {
        this.lastPageLayout = layout;
        this.recommendBook = book;
    }
}
