package com.caldevio.kada.ui.viewholder;

import android.content.Context;

/**
 * The band between the rows of book lists.
 */
public class SeqInBooKViewHolder extends SepViewHolder {

    public SeqInBooKViewHolder(Context context) {
        super(context, 8);
    }
}
