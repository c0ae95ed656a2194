package com.caldevio.kada.main.ui.bookshelf;

import com.caldevio.kada.R;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.main.vo.BookStoryModelListVO;

import java.util.List;

/**
 * A shelf row of up to three books or book collections, reporting to the callback set on its
 * row: a tap on an item as onItemClick, a tap on its delete mark (in edit mode) as onItemAction
 * with R.id.delete.
 */
public class BookShelfAdapter extends BookShelfBookListViewHolder {

    /**
     * A row of the downloaded books.
     */
    public static class BookRowVO extends BookStoryModelListVO {
        public BookRowVO(boolean isEdit, List<BaseModel> list, int viewType) {
            super(isEdit, list, viewType);
        }
    }

    /**
     * A row of the favourite books.
     */
    public static class Row extends BookStoryModelListVO {
        public Row(boolean isEdit, List<BaseModel> list, int viewType) {
            super(isEdit, list, viewType);
        }
    }

    @Override
    public void bindData(int position, BookStoryModelListVO data) {
        callback = rowListener(data.getCallback(), ACTION_BOOK_CLICK, ACTION_BOOK_DELETE);
        super.bindData(position, data);
    }

    /**
     * Turns the item events of a shelf row into calls of the row's ItemClickCallback.
     */
    static OnItemEventListener rowListener(final ItemClickCallback rowCallback, final int clickAction, final int deleteAction) {
        if (rowCallback == null) {
            return null;
        }
        return new OnItemEventListener() {
            @Override
            public boolean onItemEvent(int eventType, Object... extras) {
                Object item = extras.length > 0 ? extras[0] : null;
                if (eventType == clickAction) {
                    rowCallback.onItemClick(item);
                } else if (eventType == deleteAction) {
                    rowCallback.onItemAction(R.id.delete, item);
                } else {
                    return false;
                }
                return true;
            }
        };
    }
}
