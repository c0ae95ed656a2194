/*
 * Shows one book collection as a vertical row with the cover cell, the name and one description
 * line, filled by update from a BookCollectionInfo. A tap sends the collection last bound to
 * onChildViewClick with ACTION_CLICK. update therefore has to run before a tap can carry data.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.ui.book.BookItemView;
import com.caldevio.kada.main.views.base.BaseDataLinearLayout;

/**
 * A book collection in a row of the home page: its cover, name and recommendation. A tap
 * reports the collection to the child view click listener.
 */
public class BookCollectionInfoView extends BaseDataLinearLayout<BookCollectionInfo> {

    public static final int ACTION_CLICK = 99;

    @BindView(R.id.bookItemView)
    BookItemView bookItemView;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.descriptionTextView)
    TextView descriptionTextView;

    /**
     * This is the collection from the last non-null update, and the click listener sends it. It
     * stays null until the first such update.
     */
    private BookCollectionInfo info;

    public BookCollectionInfoView(Context context) {
        super(context);
    }

    public BookCollectionInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_book_collection_info;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        // Stacks the bound children of the row vertically.
        setOrientation(VERTICAL);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                onChildViewClick(v, ACTION_CLICK, info);
            }
        });
    }

    @Override
    public void update(BookCollectionInfo data) {
        // A null update is ignored, so the previous collection and its texts stay on screen.
        if (data == null) {
            return;
        }
        info = data;
        bookItemView.update(data);
        titleTextView.setText(data.getName());
        // The recommendation takes precedence over the description. For example, recommend "" with
        // description "Fun" shows "Fun".
        String description = TextUtils.isEmpty(data.getRecommend()) ? data.getDescription() : data.getRecommend();
        descriptionTextView.setText(description);
        // Collapses the line when both texts are empty or null, so it takes no space.
        descriptionTextView.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }
}
