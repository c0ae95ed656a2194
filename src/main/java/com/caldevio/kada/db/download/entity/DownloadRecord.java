/*
 * Plain data holder for one DOWNLOAD_RECORD row, linking an item id and type to a download id
 * through getters and setters.
 */
package com.caldevio.kada.db.download.entity;

/**
 * Entity mapped to table "DOWNLOAD_RECORD".
 */
public class DownloadRecord {

    private Long id;
    private Long itemId;
    private Integer itemType;
    /**
     * Unlike the boxed fields, downloadId is a primitive long. It can never be null and is 0 until
     * set, so a stored 0 cannot be told apart from an unset value.
     */
    private long downloadId;

    public DownloadRecord() {
    }

    public DownloadRecord(Long id, Long itemId, Integer itemType, long downloadId) {
        this.id = id;
        this.itemId = itemId;
        this.itemType = itemType;
        this.downloadId = downloadId;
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

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

}
