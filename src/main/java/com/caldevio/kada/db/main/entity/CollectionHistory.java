/*
 * Plain data holder for one COLLECTION_HISTORY row, with a getter and setter per column.
 */
package com.caldevio.kada.db.main.entity;

/**
 * Entity mapped to table "COLLECTION_HISTORY".
 */
public class CollectionHistory {

    /**
     * The id here is a primitive long, so it is 0 rather than null on a fresh object. indexId and
     * type are boxed and may be null.
     */
    private long id;
    private Long indexId;
    private Integer type;

    public CollectionHistory() {
    }

    public CollectionHistory(long id, Long indexId, Integer type) {
        this.id = id;
        this.indexId = indexId;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getIndexId() {
        return indexId;
    }

    public void setIndexId(Long indexId) {
        this.indexId = indexId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
