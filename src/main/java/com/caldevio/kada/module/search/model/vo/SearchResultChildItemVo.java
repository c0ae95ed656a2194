/*
 * Display form of one child search entry, filled by SearchDataConvertUtils; nameSpannable holds
 * the name with its highlight tags removed and the marked text colored.
 */
package com.caldevio.kada.module.search.model.vo;

import android.text.Spannable;

public class SearchResultChildItemVo {

    public long sourceId;
    /**
     * Filled by the converter from the parent result's sourceId.
     */
    public long collectId;//收藏表id
    public int isSubscribe;//是否订阅，仅供于专辑
    public long collectionExtFlag;//收藏表扩展字段
    public int type;
    public int sourceType;
    public String name;
    public Spannable nameSpannable;
    public int minAge;//最小适用年龄
    public int maxAge;//最大适用年龄
    public String author;
    public String coverUrl;
    public String coverNoLetter;
    public long extFlag;


}
