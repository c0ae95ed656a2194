/*
 * Bookshelf cell that shows one book and a delete button, reporting clicks on either to its parent
 * through dispatchChildViewClick. Its fields are filled by BookShelfItemView_ViewBinding from the
 * layout named in getLayoutId. doInitListener needs both fields bound already. bindModel draws the
 * book at the playback first-page image size and shows the delete button only in edit mode.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.ui.book.BookItemView;
import com.caldevio.kada.main.views.base.BaseFrameLayout;

public class BookShelfItemView extends BaseFrameLayout {

    @BindView(R.id.bookItemView)
    BookItemView bookItemView;

    @BindView(R.id.deleteView)
    ImageView deleteView;


    public BookShelfItemView(Context context) {
        super(context);
    }

    public BookShelfItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_holder_bookshelf_list_item;
    }

    @Override
    public void doInitListener() {
        // The values 100 and 101 are click codes that tell the receiver which child was tapped.
        // They are not list positions, despite the listener's field name.
        bookItemView.setOnClickListener(new ItemClickListener(100));
        deleteView.setOnClickListener(new ItemClickListener(101));
    }

    public BookItemView getBookItemView() {
        return bookItemView;
    }

    public ImageView getDeleteView() {
        return deleteView;
    }

    public void bindModel(BaseModel model, boolean isEditMode) {
        // Sizes come from dimension resources in pixels, so the cover size matches the playback
        // first-page image.
        bookItemView.bindModel(model, false, getResources().getDimensionPixelOffset(R.dimen.playback_first_page_image_width), getResources().getDimensionPixelOffset(R.dimen.playback_first_page_image_height));
        // GONE rather than INVISIBLE, so outside edit mode the button takes no layout space.
        deleteView.setVisibility(isEditMode ? VISIBLE : GONE);
    }

    /**
     * Carries a fixed click code chosen at construction and forwards it with the tapped view.
     */
    class ItemClickListener extends KaDaApplication.AnimatedViewClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onAnimatedClick(View v) {
            dispatchChildViewClick(v, position);
        }
    }
}
