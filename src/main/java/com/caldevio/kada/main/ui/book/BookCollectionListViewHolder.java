/*
 * Shows one row of up to three book cells in a collection list. createView gives the three
 * BookItemView cells equal widths taken from the screen width. bindData then fills the container
 * child at the same index as each BookListItem whose data is a BookInfo. Each bound cell keeps its
 * BookInfo as a tag keyed by R.id.container, and the shared click listener reads that tag to
 * report BOOK_CLICK_TYPE with the book to callback.
 */
package com.caldevio.kada.main.ui.book;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelListVO;

/**
 * Title:故事专辑listViewHolder
 */
public class BookCollectionListViewHolder extends DataViewHolder<BaseModelListVO>{

    /**
     * Event type sent to callback.onItemEvent together with the clicked BookInfo.
     */
    public static final int BOOK_CLICK_TYPE = 100;

    @BindView(R.id.book_one)
    BookItemView bookOne;
    @BindView(R.id.book_two)
    BookItemView bookTwo;
    @BindView(R.id.book_three)
    BookItemView bookThree;

    @BindView(R.id.container)
    LinearLayout container;
    private int itemSize;
    private int itemSpacing ;
    @Override
    protected int getLayoutId() {
        return R.layout.book_item_single;
    }

    @Override
    public View createView(ViewGroup parent) {
        ViewGroup.LayoutParams paramsSingle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(paramsSingle);

        // three items per row, minus the outer margins and the spacing around each item
        itemSize = ( DensityUtils.screenWidth-DensityUtils.dp2px( 7)*2 - DensityUtils.dp2px(  2)*6)/3 ;
        // For example, if dp2px(7) is 21 and dp2px(2) is 6 on a 1080 px screen, each cell gets
        // (1080 - 42 - 36) / 3 = 334 px, and integer division drops any remainder.
        bookOne.setViewSize( itemSize);
        bookTwo.setViewSize(itemSize);
        bookThree.setViewSize( itemSize);

        return contentView;
    }

    @Override
    public void bindData(int i, BaseModelListVO vo) {
        if(vo != null &&  vo.getItemList() !=null && vo.getItemList().size() >0){
            for(int j = 0;j<vo.getItemList().size();j++){
                if(vo.getItemList().get(j) instanceof BookListItem){
                    // Visibility follows the list size: one item shows only the first cell, two
                    // show the first two, and three or more show all. INVISIBLE keeps the hidden
                    // cells' space, so the shown cells keep their width and place.
                    if(vo.getItemList().size() == 1){
                        bookOne.setVisibility(View.VISIBLE);
                        bookTwo.setVisibility(View.INVISIBLE);
                        bookThree.setVisibility(View.INVISIBLE);
                    }else if(vo.getItemList().size() == 2){
                        bookOne.setVisibility(View.VISIBLE);
                        bookTwo.setVisibility(View.VISIBLE);
                        bookThree.setVisibility(View.INVISIBLE);
                    }else{
                        bookOne.setVisibility(View.VISIBLE);
                        bookTwo.setVisibility(View.VISIBLE);
                        bookThree.setVisibility(View.VISIBLE);
                    }
                    BookListItem item = (BookListItem) vo.getItemList().get(j);
                    if(item.getData() instanceof BookInfo){
                        // Item j goes into the container's j-th child, so the order of the cells
                        // in the layout decides which book lands where.
                        BookItemView child = (BookItemView) container.getChildAt(j);
                        child.setSubscribeStatus( item.getSubscribeStatus());
                        BookInfo info = (BookInfo)item.getData();
                        child.setTag(((BookInfo) item.getData()).getBookId() + "_3");
                        item.setItemView(child);
                        child.bindBook( info);
                        // The click listener reads back this keyed tag, not the plain string tag
                        // set above.
                        child.setTag(R.id.container, info);
                        // The cover's background, padding, layout, style and decorations are reset
                        // on every bind, so a cell bound again to another book does not keep the
                        // earlier look.
                        child.bookCover.setBackgroundDrawable(null);
                        child.resetCoverLayout();
                        child.resetCoverStyle();
                        child.resetCoverDecorations();
                        child.bookCover.setPadding(0, 0, 0, 0);
                        child.setOnClickListener(clickListener);
                    }
                }
            }
        }
    }

    private KaDaApplication.AnimatedViewClickListener clickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            // A click is dropped when no callback is set or the cell carries no BookInfo tag.
            if(callback != null){
                BookInfo book = (BookInfo)v.getTag(R.id.container);
                if(book != null){
                    callback.onItemEvent(BOOK_CLICK_TYPE, book);
                }
            }
        }
    };

}
