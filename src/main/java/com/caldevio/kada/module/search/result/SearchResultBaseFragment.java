/*
 * Holds protected integer event codes numbered 1100 to 1110 for subclasses, named for book-search,
 * story-search, data-load and more-results events. Its two lifecycle overrides only call the
 * parent fragment.
 */
package com.caldevio.kada.module.search.result;

import android.os.Bundle;

import com.caldevio.kada.module.search.SearchBaseFragment;

public class SearchResultBaseFragment extends SearchBaseFragment{

    /**
     * The codes run consecutively with no repeats, so a new code placed outside 1100–1110 keeps
     * them all distinct.
     */
    protected static final int EVENT_SEARCH_BOOK_START = 1100;

    protected static final int EVENT_SEARCH_BOOK_FINISH = 1101;

    protected static final int EVENT_SEARCH_BOOK_FAILED = 1102;


    protected static final int EVENT_SEARCH_STORY_START = 1103;

    protected static final int EVENT_SEARCH_STORY_FINISH = 1104;

    protected static final int EVENT_SEARCH_STORY_FAILED = 1105;



    protected static final int EVENT_BOOK_DATA_LOAD_FINISH = 1106;

    protected static final int EVENT_STORY_DATA_LOAD_FINISH = 1107;

    protected static final int EVENT_COMPOSITIVE_DATA_LOAD_FINISH = 1108;

    protected static final int EVENT_RESULT_BOOK_MORE_3 = 1109;

    protected static final int EVENT_RESULT_STORY_MORE_3 = 1110;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
