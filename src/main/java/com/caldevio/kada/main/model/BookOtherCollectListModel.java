/*
 * Holds one subscribed book collection from the shelf list and converts it into a
 * BookCollectionInfo for code that takes that type. unsubscribeFlag and delete are public fields
 * with no getters.
 */
package com.caldevio.kada.main.model;

/**
 * A subscribed book collection of the shelf list.
 */
public class BookOtherCollectListModel extends BaseModel {
    private int sourceId;
    private String name;
    private String coverUrl;
    private int count;
    private long extFlag;
    public int unsubscribeFlag;
    public boolean delete;

    /**
     * The subscribed collection as a BookCollectionInfo, for the book views.
     */
    public static BookCollectionInfo toBookCollectionInfo(BookOtherCollectListModel model) {
        // Both id and collectId get sourceId. Only the name, cover, count and extFlag are copied,
        // and subscribe is set to 1; the result's other fields stay null or 0. A null model throws
        // NullPointerException.
        BookCollectionInfo info = new BookCollectionInfo();
        info.id = model.sourceId;
        info.collectId = model.sourceId;
        info.name = model.name;
        info.coverUrl = model.coverUrl;
        info.count = model.count;
        info.extFlag = model.extFlag;
        info.subscribe = 1;
        return info;
    }

    public static BookCollectionInfo creatBookCollectionInfo(BookOtherCollectListModel model) {
        return toBookCollectionInfo(model);
    }

    public int getSourceId() {
        return sourceId;
    }

    public long getExtFlag() {
        return extFlag;
    }

    public void setExtFlag(long extFlag) {
        this.extFlag = extFlag;
    }
}
