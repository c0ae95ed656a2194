/*
 * Event asking the player to start a recommended book, posted by the last page's next button or
 * when its countdown ends; it carries the layout and the chosen book.
 */
package com.caldevio.kada.module.bookplayer.event;

import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.views.LastPageLayout;

/**
 * 目的：播放下一本推荐书籍
 */
public class NextBookEvent {

    public final LastPageLayout lastPageLayout;
    public final BookInfo nextRecommendBook;

    public NextBookEvent(LastPageLayout pageLayout, BookInfo info) {
        this.lastPageLayout = pageLayout;
        this.nextRecommendBook = info;
    }
}
