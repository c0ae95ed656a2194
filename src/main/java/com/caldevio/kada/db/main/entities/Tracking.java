/*
 * Plain data holder for one TRACKING row, with one field, getter and setter per column and no
 * logic.
 */
package com.caldevio.kada.db.main.entities;

/**
 * Entity mapped to table "TRACKING". Tracking records waiting to be sent; type tells how data is encoded.
 */
public class Tracking {

    private Long id;
    /**
     * type and createTime are primitives, so they are never null and default to 0. collectId and
     * status are boxed and may be null.
     */
    private int type;
    private Long collectId;
    private Integer status;
    /**
     * Held as the String it is given; this class neither encodes nor decodes it.
     */
    private String data;
    private long createTime;

    public Tracking() {
    }

    /**
     * Copies all six arguments without validation.
     */
    public Tracking(Long id, int type, Long collectId, Integer status, String data, long createTime) {
        this.id = id;
        this.type = type;
        this.collectId = collectId;
        this.status = status;
        this.data = data;
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getCollectId() {
        return collectId;
    }

    public void setCollectId(Long collectId) {
        this.collectId = collectId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
