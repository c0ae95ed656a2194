/*
 * Carries one row of the download table for a given user. The row records which item was
 * downloaded, its type, parent, name and cover, the item's JSON, a status and a last-modified
 * time. The class has plain fields with getters and setters; the full constructor fills every
 * column at once, the row id included.
 */
package com.caldevio.kada.db.download.entities;

/**
 * Entity mapped to table "DOWNLOAD_INFO". itemType: 1 story, 2 story collection, 3 book, 4 book collection; data holds the item as JSON.
 */
public class DownloadInfo {

    /**
     * A Long, so the row key may be null, unlike itemId.
     */
    private Long id;
    private long itemId;
    /**
     * A boxed Integer that may be null; its values follow the item types in the class comment.
     */
    private Integer itemType;
    /**
     * A primitive long, so an unset parent reads as 0 rather than null.
     */
    private long parentId;
    private String itemName;
    private String coverUrl;
    private String data;
    private int status;
    /**
     * A boxed Long that stays null until set.
     */
    private Long lastMod;
    /**
     * The user the row belongs to, as a string.
     */
    private String userId;

    public DownloadInfo() {
    }

    public DownloadInfo(Long id, long itemId, Integer itemType, long parentId, String itemName, String coverUrl, String data, int status, Long lastMod, String userId) {
        this.id = id;
        this.itemId = itemId;
        this.itemType = itemType;
        this.parentId = parentId;
        this.itemName = itemName;
        this.coverUrl = coverUrl;
        this.data = data;
        this.status = status;
        this.lastMod = lastMod;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getLastMod() {
        return lastMod;
    }

    public void setLastMod(Long lastMod) {
        this.lastMod = lastMod;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
