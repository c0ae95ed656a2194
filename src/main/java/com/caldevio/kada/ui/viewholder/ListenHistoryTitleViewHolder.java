package com.caldevio.kada.ui.viewholder;

import android.content.Context;

/**
 * The title over the stories heard lately.
 */
public class ListenHistoryTitleViewHolder extends TitleRowViewHolder {

    public ListenHistoryTitleViewHolder(Context context) {
        super(context, "最近收听");
    }
}
