package com.caldevio.kada.main.model;

/**
 * The content recommended for the chosen dimensions (plan/postDimension.json).
 */
public class RecommendContentInfo extends BaseModel {
}
