/*
 * Holds the flat book record kept by the local cache. Its factories copy either a book of the
 * current API or a search-result BookVO, and both set infoType to 1. Setters exist only for id,
 * name, cover, version and collection id.
 */
package com.caldevio.core.model;

/**
 * A book as the older screens and the local book cache keep it. infoType 1 is a single book, 2 a
 * collection. The book id is kept in id: BookDetailInfo declares its own "bookId" field, which Gson
 * may not see twice.
 */
public class BookInfo extends BaseVO {
    private int id;
    private String name;
    private String coverUrl;
    private int categoryId;
    private int direction;
    private int pageCount;
    private int type;
    private long extFlag;
    private String uploadUser;
    private String author;
    private int minAge;
    private int maxAge;
    private String itemName;
    private int version;
    private int clickCount;
    private int hhcurrency;
    private boolean unLock;
    private int status;
    /**
     * The factories here set only 1; nothing in this class sets 2.
     */
    private int infoType;
    /**
     * Filled from the source book's getCollectId.
     */
    private long collectionId;

    /**
     * Copies a book of the current API, for the local cache (BookService) and downloads.
     */
    public static BookInfo fromKadaBookInfo(com.caldevio.kada.main.model.BookInfo book) {
        BookInfo info = new BookInfo();
        info.id = book.getBookId();
        info.name = book.getName();
        info.coverUrl = book.getCoverUrl();
        info.categoryId = book.getCategoryId();
        info.direction = book.getDirection();
        info.pageCount = book.getPageCount();
        info.type = book.getType();
        info.extFlag = book.getExtFlag();
        info.uploadUser = book.getUploadUser();
        info.author = book.getAuthor();
        info.minAge = book.getMinAge();
        info.maxAge = book.getMaxAge();
        info.itemName = book.getItemName();
        info.version = book.getVersion();
        info.clickCount = book.getClickCount();
        info.hhcurrency = book.getHhcurrency();
        info.unLock = book.isUnLock();
        info.status = book.getStatus();
        // The source names it collectId; here it is collectionId.
        info.collectionId = book.getCollectId();
        // Both factories mark the record a single book.
        info.infoType = 1;
        return info;
    }

    /**
     * Same copy as fromKadaBookInfo, under a second name.
     */
    public static BookInfo createByNewBookInfo(com.caldevio.kada.main.model.BookInfo book) {
        return fromKadaBookInfo(book);
    }

    /**
     * A book of a search result.
     */
    public static BookInfo createInfoByBook(BookVO book) {
        // Only the fields a search result carries are copied. categoryId, direction, pageCount,
        // version, clickCount, hhcurrency, status and collectionId stay 0, itemName stays null,
        // and unLock stays false.
        BookInfo info = new BookInfo();
        info.id = book.getBookId();
        info.name = book.getName();
        info.coverUrl = book.getCoverUrl();
        info.author = book.getAuthor();
        info.minAge = book.getMinAge();
        info.maxAge = book.getMaxAge();
        info.extFlag = book.getExtFlag();
        info.type = book.getType();
        info.uploadUser = book.getUploadUser();
        info.infoType = 1;
        return info;
    }

    /**
     * Same record as createInfoByBook, under a second name.
     */
    public static BookInfo createInfoBySearch(BookVO book) {
        return createInfoByBook(book);
    }

    public int getId() {
        return id;
    }

    /**
     * Widens the int id to long; getId returns the same value as an int.
     */
    public long getBookId() {
        return id;
    }

    /**
     * The long is cast to int, so only ids within int range read back unchanged.
     */
    public void setBookId(long bookId) {
        this.id = (int) bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getDirection() {
        return direction;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getType() {
        return type;
    }

    public long getExtFlag() {
        return extFlag;
    }

    public String getUploadUser() {
        return uploadUser;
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

    public String getItemName() {
        return itemName;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The only field besides id, name, cover and collection id that can be changed after creation.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public int getClickCount() {
        return clickCount;
    }

    public int getHhcurrency() {
        return hhcurrency;
    }

    public boolean isUnLock() {
        return unLock;
    }

    public int getStatus() {
        return status;
    }

    public int getInfoType() {
        return infoType;
    }

    public long getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(long collectionId) {
        this.collectionId = collectionId;
    }
}
