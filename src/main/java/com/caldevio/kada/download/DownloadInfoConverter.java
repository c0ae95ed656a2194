/*
 * Converts stored DownloadInfo records to model objects and back, using Gson on the record's JSON
 * data field. The item type picks the target class, and unknown types yield null. A null record
 * throws when its type is read.
 */
package com.caldevio.kada.download;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.db.download.entity.DownloadInfo;
import com.caldevio.kada.main.model.BaseBookStoryInfo;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.StoryCollectionInfo;

// Item types: 1 story, 2 story collection, 3 book, 4 book collection
public class DownloadInfoConverter {

    /**
     * Parses into the core-model BookInfo or StoryInfo. Types 3 and 4 both give a BookInfo, and
     * types 1 and 2 both give a StoryInfo.
     */
    public static BaseVO toBaseVO(DownloadInfo info){
        BaseVO baseVO = null;
        if (info.getItemType() == 3 || info.getItemType() == 4) {
            baseVO = new Gson().fromJson(info.getData(), new TypeToken<BookInfo>(){}.getType());
        } else if (info.getItemType() == 1 || info.getItemType() == 2) {
            baseVO = new Gson().fromJson(info.getData(), new TypeToken<StoryInfo>(){}.getType());
        }
        return baseVO;
    }

    /**
     * Returns main-model classes, with a separate class for each of the four types.
     */
    public static BaseBookStoryInfo toBookStoryInfo(DownloadInfo info){
        BaseBookStoryInfo booStoryInfo = null;
        if (info.getItemType() == 3) {
            booStoryInfo = new Gson().fromJson(info.getData(), new TypeToken<com.caldevio.kada.main.model.BookInfo>(){}.getType());
        } else if (info.getItemType() == 4) {
            booStoryInfo = new Gson().fromJson(info.getData(), new TypeToken<BookCollectionInfo>(){}.getType());
        } else if (info.getItemType() == 1) {
            booStoryInfo = new Gson().fromJson(info.getData(), new TypeToken<com.caldevio.kada.main.model.StoryInfo>(){}.getType());
        } else if (info.getItemType() == 2) {
            booStoryInfo = new Gson().fromJson(info.getData(), new TypeToken<StoryCollectionInfo>(){}.getType());
        }
        return booStoryInfo;
    }

    /**
     * The item type comes from DownloadTypeHelper, and the JSON written here is what the two
     * parsers above read back.
     */
    public static DownloadInfo toDownloadInfo(BookInfo info){
        long id =info.getId();
        int type = DownloadTypeHelper.getItemType(info);
        String data = new Gson().toJson(info,new TypeToken<BookInfo>(){}.getType());
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setData(data);
        downloadInfo.setItemId(id);
        downloadInfo.setItemType(type);
        downloadInfo.setCoverUrl(info.getCoverUrl());
        downloadInfo.setStatus(0);
        return downloadInfo;
    }
}
