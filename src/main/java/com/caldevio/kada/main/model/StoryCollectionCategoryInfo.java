/*
 * Represents a story category as Gson fills it: a name, a type string and its sub-categories, each
 * with names, images, a link string and an optional nested RedirectInfo.
 */
package com.caldevio.kada.main.model;

import java.util.List;

/**
 * A category of story collections with its sub-categories.
 */
public class StoryCollectionCategoryInfo extends BaseModel {
    private String name;
    private String type;
    private List<SubCategoryInfo> subCategories;

    /**
     * Returns the same list as getSubCategories. Its name matches the getter in
     * BookCollectionCategoryInfo, but the list holds this class's own SubCategoryInfo type.
     */
    public List<SubCategoryInfo> getData() {
        return subCategories;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<SubCategoryInfo> getSubCategories() {
        return subCategories;
    }

    public static class SubCategoryInfo extends BaseModel {
        private String name;
        private String title;
        private String coverUrl;
        private String iconUrl;
        private String redirectUri;
        /**
         * A nested object parsed from the same JSON, null when that key is absent, whereas
         * redirectUri above is a plain string.
         */
        private RedirectInfo redirectInfo;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getRedirectUri() {
            return redirectUri;
        }

        public RedirectInfo getRedirectInfo() {
            return redirectInfo;
        }
    }
}
