/*
 * Plain data holder for one READING_RECORD row, with a getter and setter per column.
 */
package com.caldevio.kada.db.main.entity;

/**
 * Entity mapped to table "READING_RECORD".
 */
public class ReadingRecord {

    private Long id;
    private long bookId;
    private String coverUrl;
    /**
     * status is a nullable Integer, while version and bookType are primitive ints that default to
     * 0 and are never null.
     */
    private Integer status;
    /**
     * This version is a primitive int, unlike the nullable Integer version field of
     * ReadingHistory. Copying that value into this one needs a null check before unboxing.
     */
    private int version;
    private int bookType;

    public ReadingRecord() {
    }

    public ReadingRecord(Long id, long bookId, String coverUrl, Integer status, int version, int bookType) {
        this.id = id;
        this.bookId = bookId;
        this.coverUrl = coverUrl;
        this.status = status;
        this.version = version;
        this.bookType = bookType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

}
