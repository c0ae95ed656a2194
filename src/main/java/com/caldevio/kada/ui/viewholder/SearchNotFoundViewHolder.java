/*
 * Inflates the no-result layout and sets its text view to a fixed message. The row takes no data,
 * so both loadData methods keep the base class's behaviour.
 */
package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldevio.kada.R;

/**
 * The row a search without results shows.
 */
public class SearchNotFoundViewHolder extends BaseViewHolder {

    public SearchNotFoundViewHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.search_not_found_layout, null);
        ((TextView) getChildView(view, R.id.text_not_found)).setText("没有找到相关的图书");
        return view;
    }
}
