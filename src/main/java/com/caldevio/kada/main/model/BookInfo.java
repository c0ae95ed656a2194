/*
 * Represents one picture book. Gson fills it through the no-argument constructor, while the long
 * constructor builds one from values the client already holds. After that constructor the
 * inherited id and bookId hold the same number, but setBookId later changes only bookId. Only
 * bookId, version and collectId have setters, so everything else is fixed once the instance is
 * created.
 */
package com.caldevio.kada.main.model;

/**
 * A picture book as the server sends it (Gson fills the fields by name).
 */
public class BookInfo extends BaseBookStoryInfo {
    private int bookId;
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
    private long collectId;
    private String traceId;

    /**
     * Gson uses this constructor and then sets the fields by name, so each field keeps its default
     * until the JSON supplies it.
     */
    public BookInfo() {
    }

    /**
     * The arguments start with bookId and put coverUrl before categoryId and name, so their order
     * differs from the field order above. collectId and traceId are not parameters and stay 0 and
     * null.
     */
    public BookInfo(int bookId, String coverUrl, int categoryId, String name, int direction, int pageCount, int type,
                    long extFlag, String uploadUser, String author, int minAge, int maxAge, String itemName, int version,
                    int clickCount, int hhcurrency, boolean unLock, int status) {
        // Also sets the inherited id, so code that reads id from the base type sees this book's
        // id.
        this.id = bookId;
        this.bookId = bookId;
        this.coverUrl = coverUrl;
        this.categoryId = categoryId;
        this.name = name;
        this.direction = direction;
        this.pageCount = pageCount;
        this.type = type;
        this.extFlag = extFlag;
        this.uploadUser = uploadUser;
        this.author = author;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.itemName = itemName;
        this.version = version;
        this.clickCount = clickCount;
        this.hhcurrency = hhcurrency;
        this.unLock = unLock;
        this.status = status;
    }

    public int getBookId() {
        return bookId;
    }

    /**
     * Updates bookId only; the inherited id keeps its earlier value.
     */
    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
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

    public long getCollectId() {
        return collectId;
    }

    /**
     * collectId is a long here while the collection models use int ids; an int widens into it
     * without loss.
     */
    public void setCollectId(long collectId) {
        this.collectId = collectId;
    }

    public String getTraceId() {
        return traceId;
    }
}
