package com.caldevio.kada.store.config;

import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.main.utils.PrefsManager;

/**
 * The personalised books the user has made, kept in the preferences so that an order of such a
 * book can name them.
 */
public class AppConfig {

    private static final String KEY_BOOKS = "store_config_books";

    private static AppConfig sInstance;

    public static synchronized AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    private PrefsManager prefs() {
        return (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
    }

    public synchronized void addBook(long bookId) {
        String books = getBooks();
        String id = String.valueOf(bookId);
        for (String book : TextUtils.split(books, ",")) {
            if (book.equals(id)) {
                return;
            }
        }
        prefs().putString(KEY_BOOKS, TextUtils.isEmpty(books) ? id : books + "," + id);
    }

    /**
     * The book ids, comma separated.
     */
    public String getBooks() {
        return prefs().getString(KEY_BOOKS, "");
    }

    public synchronized void clear() {
        prefs().removeKey(KEY_BOOKS);
    }
}
