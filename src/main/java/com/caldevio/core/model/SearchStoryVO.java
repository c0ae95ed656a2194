package com.caldevio.core.model;

import java.util.List;

/**
 * The stories of a search.
 */
public class SearchStoryVO extends BaseVO {
    private List<StoryVO> items;

    public List<StoryVO> getItems() {
        return items;
    }
}
