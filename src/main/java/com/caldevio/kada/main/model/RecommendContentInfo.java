package com.caldevio.kada.main.model;

import java.util.List;

/**
 * The book and story collections recommended for the chosen reading dimensions
 * (plan/postDimension.json).
 */
public class RecommendContentInfo extends BaseModel {
    private List<RecommendBookInfo> bookList;
    private List<RecommendStoryInfo> storyList;

    public List<RecommendBookInfo> getBookList() {
        return bookList;
    }

    public List<RecommendStoryInfo> getStoryList() {
        return storyList;
    }
}
