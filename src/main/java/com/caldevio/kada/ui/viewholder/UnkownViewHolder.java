package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * The row of an item type the list does not know: an empty row of no height.
 */
public class UnkownViewHolder extends BaseViewHolder {

    public UnkownViewHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = new View(mContext);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        return view;
    }
}
