package com.caldevio.kada.main.utils;

/**
 * Reads the bits of the extFlag the server gives books, stories and their collections.
 * Bits read elsewhere in the code: 1 Chinese subtitles, 4 questions, 10 charged book collection,
 * 13 free trial; the story list asks the server for charged story collections with 32 (bit 5);
 * the card lists mark books new with 0x40 and hot with 0x100, stories new with 4 and hot with 8.
 */
public class Extflag {

    /** New book (or book collection) / new story. */
    private static final long NEW_BOOK = 1L << 6;
    private static final long NEW_STORY = 1L << 2;
    /** Book with Chinese subtitles. */
    private static final long CN_SUBTITLES = 1L << 1;
    /** Book recommended by the editors / story recommended officially: the hot mark. */
    private static final long RECOMMEND_BOOK = 1L << 8;
    private static final long RECOMMEND_STORY = 1L << 3;
    /** On sale. */
    private static final long ON_SALE = 1L << 3;
    /** Book with questions. */
    private static final long QA = 1L << 4;
    /** Charged story collection. */
    private static final long CHARGE_STORY_COLLECTION = 1L << 5;
    /** Story collection still being released. */
    private static final long SERIALIZE = 1L << 6;
    /** Charged book collection. */
    private static final long CHARGE_BOOK_COLLECTION = 1L << 10;
    /** Collection free for a limited time: all of it. */
    private static final long LIMIT_FREE_ALL = 1L << 11;
    /** Collection free for a limited time: its newest items. */
    private static final long LIMIT_FREE_NEW = 1L << 12;
    /** Book that may be read / story that may be listened to before buying. */
    private static final long TRY = 1L << 13;

    private static boolean has(long extFlag, long bit) {
        return (extFlag & bit) == bit;
    }

    public static boolean isNewBook(long extFlag) {
        return has(extFlag, NEW_BOOK);
    }

    public static boolean isNewStory(long extFlag) {
        return has(extFlag, NEW_STORY);
    }

    public static boolean isCnSubtitlesBook(long extFlag) {
        return has(extFlag, CN_SUBTITLES);
    }

    public static boolean isEditorRecommendBook(long extFlag) {
        return has(extFlag, RECOMMEND_BOOK);
    }

    public static boolean isOfficialRecStory(long extFlag) {
        return has(extFlag, RECOMMEND_STORY);
    }

    public static boolean isOnSaleBook(long extFlag) {
        return has(extFlag, ON_SALE);
    }

    public static boolean isOnSaleStory(long extFlag) {
        return has(extFlag, ON_SALE);
    }

    public static boolean isOnSaleTalent(long extFlag) {
        return has(extFlag, ON_SALE);
    }

    public static boolean isQaBook(long extFlag) {
        return has(extFlag, QA);
    }

    public static boolean isTryReadBook(long extFlag) {
        return has(extFlag, TRY);
    }

    public static boolean isTryListenStory(long extFlag) {
        return has(extFlag, TRY);
    }

    public static boolean isChargeBookCollection(long extFlag) {
        return has(extFlag, CHARGE_BOOK_COLLECTION);
    }

    public static boolean isChargeStoryCollection(long extFlag) {
        return has(extFlag, CHARGE_STORY_COLLECTION);
    }

    public static boolean isSerializeStoryCollection(long extFlag) {
        return has(extFlag, SERIALIZE);
    }

    public static boolean isLimitFreeBookCollection(long extFlag) {
        return has(extFlag, LIMIT_FREE_ALL) || has(extFlag, LIMIT_FREE_NEW);
    }

    public static boolean isLimitFreeStoryCollection(long extFlag) {
        return has(extFlag, LIMIT_FREE_ALL) || has(extFlag, LIMIT_FREE_NEW);
    }

    public static boolean isLimitFreeAllStoryCollection(long extFlag) {
        return has(extFlag, LIMIT_FREE_ALL);
    }

    public static boolean isLimitFreeNewStoryCollection(long extFlag) {
        return has(extFlag, LIMIT_FREE_NEW);
    }

    public static long removeStoryLimitFreeAll(long extFlag) {
        return extFlag & ~LIMIT_FREE_ALL;
    }

    public static long removeStoryLimitFreeNew(long extFlag) {
        return extFlag & ~LIMIT_FREE_NEW;
    }
}
