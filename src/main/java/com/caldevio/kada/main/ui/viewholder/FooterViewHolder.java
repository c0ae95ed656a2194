package com.caldevio.kada.main.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.caldevio.kada.android.library.utils.DensityUtils;

/**
 * The empty last row of a list, which keeps the last entries clear of the tab bar below it.
 */
public class FooterViewHolder extends ItemViewHolder {

    public FooterViewHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View footer = new View(mContext);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(60.0F)));
        return footer;
    }
}
