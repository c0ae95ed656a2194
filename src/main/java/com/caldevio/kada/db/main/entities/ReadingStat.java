/*
 * Plain data holder for one READING_STAT row. Every column but the id is a primitive, so only the
 * id can be null.
 */
package com.caldevio.kada.db.main.entities;

/**
 * Entity mapped to table "READING_STAT".
 */
public class ReadingStat {

    private Long id;
    private long bookId;
    /**
     * A long with no unit or format imposed here; the class stores whatever value it is given.
     */
    private long date;
    private int readTime;
    private boolean listen;
    private boolean finished;

    public ReadingStat() {
    }

    /**
     * Sets all six fields exactly as passed, with no validation.
     */
    public ReadingStat(Long id, long bookId, long date, int readTime, boolean listen, boolean finished) {
        this.id = id;
        this.bookId = bookId;
        this.date = date;
        this.readTime = readTime;
        this.listen = listen;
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

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    /**
     * The boolean getters use the get prefix rather than is, so callers must look for getListen
     * and getFinished.
     */
    public boolean getListen() {
        return listen;
    }

    public void setListen(boolean listen) {
        this.listen = listen;
    }

    public boolean getFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

}
