package com.caldevio.kada.download;

import com.caldevio.core.model.BookInfo;

/**
 * Item types of download records: 3 a book, 4 a book collection.
 */
public class DownloadTypeHelper {

    /** BookInfo.getType() of a book collection. */
    private static final int BOOK_TYPE_COLLECTION = 2;

    public static int getItemType(BookInfo info) {
        return info.getType() == BOOK_TYPE_COLLECTION ? 4 : 3;
    }
}
