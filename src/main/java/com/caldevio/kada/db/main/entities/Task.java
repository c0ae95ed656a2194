/*
 * Plain data holder for one TASK row, with one field, getter and setter per column and no logic.
 */
package com.caldevio.kada.db.main.entities;

/**
 * Entity mapped to table "TASK". Task progress values waiting to be committed, one row per (taskId, sourceId, key).
 */
public class Task {

    /**
     * All seven fields are boxed types, so each may be null. The no-argument constructor leaves
     * them all null.
     */
    private Long id;
    private Long taskId;
    private Long sourceId;
    private Integer type;
    /**
     * Plain String with no format checked here. Nothing in this class makes the (taskId, sourceId,
     * key) triple unique.
     */
    private String key;
    private Long value;
    private Long updateTime;

    public Task() {
    }

    /**
     * Arguments land in declaration order. taskId, sourceId, value and updateTime are all Long, so
     * the compiler cannot catch two of them swapped.
     */
    public Task(Long id, Long taskId, Long sourceId, Integer type, String key, Long value, Long updateTime) {
        this.id = id;
        this.taskId = taskId;
        this.sourceId = sourceId;
        this.type = type;
        this.key = key;
        this.value = value;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
