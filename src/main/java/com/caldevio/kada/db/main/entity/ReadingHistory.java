/*
 * Plain data holder for one READING_HISTORY row, with a getter and setter per column. A static
 * helper also turns a list of the entities-package subclass into a list typed as this class.
 */
package com.caldevio.kada.db.main.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity mapped to table "READING_HISTORY".
 */
public class ReadingHistory {

    private Long id;
    private long bookId;
    private Long collectId;
    private String coverUrl;
    /**
     * pageCount, readCurrentPage and lastReadTime are boxed here, so they may be null. The
     * entities-package subclass constructor takes them as primitives, however, and so never passes
     * null for them.
     */
    private Integer pageCount;
    private Integer readCurrentPage;
    private Long lastReadTime;
    private Integer readTime;
    private Integer status;
    private Integer version;

    public ReadingHistory() {
    }

    /**
     * Stores each argument in the field of the same name, in declaration order, without checks.
     */
    public ReadingHistory(Long id, long bookId, Long collectId, String coverUrl, Integer pageCount, Integer readCurrentPage, Long lastReadTime, Integer readTime, Integer status, Integer version) {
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

    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public Integer getReadCurrentPage() {
        return readCurrentPage;
    }

    public void setReadCurrentPage(Integer readCurrentPage) {
        this.readCurrentPage = readCurrentPage;
    }

    public Long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(Long lastReadTime) {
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


    /**
     * The rows that the database manager reads, as this type (null for null).
     */
    public static List<ReadingHistory> fromEntities(List<com.caldevio.kada.db.main.entities.ReadingHistory> rows) {
        // Null in gives null out. Otherwise the rows are copied into a new ArrayList typed as the
        // superclass, which works because each element already is one. The copy is shallow: the
        // list is new, but its elements are the same objects, so a change to a row shows in both
        // lists. An empty input gives an empty list.
        return rows == null ? null : new ArrayList<ReadingHistory>(rows);
    }
}
