/*
 * Pairs a category id with its display name, both fixed by the constructor, so the client can
 * build entries itself, such as new Category(-1, name).
 */
package com.caldevio.kada.main.model;

/**
 * A book or story category; -1 is "all".
 */
public class Category extends BaseModel {
    private int categoryId;
    private String categoryName;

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
}
