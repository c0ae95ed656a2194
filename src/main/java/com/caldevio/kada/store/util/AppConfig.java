package com.caldevio.kada.store.util;

/**
 * Order settings of the store: the cart line of the personalised book, whose order remark names
 * the books made for it.
 */
public class AppConfig {

    /** Cart record id the server gives the personalised-book goods line. */
    public static final long specialRecId = 10000L;

    private static AppConfig sInstance;

    public static synchronized AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    /**
     * The personalised book ids, comma separated, for the order remark.
     */
    public String getRemarkSuffix() {
        return com.caldevio.kada.store.config.AppConfig.getInstance().getBooks();
    }
}
