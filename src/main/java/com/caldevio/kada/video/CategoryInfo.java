/*
 * Holds one video category with its id, display name, icon URL and an index, each behind a getter
 * and setter; VideoCateListFragment passes it to putSerializable, so it must be Serializable
 * through BaseModel.
 */
package com.caldevio.kada.video;

import com.caldevio.kada.main.model.BaseModel;

public class CategoryInfo extends BaseModel {
    /**
     * Read and written through getIndex and setIndex; the constructor leaves it at 0 and iconUrl
     * at null.
     */
    int ind;
    long categoryId;
    String categoryName;
    String iconUrl;

    public CategoryInfo(long categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIndex() {
        return ind;
    }

    public void setIndex(int ind) {
        this.ind = ind;
    }
}
