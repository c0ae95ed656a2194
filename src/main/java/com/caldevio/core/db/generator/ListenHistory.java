/*
 * Plain holder of one listen history row: an id plus nullable count, newCount and lastReadTime. It
 * is filled by the all-fields constructor or the setters, and the no-argument constructor leaves
 * the id 0 and the rest null.
 */
package com.caldevio.core.db.generator;

/**
 * Entity mapped to table "LISTEN_HISTORY".
 */
public class ListenHistory {

    /**
     * This is a primitive long, so unlike the other fields it cannot be null and starts at 0.
     */
    private long id;
    private Integer count;
    private Integer newCount;
    private Long lastReadTime;

    public ListenHistory() {
    }

    public ListenHistory(long id, Integer count, Integer newCount, Long lastReadTime) {
        this.id = id;
        this.count = count;
        this.newCount = newCount;
        this.lastReadTime = lastReadTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getNewCount() {
        return newCount;
    }

    public void setNewCount(Integer newCount) {
        this.newCount = newCount;
    }

    public Long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(Long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

}
