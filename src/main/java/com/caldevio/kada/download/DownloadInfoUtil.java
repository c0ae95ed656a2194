/*
 * Converts between DownloadInfo records and model objects. The record's data field holds the
 * object as Gson JSON, and the item type chooses which class to parse it back into. In the other
 * direction, a BookInfo is serialized into a new record.
 */
package com.caldevio.kada.download;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.db.download.entities.DownloadInfo;
import com.caldevio.kada.main.model.BaseBookStoryInfo;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.StoryCollectionInfo;

public class DownloadInfoUtil {

    /**
     * 利用DownloadInfo中保存的data信息，反转创建对应对象
     * @param info
     * @return
     */
    public static BaseVO createFromDownloadInfo(DownloadInfo info) {
        BaseVO obj = null;
        // Both BOOK and BOOK_COLLECTION parse into the same BookInfo class; types that match no
        // branch return null.
        if (info.getItemType() == DownloadItemType.BOOK || info.getItemType() == DownloadItemType.BOOK_COLLECTION) {
            obj = new Gson().fromJson(info.getData(), new TypeToken<BookInfo>(){}.getType());
        } else if (info.getItemType() == DownloadItemType.STORY || info.getItemType() == DownloadItemType.STORY_COLLECTION) {
            obj = new Gson().fromJson(info.getData(), new TypeToken<StoryInfo>(){}.getType());
        }
        return obj;
    }

    public static BaseBookStoryInfo createNewFromDownloadInfo(DownloadInfo info) {
        BaseBookStoryInfo obj = null;
        // Unlike createFromDownloadInfo, each of the four types maps to its own class. UNKNOWN or
        // any other value returns null.
        if (info.getItemType() == DownloadItemType.BOOK) {
            obj = new Gson().fromJson(info.getData(), new TypeToken<com.caldevio.kada.main.model.BookInfo>(){}.getType());
        } else if (info.getItemType() == DownloadItemType.BOOK_COLLECTION) {
            obj = new Gson().fromJson(info.getData(), new TypeToken<BookCollectionInfo>(){}.getType());
        } else if (info.getItemType() == DownloadItemType.STORY) {
            obj = new Gson().fromJson(info.getData(), new TypeToken<com.caldevio.kada.main.model.StoryInfo>(){}.getType());
        } else if (info.getItemType() == DownloadItemType.STORY_COLLECTION) {
            obj = new Gson().fromJson(info.getData(), new TypeToken<StoryCollectionInfo>(){}.getType());
        }
        return obj;
    }

    public static DownloadInfo createFromBookInfo(BookInfo book) {

        long itemId = book.getBookId();
        // Any infoType other than 1 or 2 gives UNKNOWN. Such a record then parses back to null in
        // both create methods.
        int type = DownloadItemType.itemType(book);
        String obj = new Gson().toJson(book, new TypeToken<BookInfo>(){}.getType());

        DownloadInfo info = new DownloadInfo();
        info.setData(obj);
        info.setItemId(itemId);
        info.setItemType(type);
        info.setCoverUrl(book.getCoverUrl());
        // A new record starts with status 0, which DownloadStatusVO counts as neither downloading
        // nor downloaded.
        info.setStatus(0);

        return info;
    }
}
