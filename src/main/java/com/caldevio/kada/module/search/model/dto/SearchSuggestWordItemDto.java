/*
 * Holds one suggested search word and its integer type, as received.
 */
package com.caldevio.kada.module.search.model.dto;

import java.io.Serializable;

/**
 * 提示性搜索词
 */
public class SearchSuggestWordItemDto implements Serializable {

    public int type;
    public String suggestion;

}
