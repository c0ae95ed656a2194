/*
 * Holds one book's reading progress as a model object and converts it to and from the
 * ReadingHistory database entity. The entity constructor copies each field and turns null counts,
 * times, status and version into 0. toReadingHistory builds a new entity from the current values.
 * createByHistory applies the constructor to each element of a list.
 */
package com.caldevio.kada.main.model;

import com.caldevio.kada.db.main.entity.ReadingHistory;

import java.util.ArrayList;
import java.util.List;

public class BookHistoryInfo extends BaseModel {
    private long bookId;
    private String coverUrl;
    private int pageCount;
    private int readCurrentPage;
    private long lastReadTime;
    private int status;
    private int readTime;
    int version;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public BookHistoryInfo() {
    }

    /**
     * bookId and coverUrl are copied without a null check. Every other field falls back to 0 when
     * the entity holds null. For example, an entity with pageCount null and readTime 30 gives
     * pageCount 0 and readTime 30.
     */
    public BookHistoryInfo(ReadingHistory history) {
        this.bookId = history.getBookId();
        this.coverUrl = history.getCoverUrl();
        this.pageCount = (history.getPageCount() != null ? history.getPageCount() : 0);
        this.readCurrentPage = (history.getReadCurrentPage() != null ? history.getReadCurrentPage() : 0);
        this.lastReadTime = (history.getLastReadTime() != null ? history.getLastReadTime() : 0);
        this.status = (history.getStatus() != null ? history.getStatus() : 0);
        this.readTime = (history.getReadTime() != null ? history.getReadTime() : 0);
        this.version = (history.getVersion() != null ? history.getVersion() : 0);
    }

    /**
     * Builds a new entity on each call. A field that was null in the entity this object came from
     * goes back as 0, not null, so a round trip does not keep nulls.
     */
    public ReadingHistory toReadingHistory() {
        ReadingHistory history = new ReadingHistory();
        history.setBookId(this.getBookId());
        history.setCoverUrl(this.getCoverUrl());
        history.setPageCount(this.getPageCount());
        history.setReadCurrentPage(this.getReadCurrentPage());
        history.setLastReadTime(this.getLastReadTime());
        history.setStatus(this.getStatus());
        history.setReadTime(this.getReadTime());
        history.setVersion(this.getVersion());
        return  history;
    }

    /**
     * Returns null, not an empty list, when the input is null or has no elements, so callers must
     * check for null. Otherwise it returns one info per entity, in the same order.
     */
    public static List<BookHistoryInfo> createByHistory(List<ReadingHistory> historyList) {
        if(historyList != null && historyList.size() > 0) {
            List<BookHistoryInfo> infoList = new ArrayList<BookHistoryInfo>();
            for(int i = 0; i < historyList.size(); i++) {
                ReadingHistory item = historyList.get(i);
                BookHistoryInfo info = new BookHistoryInfo(item);
                infoList.add(info);
            }
            return infoList;
        } else {
            return null;
        }
    }
}
