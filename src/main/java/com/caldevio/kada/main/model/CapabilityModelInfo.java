package com.caldevio.kada.main.model;

import java.util.List;

/**
 * A capability dimension of the child's reading, with its levels.
 */
public class CapabilityModelInfo extends BaseModel {
    private int dimensionId;
    private List<GeniusModelInfo> genius;

    public int getDimensionId() {
        return dimensionId;
    }

    public List<GeniusModelInfo> getGenius() {
        return genius;
    }
}
