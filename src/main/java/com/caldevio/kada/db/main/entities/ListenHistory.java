/*
 * Plain data holder for one LISTEN_HISTORY row, with a getter and setter per column and no logic.
 */
package com.caldevio.kada.db.main.entities;

/**
 * Entity mapped to table "LISTEN_HISTORY". One row per story listened to within a collection (collectId 0 for a single story).
 */
public class ListenHistory {

    private Long id;
    /**
     * Primitive int, so it is never null and is 0 when built with the no-argument constructor. The
     * same holds for lastReadTime and readCurrentTime.
     */
    private int storyId;
    /**
     * Boxed, so null is a value distinct from 0. Nothing here maps one to the other.
     */
    private Long collectId;
    private long lastReadTime;
    private int readCurrentTime;
    /**
     * readTime, status and type are boxed and can be null, while readCurrentTime next to them is a
     * primitive int. Callers that unbox these three must handle null themselves.
     */
    private Integer readTime;
    private Integer status;
    private Integer type;

    public ListenHistory() {
    }

    /**
     * Copies each argument into the field of the same name, in declaration order, without checks.
     */
    public ListenHistory(Long id, int storyId, Long collectId, long lastReadTime, int readCurrentTime, Integer readTime, Integer status, Integer type) {
        this.id = id;
        this.storyId = storyId;
        this.collectId = collectId;
        this.lastReadTime = lastReadTime;
        this.readCurrentTime = readCurrentTime;
        this.readTime = readTime;
        this.status = status;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStoryId() {
        return storyId;
    }

    public void setStoryId(int storyId) {
        this.storyId = storyId;
    }

    public Long getCollectId() {
        return collectId;
    }

    public void setCollectId(Long collectId) {
        this.collectId = collectId;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public int getReadCurrentTime() {
        return readCurrentTime;
    }

    public void setReadCurrentTime(int readCurrentTime) {
        this.readCurrentTime = readCurrentTime;
    }

    public Integer getReadTime() {
        return readTime;
    }

    public void setReadTime(Integer readTime) {
        this.readTime = readTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
