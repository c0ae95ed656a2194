/*
 * Holds one top-level search result as received, with its child entries in
 * osSingleInfoSearchVOList. The converter reads smallAppSquare and coverNoLetter only when type is
 * 2, choosing between them by sourceType.
 */
package com.caldevio.kada.module.search.model.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果：专辑可能会包含一些子项
 */
public class SearchResultItemDto implements Serializable {

    public int type;
    public int sourceType;
    public int sourceCount;
    public int isSubscribe;
    public long sourceId;
    public String name;
    public int minAge;//最小适用年龄
    public int maxAge;//最大适用年龄
    public String author;
    public String coverUrl;
    public long extFlag;
    public String recommend;
    public String smallAppSquare;
    public String coverNoLetter;

    /**
     * A null or empty list leaves the view object's childItems null.
     */
    public List<SearchResultChildItemDto> osSingleInfoSearchVOList;

}
