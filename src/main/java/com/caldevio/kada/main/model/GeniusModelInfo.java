package com.caldevio.kada.main.model;

/**
 * A level of a capability dimension: the level name, its full value and what is used of it, and the
 * talent it stands for with what that means.
 */
public class GeniusModelInfo extends BaseModel {
    private String geniusLevel;
    private int geniusValue;
    private int consumeValue;
    private String geniusName;
    private String geniusDesc;

    public String getGeniusLevel() {
        return geniusLevel;
    }

    public int getGeniusValue() {
        return geniusValue;
    }

    public int getConsumeValue() {
        return consumeValue;
    }

    public String getGeniusName() {
        return geniusName;
    }

    public String getGeniusDesc() {
        return geniusDesc;
    }
}
