/*
 * Carries the fields of one search-result book through getters only. BookInfo.createInfoByBook
 * copies each of them into a cache record.
 */
package com.caldevio.core.model;

/**
 * A book of a search result.
 */
public class BookVO extends BaseVO {
    /**
     * An int; BookInfo keeps it unchanged in its own int id.
     */
    private int bookId;
    private String name;
    private String coverUrl;
    private String author;
    private int minAge;
    private int maxAge;
    private long extFlag;
    private int type;
    private String uploadUser;

    public int getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getAuthor() {
        return author;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public long getExtFlag() {
        return extFlag;
    }

    public int getType() {
        return type;
    }

    public String getUploadUser() {
        return uploadUser;
    }
}
