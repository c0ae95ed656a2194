/*
 * Plain data holder for one DOWNLOAD_INFO row. Each column has one private field with a getter and
 * setter, and the class adds no checks or logic of its own.
 */
package com.caldevio.kada.db.download.entity;

/**
 * Entity mapped to table "DOWNLOAD_INFO".
 */
public class DownloadInfo {

    /**
     * Every field is a boxed type, so any column value, this id included, can be null. The
     * no-argument constructor leaves all of them null.
     */
    private Long id;
    private Long itemId;
    private Integer itemType;
    private String itemName;
    private String coverUrl;
    private String data;
    private Integer status;
    private Long lastMod;

    public DownloadInfo() {
    }

    /**
     * Fills all eight fields in declaration order with no validation. itemId and lastMod share the
     * Long type with id, and coverUrl, itemName and data are all Strings, so a swapped argument
     * compiles and silently lands in the wrong column.
     */
    public DownloadInfo(Long id, Long itemId, Integer itemType, String itemName, String coverUrl, String data, Integer status, Long lastMod) {
        this.id = id;
        this.itemId = itemId;
        this.itemType = itemType;
        this.itemName = itemName;
        this.coverUrl = coverUrl;
        this.data = data;
        this.status = status;
        this.lastMod = lastMod;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getLastMod() {
        return lastMod;
    }

    public void setLastMod(Long lastMod) {
        this.lastMod = lastMod;
    }

}
