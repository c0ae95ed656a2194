/*
 * Fills a search-result row from a BookListItem, whose wrapped data is either a BookInfo or a
 * BookCollectionInfo; every hook unwraps it through data() first. A single book shows author and
 * ages and can be downloaded from the row; a collection shows cover and name only and is matched
 * against finished collection downloads by its collect id. A tap passes the unwrapped data, not
 * the BookListItem, to the row's callback.
 */
package com.caldevio.kada.main.ui.search;

import com.caldevio.kada.download.DownloadItemType;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.BookListItem;

/**
 * A book or book collection found; a tap hands it to the row's callback, a single book can be
 * downloaded from the row.
 */
public class SearchBookHolder extends SearchResultItemHolder {

    /**
     * Null for any model that is not a BookListItem, so every instanceof check below fails:
     * nothing is drawn, the id is 0 and nothing can be downloaded.
     */
    static BaseModel data(BaseModel model) {
        return model instanceof BookListItem ? ((BookListItem) model).getData() : null;
    }

    @Override
    void show(BaseModel model) {
        BaseModel data = data(model);
        if (data instanceof BookInfo) {
            BookInfo book = (BookInfo) data;
            showItem(book.getCoverUrl(), book.getName(), book.getAuthor(), book.getMinAge(), book.getMaxAge());
        } else if (data instanceof BookCollectionInfo) {
            BookCollectionInfo collection = (BookCollectionInfo) data;
            showItem(collection.getCoverUrl(), collection.getName(), null, 0, 0);
        }
    }

    @Override
    long itemId(BaseModel model) {
        BaseModel data = data(model);
        if (data instanceof BookInfo) {
            return ((BookInfo) data).getBookId();
        } else if (data instanceof BookCollectionInfo) {
            return ((BookCollectionInfo) data).getCollectId();
        }
        return 0;
    }

    @Override
    int downloadType(BaseModel model) {
        // Anything that is not a collection, including a null unwrap, is treated as a single book.
        return data(model) instanceof BookCollectionInfo ? DownloadItemType.BOOK_COLLECTION : DownloadItemType.BOOK;
    }

    @Override
    boolean canDownload(BaseModel model) {
        return data(model) instanceof BookInfo;
    }

    @Override
    boolean startDownload(BaseModel model) {
        BaseModel data = data(model);
        if (data instanceof BookInfo) {
            DownloadManager.getInstance().download((BookInfo) data);
            // True makes the base holder swap the button for an empty progress ring straight away.
            return true;
        }
        return false;
    }

    @Override
    void onRowClick(SearchResultFragment.SearchItem item) {
        if (item.getCallback() != null) {
            // The callback receives the BookInfo or BookCollectionInfo itself, or null when the
            // model was not a BookListItem.
            item.getCallback().onItemClick(data(item.getModel()));
        }
    }
}
