package com.caldevio.kada.main.model;

/**
 * A capability dimension to choose in the talent plan settings.
 */
public class DimensionInfo extends BaseModel {
    private int dimensionId;
    private String imageUrl;

    public int getDimensionId() {
        return dimensionId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
