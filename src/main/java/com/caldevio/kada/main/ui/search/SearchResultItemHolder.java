/*
 * Base of the search-result rows: it wires the inflated layout, adds a progress ring and a
 * download button in code, and leaves to subclasses how a model is drawn, identified, downloaded
 * and opened. showData records the SearchItem, gives it this view and holder, tags the view
 * "itemId_type", draws it and then sets the download state. refreshDownloadState reads the item's
 * task and DownloadManager's finished lists and can be called again whenever download events
 * arrive. Both click listeners act on the item last passed to showData.
 */
package com.caldevio.kada.main.ui.search;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.download.DownloadItemType;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.download.DownloadStatus;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.views.RoundProgressBar;
import com.caldevio.kada.main.views.ScaleDraweeView;

/**
 * A row of the search results: the cover, name, author and ages of what was found, and its
 * download state (a progress ring while it downloads, a download button while it can be
 * downloaded). The row gives its SearchItem its view and holder, through which the screen shows
 * download events; the view is tagged "itemId_type" of the item it shows.
 */
abstract class SearchResultItemHolder extends BaseViewHolder<SearchResultFragment.SearchItem> {

    ScaleDraweeView cover;
    TextView nameText;
    TextView authorText;
    TextView ageText;
    RoundProgressBar progressBar;
    TextView downloadButton;
    /**
     * The SearchItem last bound; null before the first showData or after a null bind, and both
     * listeners then do nothing.
     */
    SearchResultFragment.SearchItem item;

    /**
     * rootView is read at once, so the base holder must already have inflated the layout from
     * getLayoutId().
     */
    SearchResultItemHolder() {
        cover = (ScaleDraweeView) rootView.findViewById(R.id.cover);
        nameText = (TextView) rootView.findViewById(R.id.text_book_name);
        authorText = (TextView) rootView.findViewById(R.id.text_author);
        ageText = (TextView) rootView.findViewById(R.id.text_age);

        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.container);
        int size = DensityUtils.dpToPx(32.0F);
        progressBar = new RoundProgressBar(rootView.getContext());
        progressBar.setId(R.id.progress);
        progressBar.setVisibility(View.INVISIBLE);
        // The ring and the button share the container's right edge and overlap;
        // refreshDownloadState shows at most one of them.
        container.addView(progressBar, new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        downloadButton = new TextView(rootView.getContext());
        downloadButton.setId(R.id.download);
        downloadButton.setText("下载");
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setBackgroundColor(Color.rgb(0x3c, 0xa0, 0xe6));
        int padding = DensityUtils.dpToPx(6.0F);
        downloadButton.setPadding(padding * 2, padding, padding * 2, padding);
        // Hidden until refreshDownloadState decides the item can be downloaded.
        downloadButton.setVisibility(View.GONE);
        container.addView(downloadButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        downloadButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Only when the subclass really started a download are the button hidden and an
                // empty ring shown, before any progress event arrives.
                if (item != null && startDownload(item.getModel())) {
                    downloadButton.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        rootView.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (item != null) {
                    onRowClick(item);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_story_result;
    }

    @Override
    public void showData(int position, SearchResultFragment.SearchItem itemData) {
        item = itemData;
        if (itemData == null) {
            return;
        }
        itemData.setView(rootView);
        itemData.setPresenter(this);
        // The tag lets the screen find a row by item, e.g. a book with id 42 gets "42_" followed
        // by DownloadItemType.BOOK's value.
        rootView.setTag(itemId(itemData.getModel()) + "_" + downloadType(itemData.getModel()));
        show(itemData.getModel());
        // Runs after show so the download state reflects the item just bound, not the recycled
        // row's previous one.
        refreshDownloadState();
    }

    void showItem(String coverUrl, String name, String author, int minAge, int maxAge) {
        // The cover is requested at 100dp by 100dp.
        ImageLoader.loadImage(coverUrl, cover, DensityUtils.dip2px(100.0F), DensityUtils.dip2px(100.0F));
        nameText.setText(name == null ? "" : name);
        authorText.setText(author == null ? "" : author);
        // An age range shows only when maxAge is not 0, e.g. 3 and 6 give "适读年龄：3-6岁"; passing 0
        // clears the text, which is how subclasses without ages blank it.
        ageText.setText(maxAge != 0 ? "适读年龄：" + minAge + "-" + maxAge + "岁" : "");
    }

    /**
     * Shows the progress ring while the row's item downloads and the download button while it can
     * be downloaded and is not yet.
     */
    public void refreshDownloadState() {
        if (item == null) {
            return;
        }
        DownloadTask task = item.getTask();
        // Only WAITING and DOWNLOADING count as downloading; a task in any other status, or no
        // task, does not.
        boolean downloading = task != null
                && (task.getStatus() == DownloadStatus.WAITING || task.getStatus() == DownloadStatus.DOWNLOADING);
        boolean finished = isDownloaded(item.getModel());
        if (downloading && !finished) {
            // The int cast drops any fraction the task's progress carries.
            progressBar.setProgress((int) task.getProgress());
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
        // For example, a book with no task and not yet finished shows the button; a finished one
        // shows neither ring nor button.
        downloadButton.setVisibility(!downloading && !finished && canDownload(item.getModel()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks DownloadManager's finished check by the item's download type; a type outside the four
     * known ones counts as not downloaded.
     */
    boolean isDownloaded(BaseModel model) {
        long itemId = itemId(model);
        switch (downloadType(model)) {
            case DownloadItemType.BOOK:
                return DownloadManager.getInstance().isBookDownloadFinished(itemId);
            case DownloadItemType.BOOK_COLLECTION:
                return DownloadManager.getInstance().isBookCollectDownloadFinished(itemId);
            case DownloadItemType.STORY:
                return DownloadManager.getInstance().isStoryDownloadFinished(itemId);
            case DownloadItemType.STORY_COLLECTION:
                return DownloadManager.getInstance().isStoryCollectDownloadFinished(itemId);
            default:
                return false;
        }
    }

    /** Shows what the row's model found. */
    abstract void show(BaseModel model);

    /** The id the download list knows the model's item by. */
    abstract long itemId(BaseModel model);

    /** The DownloadItemType of the model's item. */
    abstract int downloadType(BaseModel model);

    /**
     * Whether the row may offer its download button for this model.
     */
    abstract boolean canDownload(BaseModel model);

    /** Starts the download of the model's item; false when it cannot be downloaded here. */
    abstract boolean startDownload(BaseModel model);

    /**
     * Called only with a non-null item, from the row's click listener.
     */
    abstract void onRowClick(SearchResultFragment.SearchItem item);
}
