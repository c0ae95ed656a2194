package com.caldevio.kada.main.model;

/**
 * A recommended book collection, which the user can check.
 */
public class RecommendBookInfo extends BookCollectionInfo {
    private boolean check;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
