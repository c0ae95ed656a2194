/*
 * Serializable value object carrying a task id, a source id, an integer type and a list of
 * key/value pairs. It is filled either through the four-argument constructor or through setters
 * after the empty constructor. The nested KeyValue pairs a String key with a Long value. No field
 * is checked, and the list passed to the constructor or setter is stored and returned as the same
 * reference, so later changes to it show through.
 */
package com.caldevio.kada.coin.model;

import java.io.Serializable;
import java.util.List;

public class CommitTaskInfo implements Serializable {
    private Long taskId;
    private Long sourceId;
    private Integer type;
    /**
     * Package-private, unlike the other fields, so same-package code can reach it without the
     * getter.
     */
    List<KeyValue> readVar;

    public static class KeyValue implements Serializable {
        String key;
        Long value;

        public KeyValue(){};
        public KeyValue(String key,Long value){
            this.key = key;
            this.value = value;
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
    }
    public CommitTaskInfo(){

    }
    public CommitTaskInfo(Long taskId, Long sourceId, Integer type,List<KeyValue> readVar){
        this.taskId = taskId;
        this.sourceId = sourceId;
        this.type = type;
        this.readVar = readVar;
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

    public List<KeyValue> getReadVar() {
        return readVar;
    }

    public void setReadVar(List<KeyValue> readVar) {
        this.readVar = readVar;
    }




}
