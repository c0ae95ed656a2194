/*
 * Carries a popular search book's id, name, cover and version as Gson fills them; there are no
 * setters, so an instance is read-only after parsing.
 */
package com.caldevio.kada.main.model;

/**
 * A popular book of the search page.
 */
public class PopularBookModel extends BaseModel {
    private String name;
    private String coverUrl;
    private int version;
    private int bookId;

    public int getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getVersion() {
        return version;
    }
}
