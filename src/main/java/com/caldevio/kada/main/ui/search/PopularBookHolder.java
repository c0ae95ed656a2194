/*
 * Fills a search-result row from a PopularBookModel, showing cover and name only. These books are
 * never downloaded from the row, so the download button stays hidden, and a tap opens playback
 * directly rather than going through the row's callback.
 */
package com.caldevio.kada.main.ui.search;

import com.caldevio.kada.download.DownloadItemType;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.PopularBookModel;
import com.caldevio.kada.main.playback.PlaybackActivity;

/**
 * A popular book, shown when the search found nothing; a tap opens the book.
 */
public class PopularBookHolder extends SearchResultItemHolder {

    @Override
    void show(BaseModel model) {
        if (model instanceof PopularBookModel) {
            PopularBookModel book = (PopularBookModel) model;
            // A null author and a max age of 0 make showItem clear the author and age texts.
            showItem(book.getCoverUrl(), book.getName(), null, 0, 0);
        }
    }

    @Override
    long itemId(BaseModel model) {
        // Any other model yields id 0, which only affects the row's tag and the finished-download
        // check.
        return model instanceof PopularBookModel ? ((PopularBookModel) model).getBookId() : 0;
    }

    @Override
    int downloadType(BaseModel model) {
        return DownloadItemType.BOOK;
    }

    @Override
    boolean canDownload(BaseModel model) {
        // False keeps refreshDownloadState from ever showing the download button.
        return false;
    }

    @Override
    boolean startDownload(BaseModel model) {
        return false;
    }

    @Override
    void onRowClick(SearchResultFragment.SearchItem item) {
        if (item.getModel() instanceof PopularBookModel) {
            PopularBookModel book = (PopularBookModel) item.getModel();
            // Opens the player from the row view's own context with the book's id and version.
            PlaybackActivity.start(rootView.getContext(), book.getBookId(), book.getVersion(), 0L);
        }
    }
}
