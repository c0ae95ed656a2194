package com.caldevio.kada.db.main.entities;

/**
 * Entity mapped to table "READING_HISTORY". One row per book read within a collection (collectId 0 for a single book).
 * Its fields and accessors are those of {@link com.caldevio.kada.db.main.entity.ReadingHistory}.
 */
public class ReadingHistory extends com.caldevio.kada.db.main.entity.ReadingHistory {

    public ReadingHistory() {
    }

    public ReadingHistory(Long id, long bookId, Long collectId, String coverUrl, int pageCount, int readCurrentPage, long lastReadTime, Integer readTime, Integer status, Integer version) {
        super(id, bookId, collectId, coverUrl, pageCount, readCurrentPage, lastReadTime, readTime, status, version);
    }

}
