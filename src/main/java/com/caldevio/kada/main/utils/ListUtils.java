package com.caldevio.kada.main.utils;

import com.caldevio.kada.main.model.BookInfo;

import java.util.List;

/**
 * Positions in book lists.
 */
public class ListUtils {

    /**
     * The index of the book in the collection's list, or -1.
     */
    public static int getPositionInCollection(List<BookInfo> books, long bookId) {
        if (books == null) {
            return -1;
        }
        for (int i = 0; i < books.size(); i++) {
            BookInfo book = books.get(i);
            if (book != null && book.getBookId() == bookId) {
                return i;
            }
        }
        return -1;
    }
}
