package com.caldevio.kada.module.talentplan.model;

/**
 * A line drawn between two answers of a matching test.
 */
public class TalentPlanLineModel {
    public float startX;
    public float startY;
    public float endX;
    public float endY;

    public TalentPlanLineModel(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
}
