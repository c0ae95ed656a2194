package com.caldevio.kada.download;

import com.caldevio.core.db.DatabaseManager;
import com.caldevio.kada.db.download.entities.DownloadInfo;

/**
 * One download as a DownloadListener2 sees it: the id of its row in the download list, what is
 * downloaded (type as in DownloadItemType, item id and name) and its progress in percent.
 */
public class DownloadTask2 {

    public static class Info {
        private final int type;
        private final long itemId;
        private final String name;

        Info(int type, long itemId, String name) {
            this.type = type;
            this.itemId = itemId;
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public long getItemId() {
            return itemId;
        }

        public String getName() {
            return name;
        }
    }

    private final long id;
    private final Info info;
    private final long progress;

    DownloadTask2(long id, Info info, long progress) {
        this.id = id;
        this.info = info;
        this.progress = progress;
    }

    /**
     * The task of an item, with its id and name read from the download list (-1 and no name when
     * the item is not in it).
     */
    static DownloadTask2 of(int type, long itemId, long progress) {
        long id = -1;
        String name = null;
        DatabaseManager.DownloadDB downloadDB = DatabaseManager.getInstance().downloadDB();
        if (downloadDB != null) {
            id = downloadDB.exist(type, itemId);
            if (id > 0) {
                DownloadInfo downloadInfo = downloadDB.get(id);
                if (downloadInfo != null) {
                    name = downloadInfo.getItemName();
                }
            }
        }
        return new DownloadTask2(id, new Info(type, itemId, name), progress);
    }

    public long getId() {
        return id;
    }

    public Info getInfo() {
        return info;
    }

    public long getProgress() {
        return progress;
    }
}
