/*
 * Plain data holder for one READ_RECORD row, with a getter and setter per column.
 */
package com.caldevio.kada.db.main.entity;

/**
 * Entity mapped to table "READ_RECORD".
 */
public class ReadRecord {

    private Long id;
    private long bookId;
    /**
     * duration is a Long with no unit enforced here and can be null, as can finished. Only bookId
     * is a primitive and so always holds a number.
     */
    private Long duration;
    private Boolean finished;

    public ReadRecord() {
    }

    /**
     * Copies the four arguments unchanged.
     */
    public ReadRecord(Long id, long bookId, Long duration, Boolean finished) {
        this.id = id;
        this.bookId = bookId;
        this.duration = duration;
        this.finished = finished;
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

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Boolean getFinished() {
        return finished;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

}
