package com.caldevio.kada.ui.viewholder;

import android.content.Context;

/**
 * The title over the books read lately.
 */
public class HistoryTitleViewHolder extends TitleRowViewHolder {

    public HistoryTitleViewHolder(Context context) {
        super(context, "最近阅读");
    }
}
