package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldevio.kada.R;

/**
 * A section title row of the older lists: the title bar layout with a fixed title and no "more"
 * button; a subclass may set the row's background colour.
 */
public class TitleRowViewHolder extends BaseViewHolder {
    private final String title;
    protected View view;
    protected TextView titleView;

    public TitleRowViewHolder(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    public View initView() {
        view = View.inflate(mContext, R.layout.cate_book_title_bar_layout, null);
        titleView = (TextView) getChildView(view, R.id.title);
        titleView.setText(title);
        getChildView(view, R.id.more).setVisibility(View.GONE);
        return view;
    }

    public void setBackground(int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }
}
