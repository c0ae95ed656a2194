package com.caldevio.kada.ui.viewholder;

import android.content.Context;

/**
 * The band closing a list, below its last row.
 */
public class Seq2ViewHolder extends SepViewHolder {

    public Seq2ViewHolder(Context context) {
        super(context, 20);
    }
}
