package com.caldevio.kada.main.model;

/**
 * A recommended story collection, which the user can check.
 */
public class RecommendStoryInfo extends StoryCollectionInfo {
    private boolean check;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
