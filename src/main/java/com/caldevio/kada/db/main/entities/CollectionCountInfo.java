package com.caldevio.kada.db.main.entities;

/**
 * Entity mapped to table "COLLECTION_COUNT_INFO". The item count of a story collection when the user last opened it.
 */
public class CollectionCountInfo {

    private long collectId;
    private int count;

    public CollectionCountInfo() {
    }

    public CollectionCountInfo(long collectId, int count) {
        this.collectId = collectId;
        this.count = count;
    }

    public long getCollectId() {
        return collectId;
    }

    public void setCollectId(long collectId) {
        this.collectId = collectId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
