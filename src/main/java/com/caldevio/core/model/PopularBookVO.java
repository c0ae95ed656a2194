/*
 * Carries a popular-list book with the same id, name, cover, flag, type and uploader fields as
 * BookVO, minus author and age range, through getters only.
 */
package com.caldevio.core.model;

/**
 * A book of the popular search list.
 */
public class PopularBookVO extends BaseVO {
    private int bookId;
    private String name;
    private String coverUrl;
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
