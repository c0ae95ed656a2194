/*
 * Shows up to three bookshelf items, books or book collections, in one row of a fixed container.
 * createView sizes each child slot to a third of the screen width minus margins. bindData fills
 * the first slots and blanks the rest. Taps on a slot come back through onChildViewClick, which
 * turns them into book-click or delete events for the callback. The bound model rides on view tags
 * so the shared listener can find it.
 */
package com.caldevio.kada.main.ui.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.BookShelfItemView;
import com.caldevio.kada.main.vo.BookStoryModelListVO;

import java.util.List;

public class BookShelfBookListViewHolder extends DataViewHolder<BookStoryModelListVO> implements OnChildViewClickListener {


    @BindView(R.id.container)
    LinearLayout container;


    //书籍点击
    public static final int ACTION_BOOK_CLICK = 601;
    //书籍删除
    public static final int ACTION_BOOK_DELETE = 602;

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_bookshelf_book_list;
    }

    @Override
    public View createView(ViewGroup parent) {
        // E.g. a 1080px screen with dpToPx(108)=324 gives (1080-324)/3 = 252px per slot.
        int iChildWidth = (DensityUtils.screenWidth - DensityUtils.dpToPx(108)) / 3;
        for (int i = 0; i < container.getChildCount(); i++) {
            BookShelfItemView bookShelfItemView = (BookShelfItemView) container.getChildAt(i);
            bookShelfItemView.getBookItemView().setViewSize(iChildWidth);
        }
        return super.createView(parent);
    }

    @Override
    public void bindData(int position, BookStoryModelListVO data) {
        final List<BaseModel> items = data.getItemList();
        if (items != null && items.size() > 0) {
            container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.setVisibility(View.VISIBLE);
            int itemCount = 0;
            // The container needs at least three children, because the blanking loop below touches
            // indices up to 2.
            if (items.size() > 3) {
                itemCount = 3;
            } else {
                itemCount = items.size();
            }
            for (int i = 0; i < itemCount; i++) {
                BaseModel model = items.get(i);
                BookShelfItemView bookShelfItemView = (BookShelfItemView) container.getChildAt(i);
                bookShelfItemView.setVisibility(View.VISIBLE);
                // The model goes on both the book view and the delete view under different keys,
                // so onChildViewClick finds it whichever one was tapped.
                bookShelfItemView.getBookItemView().setTag(R.id.container, model);
                bookShelfItemView.getDeleteView().setTag(R.id.book_shelf_list_view_holder, model);
                bookShelfItemView.setOnChildViewClickListener(this);
                // A model of any other type keeps the slot visible with its previous contents.
                if (items.get(i) != null && items.get(i) instanceof BookInfo) {
                    bookShelfItemView.bindModel((BookInfo) items.get(i), data.isEdit);
                }else if (items.get(i) != null && items.get(i) instanceof BookCollectionInfo) {
                    bookShelfItemView.bindModel((BookCollectionInfo) items.get(i), data.isEdit);
                }
            }
            // Unused slots become INVISIBLE rather than GONE, so the visible ones keep their
            // positions.
            for (int i = itemCount; i < 3; i++) {
                View view = container.getChildAt(i);
                view.setVisibility(View.INVISIBLE);
                view.setTag(R.id.view_holder_item, null);
            }
        } else {
            // An empty or null list keeps a 120dp blank row instead of collapsing it.
            container.getLayoutParams().height = DensityUtils.dpToPx(120);
            container.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onChildViewClick(View v, int action, Object item) {
        //item click
        BaseModel model = (BaseModel) v.getTag(R.id.container);
        // The item argument is not used; the model comes from whichever of the two tags the tapped
        // view carries.
        if (model == null) {
            model = (BaseModel) v.getTag(R.id.book_shelf_list_view_holder);
        }
        if (model != null && callback != null) {
            // Action 100 maps to ACTION_BOOK_CLICK and 101 to ACTION_BOOK_DELETE; any other value
            // is dropped.
            if (action == 100) {
                callback.onItemEvent(ACTION_BOOK_CLICK, model);
            } else if (action == 101) {
                callback.onItemEvent(ACTION_BOOK_DELETE, model);
            }
        }
    }
}
