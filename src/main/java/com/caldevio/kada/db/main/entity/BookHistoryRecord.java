package com.caldevio.kada.db.main.entity;

/**
 * Entity mapped to table "BOOK_HISTORY_RECORD".
 */
public class BookHistoryRecord {

    private Long id;
    private long bookId;
    private String coverUrl;
    private long lastReadTime;

    public BookHistoryRecord() {
    }

    public BookHistoryRecord(Long id, long bookId, String coverUrl, long lastReadTime) {
        this.id = id;
        this.bookId = bookId;
        this.coverUrl = coverUrl;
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

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

}
