/*
 * Integer codes for kinds of downloadable items, plus mappers from a model's own type field (1
 * single item, 2 collection) to these codes.
 */
package com.caldevio.kada.download;

import com.caldevio.core.model.BookInfo;
import com.caldevio.core.model.StoryInfo;

public class DownloadItemType {

    public final static int UNKNOWN = 0;
    public final static int STORY = 1;

    public final static int STORY_COLLECTION = 2;
    public final static int BOOK = 3;
    public final static int BOOK_COLLECTION = 4;

    public static int itemType(BookInfo book) {
        if (book.getInfoType() == 1) {
            return BOOK;
        } else if (book.getInfoType() == 2) {
            return BOOK_COLLECTION;
        } else {
            return UNKNOWN;
        }
    }

    public static int itemType(StoryInfo story) {
        if (story.getType() == 1) {
            return STORY;
        } else if (story.getType() == 2) {
            return STORY_COLLECTION;
        } else {
            return UNKNOWN;
        }
    }
}
