package com.caldevio.kada.main.ui.viewholder;

import android.content.Context;

/**
 * Base of the rows built with initView and filled with loadData: the same holder as the older
 * lists' BaseViewHolder, in the package of these rows.
 */
public abstract class BaseViewHolder extends com.caldevio.kada.ui.viewholder.BaseViewHolder {

    public BaseViewHolder(Context context) {
        super(context);
    }
}
