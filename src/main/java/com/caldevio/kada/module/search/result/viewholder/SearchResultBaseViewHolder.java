/*
 * Abstract base for search-result holders bound to SearchResultItemVo. It holds the event ids that
 * subclasses pass to the event processor, from 2001 to 2009. The book-collect holder sends 2002,
 * 2003 and 2004.
 */
package com.caldevio.kada.module.search.result.viewholder;

import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.module.search.model.vo.SearchResultItemVo;

public abstract class SearchResultBaseViewHolder<T> extends BaseViewHolder<SearchResultItemVo> {

    public static final int EVENT_BOOK_SINGLE_CLICKED = 2001;
    public static final int EVENT_BOOK_COLLECT_CLICKED = 2002;
    public static final int EVENT_BOOK_COLLECT_CHILD_CLICKED = 2003;
    public static final int EVENT_BOOK_MORE_CLICKED = 2004;
    public static final int EVENT_STORY_SINGLE_CLICKED = 2005;
    public static final int EVENT_STORY_COLLECT_CLICKED = 2006;
    public static final int EVENT_STORY_COLLECT_CHILD_CLICKED = 2007;
    public static final int EVENT_STORY_MORE_CLICKED = 2008;
    public static final int EVENT_RESULT_MORE_CLICKED = 2009;
}
