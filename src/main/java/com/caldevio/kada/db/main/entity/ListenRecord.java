/*
 * Plain data holder for one LISTEN_RECORD row, with a getter and setter per column.
 */
package com.caldevio.kada.db.main.entity;

/**
 * Entity mapped to table "LISTEN_RECORD".
 */
public class ListenRecord {

    private Long id;
    private long collectId;
    /**
     * count is a primitive int that is 0 when unset, while addedCount beside it is an Integer that
     * can be null. Arithmetic that combines the two must handle the null case.
     */
    private int count;
    private Integer addedCount;
    private Integer type;

    public ListenRecord() {
    }

    /**
     * Fills all five fields in declaration order with no checks.
     */
    public ListenRecord(Long id, long collectId, int count, Integer addedCount, Integer type) {
        this.id = id;
        this.collectId = collectId;
        this.count = count;
        this.addedCount = addedCount;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getAddedCount() {
        return addedCount;
    }

    public void setAddedCount(Integer addedCount) {
        this.addedCount = addedCount;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
