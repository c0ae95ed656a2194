/*
 * Plain holder of one reading history row, extending BaseVO. It holds the row id, the book id, the
 * cover URL, the current page, a status and the last read time. Values are set through the
 * all-fields constructor or the setters and pass through unchecked.
 */
package com.caldevio.core.db.generator;

import com.caldevio.core.model.BaseVO;

/**
 * Entity mapped to table "READING_HISTORY".
 */
public class ReadingHistory extends BaseVO {

    /**
     * This is boxed, so it may be null, and the no-argument constructor leaves it null; bookId, by
     * contrast, is a primitive that starts at 0.
     */
    private Long id;
    private long bookId;
    private String coverUrl;
    /**
     * This field is nullable like status and lastReadTime, so callers that unbox any of them must
     * handle null.
     */
    private Integer readCurrentPage;
    private Integer status;
    private Long lastReadTime;

    public ReadingHistory() {
    }

    public ReadingHistory(Long id, long bookId, String coverUrl, Integer readCurrentPage, Integer status, Long lastReadTime) {
        this.id = id;
        this.bookId = bookId;
        this.coverUrl = coverUrl;
        this.readCurrentPage = readCurrentPage;
        this.status = status;
        this.lastReadTime = lastReadTime;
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

    public Integer getReadCurrentPage() {
        return readCurrentPage;
    }

    public void setReadCurrentPage(Integer readCurrentPage) {
        this.readCurrentPage = readCurrentPage;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(Long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

}
