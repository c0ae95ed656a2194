/*
 * Reading-history record that converts to and from the ReadingHistory database entity.
 * toReadingHistory and createByReadingHistory map field by field, and turn the last-read time
 * between this class's string form and the entity's milliseconds through HHTimeUtil.
 * createHistoryWithBookDetail builds a new entity from a book and the current reading session.
 * Status holds one of the four constants, or stays 0 when none was set.
 */
package com.caldevio.core.model;

import com.caldevio.kada.db.main.entities.ReadingHistory;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.HHTimeUtil;

public class ReadingHistoryInfo extends BaseModel {

    /**
     * Status codes stored in status. isOffline and isDeleted test for 3 and 4, and
     * createHistoryWithBookDetail writes only 1 or 2.
     */
    public final static int READING_HISTORY_STATUS_NORMAL = 1;
    public final static int READING_HISTORY_STATUS_FINISH = 2;
    public final static int READING_HISTORY_STATUS_OFFLINE = 3;
    public final static int READING_HISTORY_STATUS_RECORD_DELETED = 4;
    private long collectId;
    private long bookId;
    private String coverUrl;
    private int pageCount;
    private int readCurrentPage;
    /**
     * Kept here as a formatted date string, but as milliseconds in ReadingHistory.
     */
    private String lastReadTime;
    private int readTime;
    private int status;
    int version;

    public long getCollectId() {
        return collectId;
    }

    public void setCollectId(long collectId) {
        this.collectId = collectId;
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

    public String getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(String lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Copies the fields into a new entity, parsing the last-read string back to milliseconds
     * through HHTimeUtil.
     */
    public ReadingHistory toReadingHistory() {
        ReadingHistory rh = new ReadingHistory();
        rh.setCollectId(getCollectId());
        rh.setBookId(getBookId());
        rh.setCoverUrl(getCoverUrl());
        rh.setPageCount(getPageCount());
        rh.setReadCurrentPage(getReadCurrentPage());
        rh.setLastReadTime(HHTimeUtil.milliTimeFromDate(getLastReadTime()));
        rh.setStatus(getStatus());
        rh.setVersion(getVersion());
        return rh;
    }

    /**
     * Builds an entity for a session just read. bookId and pageCount come from the book, and
     * lastReadTime is stamped with the current time. Status is FINISH (2) when isBookReadFinished
     * is true, else NORMAL (1), and timeInSeconds is stored as readTime.
     */
    public static ReadingHistory createHistoryWithBookDetail(BookDetailInfo bookInfo, long collectId, String localCoverUrl, int currentPage, int timeInSeconds, boolean isBookReadFinished, int version) {//回传阅读历史记录
        ReadingHistory readingHistory = new ReadingHistory();
        readingHistory.setCollectId(collectId);
        readingHistory.setBookId(bookInfo.getBookId());
        readingHistory.setCoverUrl(localCoverUrl);
        readingHistory.setPageCount(bookInfo.getPageCount());
        readingHistory.setLastReadTime(HHTimeUtil.currentMilliTime());
        readingHistory.setReadCurrentPage(currentPage);
        readingHistory.setReadTime(timeInSeconds);
        readingHistory.setVersion(version);
        readingHistory.setStatus(isBookReadFinished ? READING_HISTORY_STATUS_FINISH : READING_HISTORY_STATUS_NORMAL);
        return readingHistory;
    }

    public boolean isOffline() {
        return status == READING_HISTORY_STATUS_OFFLINE;
    }

    public boolean isDeleted() {
        return status == READING_HISTORY_STATUS_RECORD_DELETED;
    }

    /**
     * Builds an info from an entity. collectId, status and readTime are copied only when non-null,
     * so a null leaves them at 0, and a null version is also turned into 0. lastReadTime is
     * formatted from the entity's millisecond value.
     */
    public static ReadingHistoryInfo createByReadingHistory(ReadingHistory readingHistory){
        ReadingHistoryInfo historyInfo = new ReadingHistoryInfo();
        if (readingHistory.getCollectId() != null) {
            historyInfo.setCollectId(readingHistory.getCollectId());
        }
        historyInfo.setBookId(readingHistory.getBookId());
        if (readingHistory.getStatus() != null) {
            historyInfo.setStatus(readingHistory.getStatus());
        }
        historyInfo.setCoverUrl(readingHistory.getCoverUrl());
        historyInfo.setLastReadTime(HHTimeUtil.formatLongTime(readingHistory.getLastReadTime()));
        if (readingHistory.getReadTime() != null) {
            historyInfo.setReadTime(readingHistory.getReadTime());
        }
        historyInfo.setVersion(readingHistory.getVersion() == null ? 0 : readingHistory.getVersion());
        historyInfo.setPageCount(readingHistory.getPageCount());
        historyInfo.setReadCurrentPage(readingHistory.getReadCurrentPage());
        return historyInfo;
    }
}
