package com.caldevio.kada.main.model;

/**
 * A book made in "lost by name", with its download.
 */
public class LostHistoryInfo extends BaseModel {
    private int bookId;
    private String downloadUrl;

    public int getBookId() {
        return bookId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
