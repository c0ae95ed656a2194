/*
 * Converts search-result DTOs received from the server into view objects for display, copying
 * fields, choosing cover-image fallbacks and turning "<em>…</em>" fragments in names and
 * recommendations into colored spans. Control runs from toSearchResultItemVoList to
 * toSearchResultItemVo, which calls toSearchResultChildItemVoList for its children, which calls
 * toSearchResultChildItemVo. Each item converter calls highLightText with the highlight color read
 * from application resources. An exception in one item is logged, that item becomes null, and the
 * list converters drop it.
 */
package com.caldevio.kada.module.search.model;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.module.search.model.dto.SearchResultChildItemDto;
import com.caldevio.kada.module.search.model.dto.SearchResultItemDto;
import com.caldevio.kada.module.search.model.vo.SearchResultChildItemVo;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于搜索返回数据实体
 */
public final class SearchDataConvertUtils {

    /**
     * Copies a child DTO into a view object, taking type, source type, collect id and subscription
     * flag from the caller rather than from the DTO.
     */
    public final static SearchResultChildItemVo toSearchResultChildItemVo(SearchResultChildItemDto dto, int type, int sourceType, long collectId, int isSubscribe) {
        if (dto == null) {
            return null;
        }
        try {
            SearchResultChildItemVo vo = new SearchResultChildItemVo();
            vo.type = type;
            vo.collectId = collectId;
            vo.isSubscribe = isSubscribe;
            vo.sourceType = sourceType;
            vo.sourceId = dto.sourceId;
            vo.name = dto.name;
            // A name without tags comes back as plain spannable text, and an empty name gives a
            // null nameSpannable.
            vo.nameSpannable = highLightText(dto.name, "<em>", "</em>",
                    KaDaApplication.getInstance().getResources().getColor(R.color.search_result_high_light));
            vo.minAge = dto.minAge;
            vo.maxAge = dto.maxAge;
            vo.author = dto.author;
            vo.coverUrl = dto.coverUrl;
            // When no letter-free cover is sent, the regular cover is used in its place.
            if (!StringUtil.isEmpty(dto.coverNoLetter)) {
                vo.coverNoLetter = dto.coverNoLetter;
            } else {
                vo.coverNoLetter = dto.coverUrl;
            }
            vo.extFlag = dto.extFlag;
            return vo;
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        return null;
    }

    /**
     * Returns null, not an empty list, for null or empty input; items that convert to null are
     * skipped, so the result can be shorter than the input or even empty.
     */
    public final static List<SearchResultChildItemVo> toSearchResultChildItemVoList(List<SearchResultChildItemDto> list, int type, int sourceType, long collectId, int isSubscribe) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<SearchResultChildItemVo> listVo = new ArrayList<>();
        for (SearchResultChildItemDto dto : list) {
            SearchResultChildItemVo vo = toSearchResultChildItemVo(dto, type, sourceType, collectId, isSubscribe);
            if (vo != null) {
                listVo.add(vo);
            }
        }
        return listVo;
    }

    /**
     * Builds a top-level result and its children; any exception is logged and null is returned.
     */
    public final static SearchResultItemVo toSearchResultItemVo(SearchResultItemDto dto) {
        if (dto == null) {
            return null;
        }
        try {
            SearchResultItemVo vo = new SearchResultItemVo();
            vo.type = dto.type;
            vo.sourceType = dto.sourceType;
            vo.sourceId = dto.sourceId;
            vo.name = dto.name;
            vo.nameSpannable = highLightText(dto.name, "<em>", "</em>",
                    KaDaApplication.getInstance().getResources().getColor(R.color.search_result_high_light));
            vo.minAge = dto.minAge;
            vo.maxAge = dto.maxAge;
            vo.author = dto.author;
            vo.coverUrl = dto.coverUrl;
            // Only type 2 items get one of the extra covers: sourceType 1 fills coverNoLetter and
            // any other sourceType fills smallAppSquare, each falling back to coverUrl; other
            // types leave both null.
            if (vo.type == 2) {
                if (vo.sourceType == 1) {
                    if (!StringUtil.isEmpty(dto.coverNoLetter)) {
                        vo.coverNoLetter = dto.coverNoLetter;
                    } else {
                        vo.coverNoLetter = dto.coverUrl;
                    }
                } else {
                    if (!StringUtil.isEmpty(dto.smallAppSquare)) {
                        vo.smallAppSquare = dto.smallAppSquare;
                    } else {
                        vo.smallAppSquare = dto.coverUrl;
                    }
                }

            }
            vo.extFlag = dto.extFlag;
            vo.recommend = dto.recommend;
            vo.recommendSpannable = highLightText(dto.recommend, "<em>", "</em>",
                    KaDaApplication.getInstance().getResources().getColor(R.color.search_result_high_light));
            vo.sourceCount = dto.sourceCount;
            vo.isSubscribe = dto.isSubscribe;
            // Children take the parent's type, source type and subscription flag, and the parent's
            // sourceId becomes each child's collectId.
            vo.childItems = toSearchResultChildItemVoList(dto.osSingleInfoSearchVOList, dto.type, dto.sourceType, dto.sourceId, dto.isSubscribe);
            return vo;
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        return null;
    }

    /**
     * Same null-for-empty and skip-null rules as the child list converter.
     */
    public final static List<SearchResultItemVo> toSearchResultItemVoList(List<SearchResultItemDto> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<SearchResultItemVo> listVo = new ArrayList<>();
        for (SearchResultItemDto dto : list) {
            SearchResultItemVo vo = toSearchResultItemVo(dto);
            if (vo != null) {
                listVo.add(vo);
            }
        }
        return listVo;
    }

    /**
     * Strips each startString…endString pair from text and colors the characters between them.
     * Returns null for empty text, and returns the text unchanged with its tags kept when either
     * tag is empty or the trimmed text is no longer than both tags together.
     */
    public static Spannable highLightText(String text, String startString, String endString, int color) {
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        if (StringUtil.isEmpty(startString) || StringUtil.isEmpty(endString)) {
            return new SpannableString(text);
        }
        int startLength = startString.length();
        int endLength = endString.length();
        int totalLength = startLength + endLength;
        if (text.trim().length() <= totalLength) {
            return new SpannableString(text);
        }
        // Tags are deleted from this copy while positions are still found in the original text, so
        // each found position must be shifted left by the tag characters already removed.
        StringBuffer textStringBuffer = new StringBuffer(text);
        Map<Integer, Integer> indexMap = new HashMap<>();
        Map<Integer, Integer> endIndexMap = new HashMap<>();
        int textLength = text.length();
        int index = 0;
        int endIndex = 0;
        int skipCount = 0;
        // With "<em>" and "</em>" on "a<em>b</em>c" (length 12), the start tag at 1 is deleted at
        // 1, and the end tag at 6 maps to 6 − 9·1 + 5 = 2 and is deleted, leaving "abc" with a
        // span from 1 to 2 over "b". After a miss the search moves on one character at a time
        // until it reaches textLength − 1.
        for (int searchStart = 0; searchStart != textLength - 1; searchStart = index + 1) {
            index = text.indexOf(startString, searchStart);
            if (index != -1) {
                // 删除开始标记，位置需扣除之前已删除的标记长度
                int startIndexFinal = index - totalLength * skipCount;
                textStringBuffer.delete(startIndexFinal, startIndexFinal + startLength);

                endIndex = text.indexOf(endString, index);
                // If no end tag follows, the start tag is still removed, but skipCount is not
                // raised and no span is recorded.
                if (endIndex != -1) {
                    skipCount++;
                    // endIndex minus this pair's start tag and all earlier full pairs gives where
                    // the end tag now begins, which is also the exclusive end of the colored run.
                    int endIndexFinal = endIndex - totalLength * skipCount + endLength;
                    textStringBuffer.delete(endIndexFinal, endIndexFinal + endLength);
                    indexMap.put(index, endIndex);
                    // Keyed by positions in the stripped text, which the spans below use.
                    endIndexMap.put(startIndexFinal, endIndexFinal);
                    index = endIndex;
                }
            } else {
                index = searchStart;
            }
        }
        SpannableString spannableString = new SpannableString(textStringBuffer);
        for (Map.Entry<Integer, Integer> entry : endIndexMap.entrySet()) {
            Integer start = entry.getKey();
            Integer end = entry.getValue();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end takes the color, but
            // text inserted at its start does not.
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

}
