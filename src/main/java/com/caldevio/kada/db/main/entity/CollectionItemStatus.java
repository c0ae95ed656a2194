/*
 * Plain data holder for one COLLECTION_ITEM_STATUS row, with a getter and setter per column.
 */
package com.caldevio.kada.db.main.entity;

/**
 * Entity mapped to table "COLLECTION_ITEM_STATUS".
 */
public class CollectionItemStatus {

    private int storyId;
    /**
     * collectId is an Integer here, not the Long that collectId is in the other entities, so
     * values passed between them need an explicit conversion.
     */
    private Integer collectId;
    /**
     * Both flags are Boolean, giving three states: true, false and null. Unboxing a null flag in a
     * condition throws a NullPointerException.
     */
    private Boolean downloadfinished;
    private Boolean listenfinished;

    public CollectionItemStatus() {
    }

    public CollectionItemStatus(int storyId, Integer collectId, Boolean downloadfinished, Boolean listenfinished) {
        this.storyId = storyId;
        this.collectId = collectId;
        this.downloadfinished = downloadfinished;
        this.listenfinished = listenfinished;
    }

    public int getStoryId() {
        return storyId;
    }

    public void setStoryId(int storyId) {
        this.storyId = storyId;
    }

    public Integer getCollectId() {
        return collectId;
    }

    public void setCollectId(Integer collectId) {
        this.collectId = collectId;
    }

    public Boolean getDownloadfinished() {
        return downloadfinished;
    }

    public void setDownloadfinished(Boolean downloadfinished) {
        this.downloadfinished = downloadfinished;
    }

    public Boolean getListenfinished() {
        return listenfinished;
    }

    public void setListenfinished(Boolean listenfinished) {
        this.listenfinished = listenfinished;
    }

}
