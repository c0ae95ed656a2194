package com.caldevio.kada.ui.viewholder;

import android.content.Context;

/**
 * The title over the search results.
 */
public class SearchTitleViewHolder extends TitleRowViewHolder {

    public SearchTitleViewHolder(Context context) {
        super(context, "搜索结果");
    }
}
