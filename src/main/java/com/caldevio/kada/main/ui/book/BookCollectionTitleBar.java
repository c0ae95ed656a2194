/*
 * Declares the title bar of a book collection page as a frame layout whose content comes from the
 * layout id that getLayoutId returns. ButterKnife binds its share area, download button and area,
 * title text and title container by id.
 */
package com.caldevio.kada.main.ui.book;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseFrameLayout;

/**
 * The title bar of a book collection page: its name, share and download.
 */
public class BookCollectionTitleBar extends BaseFrameLayout {

    @BindView(R.id.shareLayout)
    FrameLayout shareLayout;
    @BindView(R.id.btn_download)
    ImageView btnDownload;
    @BindView(R.id.downloadLayout)
    FrameLayout downloadLayout;
    @BindView(R.id.titleView)
    TextView titleView;
    @BindView(R.id.title_container)
    RelativeLayout titleContainer;

    public BookCollectionTitleBar(Context context) {
        super(context);
    }

    public BookCollectionTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each id bound above must be found in this layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.view_book_collection_title_bar;
    }
}
