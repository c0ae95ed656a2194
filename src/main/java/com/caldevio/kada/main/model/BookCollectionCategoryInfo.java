/*
 * Gson fills a category's type string and its list of SubCategoryInfo, each a title, an icon and a
 * redirect link to open; nothing here writes the fields after parsing.
 */
package com.caldevio.kada.main.model;

import java.util.List;

/**
 * A category of book collections with its sub-categories.
 */
public class BookCollectionCategoryInfo extends BaseModel {
    private String type;
    /**
     * Stays null when the JSON has no data key, because Gson leaves missing fields at their
     * defaults.
     */
    private List<SubCategoryInfo> data;

    public String getType() {
        return type;
    }

    public List<SubCategoryInfo> getData() {
        return data;
    }

    public static class SubCategoryInfo extends BaseModel {
        private String title;
        private String iconUrl;
        private String redirectUri;

        public String getTitle() {
            return title;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getRedirectUri() {
            return redirectUri;
        }
    }
}
