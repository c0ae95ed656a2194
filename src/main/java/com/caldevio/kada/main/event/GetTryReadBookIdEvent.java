/*
 * Holds the book id, version and issue id the page sent. Each value stays 0 until its setter is
 * called, so a subscriber cannot tell an unset value from 0.
 */
package com.caldevio.kada.main.event;

/**
 * The web page named the book to try reading.
 */
public class GetTryReadBookIdEvent {
    private int bookId;
    private int version;
    private int issueId;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getIssueId() {
        return issueId;
    }

    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }
}
