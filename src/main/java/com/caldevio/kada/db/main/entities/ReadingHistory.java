package com.caldevio.kada.db.main.entities;

/**
 * Entity mapped to table "READING_HISTORY". One row per book read within a collection (collectId 0 for a single book).
 */
public class ReadingHistory {

    private Long id;
    private long bookId;
    private Long collectId;
    private String coverUrl;
    private int pageCount;
    private int readCurrentPage;
    private long lastReadTime;
    private Integer readTime;
    private Integer status;
    private Integer version;

    public ReadingHistory() {
    }

    public ReadingHistory(Long id, long bookId, Long collectId, String coverUrl, int pageCount, int readCurrentPage, long lastReadTime, Integer readTime, Integer status, Integer version) {
        this.id = id;
        this.bookId = bookId;
        this.collectId = collectId;
        this.coverUrl = coverUrl;
        this.pageCount = pageCount;
        this.readCurrentPage = readCurrentPage;
        this.lastReadTime = lastReadTime;
        this.readTime = readTime;
        this.status = status;
        this.version = version;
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

    public Long getCollectId() {
        return collectId;
    }

    public void setCollectId(Long collectId) {
        this.collectId = collectId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getReadCurrentPage() {
        return readCurrentPage;
    }

    public void setReadCurrentPage(int readCurrentPage) {
        this.readCurrentPage = readCurrentPage;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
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

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

}
