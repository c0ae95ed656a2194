package com.caldevio.kada.main.ui.bookshelf;

import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.vo.BookStoryModelListVO;

import java.util.List;

/**
 * A shelf row of stories or story collections, reporting to the callback set on its row like
 * the book rows of BookShelfAdapter.
 */
public class StoryShelfAdapter extends StoryListViewHolder {

    /**
     * A row of the downloaded stories.
     */
    public static class StoryRowVO extends BookStoryModelListVO {
        public StoryRowVO(boolean isEdit, List<BaseModel> list, int viewType) {
            super(isEdit, list, viewType);
        }
    }

    /**
     * A row of the favourite stories.
     */
    public static class Row extends BookStoryModelListVO {
        public Row(boolean isEdit, List<BaseModel> list, int viewType) {
            super(isEdit, list, viewType);
        }
    }

    @Override
    public void bindData(int position, BookStoryModelListVO data) {
        callback = BookShelfAdapter.rowListener(data.getCallback(), ACTION_STORY_CLICK, ACTION_STORY_DELETE);
        super.bindData(position, data);
    }
}
