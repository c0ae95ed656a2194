package com.caldevio.kada.main.model;

/**
 * A popular book of the search page.
 */
public class PopularBookModel extends BaseModel {
    private int bookId;

    public int getBookId() {
        return bookId;
    }
}
