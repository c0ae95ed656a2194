package com.caldevio.kada.ui.viewholder;

import android.content.Context;

/**
 * The band between the story sections.
 */
public class SeqStoryViewHolder extends SepViewHolder {

    public SeqStoryViewHolder(Context context) {
        super(context, 14);
    }
}
