/*
 * Pairs a category id with its name and an icon URL. The constructor leaves iconUrl null, and the
 * class has no setter for it.
 */
package com.caldevio.core.model;

/**
 * A book or story category.
 */
public class Category extends BaseVO {
    private int categoryId;
    private String categoryName;
    private String iconUrl;

    public Category(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
