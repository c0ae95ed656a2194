package com.caldevio.kada.download;

import com.caldevio.core.db.DatabaseManager;
import com.caldevio.kada.db.download.entities.DownloadInfo;
import com.caldevio.kada.db.download.entity.DownloadRecord;
import com.caldevio.kada.main.model.BaseModel;

/**
 * Turns a download record into the model saved with its row: a BookInfo, BookCollectionInfo,
 * StoryInfo or StoryCollectionInfo by item type. Null when the row is gone or of another type.
 */
public class DownloadModelConverter {

    public static BaseModel convert(DownloadRecord record) {
        if (record == null) {
            return null;
        }
        DownloadInfo info = DatabaseManager.getInstance().downloadDB().get(record.getDownloadId());
        if (info == null) {
            return null;
        }
        return DownloadInfoUtil.createNewFromDownloadInfo(info);
    }

    public static BaseModel toModel(DownloadRecord record) {
        return convert(record);
    }
}
