/*
 * Shows the results of one keyword search as a single list of book and story rows, and keeps each
 * row's download progress in step with the download manager. setParams stores the keyword and
 * search type. onFragmentInit then builds the adapter and header bar, starts one or both requests,
 * and registers as a download listener. Each request callback stores its own list and calls
 * refreshList, which rebuilds every row from both lists. When both lists are empty, it shows a
 * not-found row plus popular books read from a file on a background thread. The download callbacks
 * find rows through itemByTaskId, caching matches found by scanning items, and update both the
 * row's view and its DownloadTask.
 */
package com.caldevio.kada.main.ui.search;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.api.ApiClient;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.db.download.entity.DownloadRecord;
import com.caldevio.kada.download.DownloadListener2;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.download.DownloadTask2;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.event.DataChangeEvent;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.event.OrderChangedEvent;
import com.caldevio.kada.main.listen.ListenActivity;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.model.PopularBookModel;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryCollectionSearchInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.permission.PermissionHelper;
import com.caldevio.kada.main.playback.PlaybackActivity;
import com.caldevio.kada.main.ui.activity.BookCollectionActivity;
import com.caldevio.kada.main.ui.story.StoryCollectionFragment;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.FileUtils2;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.StorageUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.views.RoundProgressBar;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as a DownloadListener2, so the download manager reports task events here from
 * onFragmentInit until onDestroyView removes it.
 */
public class SearchResultFragment extends DataListFragment2 implements DownloadListener2 {
    /**
     * View type codes. initViews maps each one to its holder class, and refreshList stamps them on
     * rows with setViewType, so the two must use the same values.
     */
    static final int TYPE_HEADER = 1;
    static final int TYPE_BOOK = 100;
    static final int TYPE_STORY = 200;
    static final int TYPE_EMPTY = 300;
    static final int TYPE_POPULAR = 400;
    private DownloadTask2 currentTask;

    /**
     * Carries the search input from the caller into setParams. It implements Serializable so it
     * can be stored or passed along as a serialized argument.
     */
    public static class SearchArgs implements Serializable {
        String keyword;
        int type;

        public SearchArgs(String keyword, int type) {
            this.keyword = keyword;
            this.type = type;
        }

        public String getKeyword() {
            return keyword;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 0 书籍，1 故事，3 全部
     */
    int searchType;
    /**
     * Set only by setParams. It is read both as the search box text and as the query for both
     * requests.
     */
    String keyword;
    MultiTypeAdapter adapter;
    /**
     * Kept so onDestroyView can cancel a request that is still in flight; it is replaced on every
     * search.
     */
    ApiRequests.ApiRequest2<List<BookListItem>> bookRequest;
    ApiRequests.ApiRequest2 storyRequest;

    public SearchResultFragment() {
        super(0, "", null);
    }

    @Override
    protected void onFragmentInit(Bundle savedInstanceState) {
        // The base init runs first, because initViews uses the list view, container view and host
        // context that the base sets up.
        super.onFragmentInit(savedInstanceState);
        initViews();
        // The search starts here, so setParams must already have run; otherwise searchType stays 0
        // and keyword stays null.
        search();
        DownloadManager.getInstance().addListener(this);
    }

    View headView;

    void initViews() {
        Map<Integer, Class> presenters = new HashMap<>();
        presenters.put(TYPE_HEADER, SearchSectionHeader.class);
        presenters.put(TYPE_BOOK, SearchBookHolder.class);
        presenters.put(TYPE_STORY, SearchStoryHolder.class);
        presenters.put(TYPE_EMPTY, SearchNotFoundViewHolder.class);
        presenters.put(TYPE_POPULAR, PopularBookHolder.class);
        // Both event types re-run the whole search with the current keyword and type, which
        // rebuilds every row and its download state.
        EventBus.register(this, new EventListener() {
            public void onEvent(OrderChangedEvent event) {
                search();
            }

            public void onEvent(DataChangeEvent event) {
                search();
            }
        });
        // The adapter looks up a row's holder class by the row's view type, using the map built
        // above.
        adapter = new MultiTypeAdapter(this, presenters);
        setListAdapter(adapter);
        // The bar is inflated without a parent and added on top of the container, so the list is
        // later padded down to sit below it.
        headView = LayoutInflater.from(getHostContext()).inflate(R.layout.head_view_search_result, null);
        getContainerView().addView(headView);
        headView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Tapping the search text returns to the previous screen instead of editing here, just
        // like the back button; the field only shows the current keyword.
        EditText editText = (EditText) headView.findViewById(R.id.search_text);
        editText.setText(keyword);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Kept hidden until refreshList first runs, so the bar and the 57dp list padding appear
        // together with the first results.
        headView.setVisibility(View.GONE);
        getListView().setDividerHeight(DensityUtils.dip2px(5.0F));
    }

    /**
     * Re-runs the same search with the stored keyword and type.
     */
    @Override
    protected void reloadData() {
        search();
    }

    void search() {
        // Any value other than 0, 1 or 3 falls through without starting a request, so no list is
        // ever built.
        switch (searchType) {
            case 0:
                searchBooks();
                break;
            case 1:
                searchStories();
                break;
            case 3:
                searchBooks();
                searchStories();
                break;
        }
    }

    /**
     * Requests book results with the arguments 0 and 30. The success cast assumes the request
     * delivers a List of BookListItem; a failure goes to the shared load-error handler.
     */
    void searchBooks() {
        bookRequest = BookApi.search(keyword, 0, 30);
        bookRequest.enqueue(new ApiRequests.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                onResult((List<BookListItem>) data);
            }

            public void onResult(List<BookListItem> bookListItems) {
                // Each callback replaces only its own list before rebuilding. With type 3,
                // whichever response arrives first is rendered alone, and the second response
                // rebuilds the list with both.
                bookList = bookListItems;
                refreshList();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                onLoadError(true, errorCode, errorMessage);
            }
        });
    }

    void searchStories() {
        // The story search uses ApiClient, not BookApi, and expects a List of
        // StoryCollectionSearchInfo on success.
        storyRequest = ApiClient.search(keyword, 0, 30);
        storyRequest.enqueue(new ApiRequests.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                onResult((List<StoryCollectionSearchInfo>) data);
            }

            public void onResult(List<StoryCollectionSearchInfo> storyListItems) {
                storyList = storyListItems;
                refreshList();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                onLoadError(true, errorCode, errorMessage);
            }
        });
    }

    /**
     * Holds the latest results of each search. Null means no response yet, and null and empty are
     * treated the same in refreshList.
     */
    List<BookListItem> bookList;
    List<StoryCollectionSearchInfo> storyList;
    /**
     * Holds only the SearchItem rows that download events can match against. Header and empty rows
     * go only into the adapter list, and both lists are rebuilt on every refresh.
     */
    List<SearchItem> items = new ArrayList<>();

    void refreshList() {
        // items is cleared right away, but the adapter list is replaced only when setData runs. In
        // the empty branch that happens later, on the main thread.
        items.clear();
        List itemList = new ArrayList();
        // The not-found path is taken only when neither list has any entry. For example, an empty
        // book list and a null story list both count as empty.
        if ((bookList == null || bookList.size() == 0) && (storyList == null || storyList.size() == 0)) {
            BaseVO emptyItem = new BaseVO();
            emptyItem.setViewType(TYPE_EMPTY);
            itemList.add(emptyItem);

            // Reads the saved popular books from the path SearchFragment provides. When the read
            // returns null, it reports a load error and completes without emitting, so the success
            // consumer never runs.
            Flowable<List<PopularBookModel>> listFlowable = Flowable.create(new FlowableOnSubscribe<List<PopularBookModel>>() {
                @Override
                public void subscribe(FlowableEmitter<List<PopularBookModel>> e) throws Exception {
                    List<PopularBookModel> popularBookModels = FileUtils2.readFromFile(SearchFragment.getSearchHistoryPath(), new TypeToken<List<PopularBookModel>>(){});
                    if (popularBookModels != null) {
                        e.onNext(popularBookModels);
                    } else {
                        onLoadError(true, 0, "");
                    }
                    e.onComplete();

                }
            }, BackpressureStrategy.BUFFER);
            // The file is read on the io scheduler and the result is handled on the main thread,
            // where the adapter may be touched.
            listFlowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<PopularBookModel>>() {
                @Override
                public void accept(List<PopularBookModel> popularBookModels) throws Exception {
                    // The results may have arrived while the file was being read, for example the
                    // second of two type-3 requests. Returning here stops the stale not-found list
                    // from overwriting real results.
                    if ((bookList != null && bookList.size() > 0) || (storyList != null && storyList.size() > 0)) {
                        return;
                    }
                    if (popularBookModels != null && popularBookModels.size() > 0) {
                        List<Long> taskIds = new ArrayList<>();
                        for (PopularBookModel popularBookModel : popularBookModels) {
                            taskIds.add((long)popularBookModel.getBookId());
                        }
                        // One batch query fetches all download records for the popular book ids,
                        // and they are indexed by item id so each row gets its saved task in a
                        // single lookup.
                        List<DownloadRecord> records = DownloadManager.getInstance().queryBookRecords(taskIds);
                        Map<Long, DownloadRecord> recordByBookId = new HashMap<>();
                        for (DownloadRecord record : records) {
                            recordByBookId.put(record.getItemId(), record);
                        }

                        for (int i = 0; i < popularBookModels.size(); i++) {
                            SearchItem searchItem = new SearchItem();
                            searchItem.setViewType(TYPE_POPULAR);
                            searchItem.setModel(popularBookModels.get(i));
                            DownloadRecord downloadRecord = recordByBookId.get((long)popularBookModels.get(i).getBookId());
                            if (downloadRecord != null) {
                                // A row whose book already has a download record starts with a
                                // task rebuilt from that record, so its state shows without
                                // waiting for a download event.
                                searchItem.setTask(DownloadTask.fromRecord(downloadRecord));
                            }
                            itemList.add(searchItem);
                            items.add(searchItem);
                        }
                    }
                    setData(itemList);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // If the file read fails, only the not-found row is shown, again unless real
                    // results have arrived in the meantime.
                    if ((bookList != null && bookList.size() > 0) || (storyList != null && storyList.size() > 0)) {
                        return;
                    }
                    setData(itemList);
                }
            });
        } else {
            if (bookList != null && bookList.size() > 0) {
                // A section header goes before the book rows only when books were found. The 1
                // here and the 2 for stories are passed to the header item as they are.
                SearchSectionHeader.SectionHeaderItem headerItem = new SearchSectionHeader.SectionHeaderItem(1);
                headerItem.setViewType(TYPE_HEADER);
                itemList.add(headerItem);

                // Book rows can hold either kind of model. Plain books contribute bookId and
                // collections contribute collectId, and both kinds of id go into the same
                // book-record query.
                List<Long> taskIds = new ArrayList<>();
                for(int i = 0; i < bookList.size(); i++) {
                    BookListItem bookListModel = bookList.get(i);
                    BaseModel baseModel = bookListModel.getData();
                    if(baseModel instanceof BookInfo) {
                        taskIds.add((long)((BookInfo)baseModel).getBookId());
                    } else if(baseModel instanceof BookCollectionInfo) {
                        taskIds.add((long)((BookCollectionInfo)baseModel).getCollectId());
                    }
                }

                List<DownloadRecord> records = DownloadManager.getInstance().queryBookRecords(taskIds);
                Map<Long, DownloadRecord> recordByBookId = new HashMap<>();
                for (DownloadRecord record : records) {
                    recordByBookId.put(record.getItemId(), record);
                }

                for (int i = 0; i < bookList.size(); i++) {
                    BaseModel model = bookList.get(i).getData();
                    SearchItem searchItem = new SearchItem();
                    // The model stored is the BookListItem wrapper, not its data. bindTaskToItem
                    // and onTaskProgress unwrap it with getData to compare ids.
                    searchItem.setModel(bookList.get(i));
                    searchItem.setViewType(TYPE_BOOK);
                    searchItem.setFragment(this);
                    searchItem.setCallback(bookClickListener);
                    DownloadRecord downloadRecord = null;
                    if(model instanceof BookInfo) {
                        // For example, a BookInfo with bookId 7 picks up the record whose itemId
                        // is 7; any other model type gets no record.
                        downloadRecord = recordByBookId.get((long)((BookInfo)model).getBookId());
                    } else if(model instanceof BookCollectionInfo) {
                        downloadRecord = recordByBookId.get((long)((BookCollectionInfo)model).getCollectId());
                    }

                    if (downloadRecord != null) {
                        searchItem.setTask(DownloadTask.fromRecord(downloadRecord));
                    }
                    itemList.add(searchItem);
                    items.add(searchItem);
                }
            }


            if (storyList != null && storyList.size() > 0) {
                SearchSectionHeader.SectionHeaderItem headerItem = new SearchSectionHeader.SectionHeaderItem(2);
                headerItem.setViewType(TYPE_HEADER);
                itemList.add(headerItem);

                List<Long> taskIds = new ArrayList<>();
                for(int i = 0; i < storyList.size(); i++) {
                    StoryCollectionSearchInfo info = storyList.get(i);
                    // Records each entry's position in the result list, which the story click
                    // tracking later sends as the last field of its habit string.
                    info.setIndex(i);
                    // Only category 1 entries add their sourceId to the download-record query;
                    // category 2 entries add nothing.
                    switch (info.getCategory()) {
                        case 1:
                            taskIds.add((long)info.getSourceId());
                            break;
                        case 2:
                            break;
                    }
                }

                List<DownloadRecord> records = DownloadManager.getInstance().queryStoryRecords(taskIds);
                Map<Long, DownloadRecord> recordByBookId = new HashMap<>();
                for (DownloadRecord record : records) {
                    recordByBookId.put(record.getItemId(), record);
                }

                for (int i = 0; i < storyList.size(); i++) {
                    SearchItem searchItem = new SearchItem();
                    searchItem.setModel(storyList.get(i));
                    searchItem.setViewType(TYPE_STORY);
                    searchItem.setFragment(this);
                    searchItem.setCallback(storyClickListener);
                    // Every story row is looked up by sourceId, but the map holds only records
                    // returned for the category 1 ids queried above.
                    DownloadRecord downloadRecord = recordByBookId.get((long)storyList.get(i).getSourceId());
                    if (downloadRecord != null) {
                        searchItem.setTask(DownloadTask.fromRecord(downloadRecord));
                    }
                    itemList.add(searchItem);
                    items.add(searchItem);
                }
            }

            setData(itemList);
        }

        // Runs after either branch. It shows the header bar the first time results are handled and
        // pads the list down by 57dp so its top sits below the bar.
        if(headView != null && headView.getVisibility() == View.GONE) {
            headView.setVisibility(View.VISIBLE);
            setListPadding(0, DensityUtils.dip2px(57.0F), 0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both in-flight requests are cancelled and cleared so their callbacks do not rebuild a
        // list whose view is gone.
        if (bookRequest != null) {
            bookRequest.cancel();
            bookRequest = null;
        }
        if (storyRequest != null) {
            storyRequest.cancel();
            storyRequest = null;
        }
        // Matches the addListener in onFragmentInit; after this the download manager stops calling
        // this fragment.
        DownloadManager.getInstance().removeListener(this);
    }

    @Override
    public void setParams(Object params) {
        // A null or non-SearchArgs value is ignored, so keyword and searchType keep whatever they
        // held before.
        if (params != null && params instanceof SearchArgs) {
            SearchArgs searchArgs = (SearchArgs) params;
            keyword = searchArgs.getKeyword();
            searchType = searchArgs.getType();
        }
    }

    @Override
    public void onTasksRestored(List<DownloadTask2> tasks) {
        if(tasks != null) {
            for(DownloadTask2 task : tasks) {
                onTaskAdded(task);
            }
        }
    }

    @Override
    public void onTaskAdded(DownloadTask2 task) {
        // A task without info is skipped, because matching a row needs the info's item id and
        // type.
        if(task != null && task.getInfo() != null) {
            bindTaskToItem(task);
        }
    }

    /**
     * Finds the row for a task and marks it as downloading. It uses the cached itemByTaskId entry
     * when there is one; otherwise it scans items and caches the first row whose id equals the
     * task's item id.
     */
    private void bindTaskToItem(DownloadTask2 task) {
        SearchItem searchItem = itemByTaskId.get(task.getId());
        if(searchItem == null) {
            // Task info types 3 and 4 are matched only against book rows (BookInfo by bookId,
            // BookCollectionInfo by collectId, PopularBookModel by bookId). Types 1 and 2 are
            // matched only against category 1 story rows, by sourceId.
            if(task.getInfo().getType() == 3 || task.getInfo().getType() == 4) {
                for(int i = 0; i < items.size(); i++) {
                    SearchItem searchItem1 = items.get(i);
                    if(searchItem1.getModel() instanceof BookListItem) {
                        BookListItem model = (BookListItem)searchItem1.getModel();
                        if(model.getData() instanceof BookInfo) {
                            if(((BookInfo) model.getData()).getBookId() == task.getInfo().getItemId()) {
                                itemByTaskId.put(task.getId(), searchItem1);
                                break;
                            }
                        } else if(model.getData() instanceof BookCollectionInfo) {
                            if(((BookCollectionInfo) model.getData()).getCollectId() == task.getInfo().getItemId()) {
                                itemByTaskId.put(task.getId(), searchItem1);
                                break;
                            }
                        }
                    } else if(searchItem1.getModel() instanceof PopularBookModel) {
                        if(((PopularBookModel)searchItem1.getModel()).getBookId() == task.getInfo().getItemId()) {
                            itemByTaskId.put(task.getId(), searchItem1);
                            break;
                        }
                    }
                }
            } else if(task.getInfo().getType() == 1 || task.getInfo().getType() == 2) {
                for (int i = 0; i < items.size(); i++) {
                    SearchItem searchItem1 = items.get(i);
                    if(searchItem1.getModel() instanceof StoryCollectionSearchInfo) {
                        StoryCollectionSearchInfo model = (StoryCollectionSearchInfo)searchItem1.getModel();
                        if(model.getCategory() == 1) {
                            if(model.getSourceId() == task.getInfo().getItemId()) {
                                itemByTaskId.put(task.getId(), searchItem1);
                                break;
                            }
                        }
                    }
                }
            }
        }

        searchItem = itemByTaskId.get(task.getId());
        if (searchItem != null) {
            if(isVisible()) {
                // The tag is the item id and type joined by an underscore; for example, item 42 of
                // type 3 gives "42_3". Views are changed only while they still carry this tag, so
                // a view now showing another item is left alone.
                String cacheReadyTag = task.getInfo().getItemId() + "_" + task.getInfo().getType();
                View taskView = searchItem.getView();
                if(taskView != null && taskView.getTag() != null && TextUtils.equals(cacheReadyTag, (String)taskView.getTag())) {
                    View progressBar = taskView.findViewById(R.id.progress);
                    if(progressBar instanceof RoundProgressBar) {
                        RoundProgressBar roundProgressBar = (RoundProgressBar)progressBar;
                        roundProgressBar.setVisibility(View.VISIBLE);
                        // The progress ring is shown at 0 and the download button is hidden.
                        roundProgressBar.setProgress(0);
                    }
                    View download = taskView.findViewById(R.id.download);
                    if (download != null) {
                        download.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Status 1 is set whether or not the view was updated, so the row model stays current
            // even while the fragment is hidden. A row with no task gets a new one that holds only
            // the task id.
            DownloadTask downloadTask = searchItem.getTask();
            if(downloadTask != null) {
                downloadTask.setStatus(1);
            } else {
                downloadTask = new DownloadTask();
                downloadTask.setTaskId(task.getId());
                downloadTask.setStatus(1);
                searchItem.setTask(downloadTask);
            }
        }
    }

    @Override
    public void onTaskPaused(DownloadTask2 task) {
        if(task != null && task.getInfo() != null) {
            // Only the row's task status changes to 2; the view is not touched here.
            SearchItem searchItem = itemByTaskId.get(task.getId());
            if (searchItem != null) {
                DownloadTask downloadTask = searchItem.getTask();
                if (downloadTask != null) {
                    downloadTask.setStatus(2);
                }
            }
        }
    }

    @Override
    public void onTaskRemoved(long id) {

    }

    @Override
    public void onTaskCompleted(DownloadTask2 task) {
        if(task != null && task.getInfo() != null) {
            // The row is read from the cache only, with no scan; a task whose row was never
            // matched is ignored.
            SearchItem taskItem = itemByTaskId.get(task.getId());
            if(isVisible()) {
                if (taskItem != null) {
                    String cacheReadyTag = task.getInfo().getItemId() + "_" + task.getInfo().getType();
                    View taskView = taskItem.getView();
                    if (taskView != null && taskView.getTag() != null && TextUtils.equals(cacheReadyTag, (String)taskView.getTag())) {
                        View progressBar = taskView.findViewById(R.id.progress);
                        if (progressBar instanceof RoundProgressBar) {
                            RoundProgressBar roundProgressBar = (RoundProgressBar) progressBar;
                            roundProgressBar.setProgress(100);
                            // The ring is set to 100 and then hidden, and the download button is
                            // shown again, after which the row's holder refreshes its own download
                            // state.
                            roundProgressBar.setVisibility(View.INVISIBLE);
                        }
                        View download = taskView.findViewById(R.id.download);
                        if (download != null) {
                            download.setVisibility(View.VISIBLE);
                            // Only the two holder types that offer refreshDownloadState are
                            // called; any other presenter gets only the view changes above.
                            if (taskItem.getPresenter() instanceof SearchStoryHolder) {
                                SearchStoryHolder bookHolder = (SearchStoryHolder) taskItem.getPresenter();
                                bookHolder.refreshDownloadState();
                            } else if (taskItem.getPresenter() instanceof SearchBookHolder) {
                                SearchBookHolder bookHolder = (SearchBookHolder) taskItem.getPresenter();
                                bookHolder.refreshDownloadState();
                            }
                        }
                    }
                }
            }

            if(taskItem != null) {
                DownloadTask downloadTask = taskItem.getTask();
                if(downloadTask != null) {
                    // Status 3 and progress 100 are set on the row model even when the fragment is
                    // not visible, so a later rebind shows the finished state.
                    downloadTask.setStatus(3);
                    downloadTask.setProgress(100L);
                }
            }

            // The cache entry is dropped, so any later event for the same task id has to scan
            // items again.
            itemByTaskId.remove(task.getId());
        }
    }

    @Override
    public void onQueueChanged(int downloadingCount, int pendingCount) {

    }

    @Override
    public void onTaskProgress(DownloadTask2 task) {
        if(task != null && task.getInfo() != null) {
            try {
                // The whole update is wrapped in a catch that only prints the stack trace, so an
                // exception here does not leave this callback.
                SearchItem taskItem = itemByTaskId.get(task.getId());
                // Fast path: the fragment is visible and the row is already cached, so only the
                // view is updated. Every other case goes through the matching scan below.
                if(isVisible() && taskItem != null) {
                    String cacheReadyTag = task.getInfo().getItemId() + "_" + task.getInfo().getType();
                    View taskView = taskItem.getView();
                    if (taskView != null && taskView.getTag() != null && TextUtils.equals(cacheReadyTag, (String)taskView.getTag())) {
                        View progressBar = taskView.findViewById(R.id.progress);
                        if (progressBar instanceof RoundProgressBar) {
                            RoundProgressBar roundProgressBar = (RoundProgressBar) progressBar;
                            roundProgressBar.setProgress((int) task.getProgress());
                            roundProgressBar.setVisibility(View.VISIBLE);
                            // At exactly 100 the ring is hidden right after being shown. The
                            // download button stays hidden until onTaskCompleted shows it.
                            if (task.getProgress() == 100L) {
                                roundProgressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                        View download = taskView.findViewById(R.id.download);
                        if (download != null) {
                            download.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Same matching rules as bindTaskToItem: types 3 and 4 against book and
                    // popular rows, types 1 and 2 against story rows.
                    if(task.getInfo().getType() == 3 || task.getInfo().getType() == 4) {
                        for(int i = 0; i < items.size(); i++) {
                            SearchItem searchItem = items.get(i);
                            if(searchItem.getModel() instanceof BookListItem) {
                                BookListItem model = (BookListItem)searchItem.getModel();
                                if(model.getData() instanceof BookInfo) {
                                    if(((BookInfo)model.getData()).getBookId() == task.getInfo().getItemId()) {
                                        itemByTaskId.put(task.getId(), searchItem);
                                        break;
                                    }
                                } else if(model.getData() instanceof BookCollectionInfo) {
                                    if(((BookCollectionInfo)model.getData()).getCollectId() == task.getInfo().getItemId()) {
                                        itemByTaskId.put(task.getId(), searchItem);
                                        break;
                                    }
                                }
                            } else if(searchItem.getModel() instanceof PopularBookModel) {
                                if(((PopularBookModel)searchItem.getModel()).getBookId() == task.getInfo().getItemId()) {
                                    itemByTaskId.put(task.getId(), searchItem);
                                    break;
                                }
                            }
                        }
                    } else if(task.getInfo().getType() == 1 || task.getInfo().getType() == 2) {
                        for (int i = 0; i < items.size(); i++) {
                            SearchItem searchItem = items.get(i);
                            // This branch matches only category 1 StoryCollectionSearchInfo
                            // models, by sourceId.
                            if(searchItem.getModel() instanceof StoryCollectionSearchInfo) {
                                StoryCollectionSearchInfo model = (StoryCollectionSearchInfo)searchItem.getModel();
                                if(model.getCategory() == 1 && model.getSourceId() == task.getInfo().getItemId()) {
                                    itemByTaskId.put(task.getId(), searchItem);
                                    break;
                                }
                            }
                        }
                    }

                    // Re-reads the cache after the scan. If no row matched, taskItem stays null
                    // and the progress update below is skipped.
                    taskItem = itemByTaskId.get(task.getId());
                    if(taskItem != null) {
                        if (isVisible()) {
                            String cacheReadyTag = task.getInfo().getItemId() + "_" + task.getInfo().getType();
                            View taskView = taskItem.getView();
                            if (taskView != null && taskView.getTag() != null && TextUtils.equals(cacheReadyTag, (String) taskView.getTag())) {
                                View progressBar = taskView.findViewById(R.id.progress);
                                if (progressBar instanceof RoundProgressBar) {
                                    RoundProgressBar roundProgressBar = (RoundProgressBar) progressBar;
                                    // Unlike the fast path, this only shows the ring without
                                    // setting its value; the value reaches the row model through
                                    // setProgress below.
                                    roundProgressBar.setVisibility(View.VISIBLE);
                                }
                                View download = taskView.findViewById(R.id.download);
                                if (download != null) {
                                    download.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                        // A row first reached through a progress event is marked status 1 as well,
                        // with a new task holding the task id if it had none.
                        DownloadTask downloadTask = taskItem.getTask();
                        if (downloadTask != null) {
                            downloadTask.setStatus(1);
                        } else {
                            downloadTask = new DownloadTask();
                            downloadTask.setTaskId(task.getId());
                            downloadTask.setStatus(1);
                            taskItem.setTask(downloadTask);
                        }
                    }
                }

                // Runs for both paths, so the row model's progress follows the download even while
                // the fragment is hidden.
                if(taskItem != null) {
                    DownloadTask downloadTask = taskItem.getTask();
                    if (downloadTask != null) {
                        downloadTask.setProgress(task.getProgress());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskFailed(DownloadTask2 task, Throwable t) {
        if (task != null && task.getInfo() != null) {
            SearchItem taskItem = itemByTaskId.get(task.getId());
            // On failure the progress view is hidden and the download button shown again, so the
            // row can be tapped to retry. The view is checked only for null, not for its type.
            if (isVisible() && taskItem != null) {
                String cacheReadyTag = task.getInfo().getItemId() + "_" + task.getInfo().getType();
                View taskView = taskItem.getView();
                if (taskView != null && taskView.getTag() != null && TextUtils.equals(cacheReadyTag, (String)taskView.getTag())) {
                    View progressBar = taskView.findViewById(R.id.progress);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    View download = taskView.findViewById(R.id.download);
                    if (download != null) {
                        download.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (taskItem != null) {
                DownloadTask downloadTask = taskItem.getTask();
                if (downloadTask != null) {
                    // Status 5 is set on the row's task even when the view was not updated.
                    downloadTask.setStatus(5);
                }
            }

            // The toast appears only when the fragment is visible, the app is in the foreground
            // and the task has a non-empty name; it shows the name followed by a download-failed
            // message.
            if(isVisible()) {
                if(AppUtils.isAppOnForeground()) {
                    if (task.getInfo() != null && task.getInfo().getName() != null && task.getInfo().getName().length() > 0) {
                        ToastUtils.show(task.getInfo().getName() + "下载失败");
                    }
                }
            }
        }
    }

    /**
     * Maps download task id to row. Entries are added by the matching scans and removed only on
     * completion. The map is not cleared when items is rebuilt, so an entry can point at a row
     * from an earlier search.
     */
    Map<Long, SearchItem> itemByTaskId = new HashMap<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 3 is handled here. After a grant, 200 MB or more free storage shows a
        // ready-to-download toast, while less free space triggers a request through
        // PermissionHelper with code 4. A denial, or an empty result array, shows a no-permission
        // toast.
        if(requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(StorageUtils.getAvailableSpaceMb() >= 200L){
                    ToastUtils.showAtGravity("可以下载啦", Gravity.CENTER);
                }
                else {
                    PermissionHelper.getInstance().requestPermission(SearchResultFragment.this, 4);
                }
            } else {
                ToastUtils.showAtGravity("没有权限,无法下载", Gravity.CENTER);
            }
        }
    }

    /**
     * The row model for book, story and popular rows. It is a non-static inner class, so each row
     * holds a reference to this fragment. This fragment only reads view and presenter, which are
     * used to reach the bound view and holder of the row.
     */
    public class SearchItem extends BaseModelVO implements Serializable {
        private int state;
        /**
         * The row's download state, rebuilt from a stored record in refreshList or created by the
         * download callbacks. Its status and progress are what the callbacks update.
         */
        private DownloadTask task;
        View view;
        public BaseViewHolder presenter;
        private Fragment fragment;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public DownloadTask getTask() {
            return task;
        }

        public void setTask(DownloadTask task) {
            this.task = task;
        }



        public void setView(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        public BaseViewHolder getPresenter() {
            return presenter;
        }

        public void setPresenter(BaseViewHolder presenter) {
            this.presenter = presenter;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Opens the matching screen for a tapped book row: a BookInfo opens playback with its id, ext
     * flag and version, and a BookCollectionInfo opens the collection screen. Both log a
     * clicksearchresult habit with the id and current session. Null or any other type is ignored.
     */
    ItemClickCallback bookClickListener = new ItemClickCallback() {
        @Override
        public void onItemClick(Object data) {
            if (data != null && data instanceof BookInfo) {
                BookInfo bookInfo = (BookInfo) data;
                PlaybackActivity.start(getHostContext(), bookInfo.getBookId(), bookInfo.getExtFlag(),  bookInfo.getVersion());
                UserHabitService.getInstance().track(UserHabitService.newUserHabit(bookInfo.getBookId() + "", "clicksearchresult", SessionUtils.getSessionId()));
            } else if (data != null && data instanceof BookCollectionInfo) {
                BookCollectionInfo bookCollectionInfo = (BookCollectionInfo) data;
                BookCollectionActivity.start(getHostContext(), bookCollectionInfo.getCollectId());
                UserHabitService.getInstance().track(UserHabitService.newUserHabit(bookCollectionInfo.getCollectId() + "", "clicksearchresult", SessionUtils.getSessionId()));
            }
        }
    };

    /**
     * Opens playback or navigation for a tapped story row and logs two habits. The search habit
     * string is keyword, a 0 or 1, the id and the row index; for example, keyword "bear", a
     * category 1 entry with sourceId 12 and index 3 gives "bear,0,12,3".
     */
    ItemClickCallback storyClickListener = new ItemClickCallback() {
        @Override
        public void onItemClick(Object data) {
            if (data != null && data instanceof StoryInfo) {
                StoryInfo storyInfo = (StoryInfo) data;
                ListenActivity.start(getHostContext(), storyInfo.getStoryId());
                UserHabitService.getInstance().track(UserHabitService.newUserHabit(storyInfo.getStoryId() + "", "clicksearchresult", SessionUtils.getSessionId()));
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(keyword + ",0," + storyInfo.getStoryId() + "," + storyInfo.getIndex(), "story_search_list_click", SessionUtils.getSessionId()));
            } else if (data != null && data instanceof StoryCollectionSearchInfo) {
                StoryCollectionSearchInfo searchInfo = (StoryCollectionSearchInfo) data;
                // Category 1 entries open the listen screen directly. Any other category opens
                // StoryCollectionFragment for the sourceId and logs 1 in the second field.
                if(searchInfo.getCategory() == 1) {
                    ListenActivity.start(getHostContext(), searchInfo.getSourceId());
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(keyword + ",0," + searchInfo.getSourceId() + "," + searchInfo.getIndex(), "story_search_list_click", SessionUtils.getSessionId()));
                } else {
                    FragmentNavigator.showFragment(StoryCollectionFragment.class, searchInfo.getSourceId(), true);
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(keyword + ",1," + searchInfo.getSourceId() + "," + searchInfo.getIndex(), "story_search_list_click", SessionUtils.getSessionId()));
                }
                // The clicksearchresult habit is logged for both categories, after the
                // category-specific habit above.
                UserHabitService.getInstance().track(UserHabitService.newUserHabit(searchInfo.getSourceId() + "", "clicksearchresult", SessionUtils.getSessionId()));
            }
        }
    };

}
