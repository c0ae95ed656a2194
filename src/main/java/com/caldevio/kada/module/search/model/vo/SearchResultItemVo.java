/*
 * Display form of one top-level search result built by
 * SearchDataConvertUtils.toSearchResultItemVo. The name and recommend fields each have a Spannable
 * twin that holds the highlighted version. Of coverNoLetter and smallAppSquare, at most one is
 * set, and only for type 2.
 */
package com.caldevio.kada.module.search.model.vo;

import android.text.Spannable;

import com.caldevio.kada.main.vo.BaseVO;

import java.util.List;

/**
 * 搜索结果：专辑可能会包含一些子项
 */
public class SearchResultItemVo extends BaseVO {

    public int type;
    public int sourceType;
    public long sourceId;
    public String name;
    public Spannable nameSpannable;
    public String recommend;
    public Spannable recommendSpannable;
    public int minAge;//最小适用年龄
    public int maxAge;//最大适用年龄
    public String author;
    public String coverUrl;
    public long extFlag;
    public int isSubscribe;//是否订阅，仅供于专辑
    public int sourceCount;//专辑的孩子数目
    public String coverNoLetter;
    public String smallAppSquare;

    /**
     * Null when the received child list is null or empty.
     */
    public List<SearchResultChildItemVo> childItems;

}
