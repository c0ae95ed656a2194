package com.caldevio.kada.main.ui.search;

import com.caldevio.kada.download.DownloadItemType;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionSearchInfo;

/**
 * A story (category 1) or story collection (category 2) found; a tap hands it to the row's
 * callback. Stories are downloaded from their player, so the row only shows how far a download
 * has come.
 */
public class SearchStoryHolder extends SearchResultItemHolder {

    @Override
    void show(BaseModel model) {
        if (model instanceof StoryCollectionSearchInfo) {
            StoryCollectionSearchInfo info = (StoryCollectionSearchInfo) model;
            showItem(info.getCoverUrl(), info.getName(), info.getAuthor(), info.getMinAge(), info.getMaxAge());
        }
    }

    @Override
    long itemId(BaseModel model) {
        return model instanceof StoryCollectionSearchInfo ? ((StoryCollectionSearchInfo) model).getSourceId() : 0;
    }

    @Override
    int downloadType(BaseModel model) {
        return model instanceof StoryCollectionSearchInfo && ((StoryCollectionSearchInfo) model).getCategory() == 2
                ? DownloadItemType.STORY_COLLECTION : DownloadItemType.STORY;
    }

    @Override
    boolean canDownload(BaseModel model) {
        return false;
    }

    @Override
    boolean startDownload(BaseModel model) {
        return false;
    }

    @Override
    void onRowClick(SearchResultFragment.SearchItem item) {
        if (item.getCallback() != null) {
            item.getCallback().onItemClick(item.getModel());
        }
    }
}
