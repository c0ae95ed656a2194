/*
 * Shows the user's downloaded picture books or audio stories as a shelf of rows, each holding up
 * to three items, with a separator at the top and a footer at the bottom. Items come either from a
 * DownloadListState handed to setParams or from DownloadLoadTask. That task reads download records
 * off the main thread, converts them to models and records which download belongs to each model
 * id. bindItems turns the current model list into row view objects for the MultiTypeAdapter set up
 * in addEditHeader. A delete action on a row posts a DeleteEvent, and the listener registered in
 * onCreateContent drops the model, removes its download through DownloadManager and rebinds. The
 * edit button toggles mEditMode and rebinds so rows redraw in the new mode.
 */
package com.caldevio.kada.main.ui.bookshelf;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.misc.AsyncTask;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.db.download.entity.DownloadRecord;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.download.DownloadModelConverter;
import com.caldevio.kada.main.event.DeleteEvent;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.viewholder.FooterViewHolder;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.listen.ListenActivity;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.playback.PlaybackActivity;
import com.caldevio.kada.main.ui.activity.BookCollectionActivity;
import com.caldevio.kada.main.ui.activity.StoryCollectionActivity;
import com.caldevio.kada.main.ui.dialog.ClearCacheDialog2;
import com.caldevio.kada.main.ui.story.StoryCollectionFragment;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.vo.BaseModelVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class DownloadListFragment extends DataListFragment2 {

    /**
     * Rows handed to setData on the last bindItems call: a separator view object, the shelf rows,
     * then a footer view object.
     */
    private List<BaseModel> mItems;
    /**
     * Rows are cut when they reach MAX_ROW_ITEMS - 1 models, so each row holds at most three.
     */
    final static int MAX_ROW_ITEMS = 4;
    /**
     * Models currently shown; bindItems replaces it on every call, and the delete handler removes
     * entries from it in place before rebinding.
     */
    List<BaseModel> mDownloadedModels;
    /**
     * TYPE_BOOK or TYPE_STORY when set through setParams; any other value, including the default
     * zero, makes onCreateContent use the story title and bindItems emit only the separator and
     * footer.
     */
    int mType;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_STORY = 2;
    DownloadLoadTask mLoadTask;
    MultiTypeAdapter mItemAdapter;
    boolean mEditMode = false;
    /**
     * Book id to its download record, filled by DownloadLoadTask and read by the delete handler to
     * find the download to remove.
     */
    SparseArray<DownloadRecord> mBookDownloads = new SparseArray<>();
    // keyed by story id or by collection id
    SparseArray<DownloadRecord> mStoryDownloads = new SparseArray<>();
    /**
     * Converted copies of the bound story-type models, passed to ListenActivity so it receives the
     * whole downloaded list along with the tapped story id.
     */
    List<com.caldevio.core.model.StoryInfo> mStoryInfos = new ArrayList<>();
    static final int MODE_BOOK = 1;
    static final int MODE_STORY = 2;
    static final int MODE_COLLECTION = 3;

    @Override
    public void setParams(Object object){
        if (object != null && object instanceof DownloadListState){
            DownloadListState state = (DownloadListState) object;
            mDownloadedModels = state.getItems();
            mType = state.getType();
        }
    }

    public DownloadListFragment() {
        super(0, "", null);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setHeaderBackground(R.drawable.bg_login);
        // addEditHeader creates and binds mItemAdapter, so it runs before the first bindItems call
        // below.
        addEditHeader();

        if (mType == TYPE_BOOK) {
            setTitle("已下载的绘本");
        } else {
            setTitle("已下载的听书");
        }
        // A non-empty preloaded list skips the download query; a null or empty one starts
        // DownloadLoadTask, which calls bindItems when it finishes.
        if (mDownloadedModels != null && mDownloadedModels.size() > 0) {
            bindItems(mDownloadedModels);
        } else {
            startLoading();
        }

        // The handler acts only on models present in the current list, so events for other models
        // are ignored. It looks up the download record by the model's book, story or collection
        // id. When a record is found, it removes that download before rebinding the shortened
        // list. Models of any other class are dropped from the list without a download removal.
        EventBus.register(this, new EventListener(){
            public void onEvent(DeleteEvent event) {
                if (mDownloadedModels != null && mDownloadedModels.contains(event.getModel())){
                    mDownloadedModels.remove(event.getModel());
                    DownloadRecord record = null;
                    if (event.getModel() instanceof BookInfo){
                        final BookInfo info = (BookInfo) event.getModel();
                        record = mBookDownloads.get(info.getBookId());
                    } else if (event.getModel() instanceof StoryInfo){
                        final StoryInfo info = (StoryInfo) event.getModel();
                        record = mStoryDownloads.get(info.getStoryId());
                    } else if (event.getModel() instanceof StoryCollectionInfo){
                        final StoryCollectionInfo info = (StoryCollectionInfo) event.getModel();
                        record = mStoryDownloads.get(info.getCollectId());
                    }
                    if (record != null){
                        DownloadManager.getInstance().removeDownload(record.getDownloadId());
                    }

                    bindItems(mDownloadedModels);
                }
            }
        }).subscribe();
    }

    /**
     * Builds the header controls, a clear-all icon and an edit toggle, aligned right and
     * vertically centred in the header. It then sets up the adapter that maps view types to row
     * classes.
     */
    void addEditHeader(){
        LinearLayout container = new LinearLayout(getHostActivity());
        container.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        containerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.setLayoutParams(containerLayoutParams);
        ImageView clearButton = new ImageView(getHostActivity());
        clearButton.setImageResource(R.drawable.icon_clear);
        clearButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ClearCacheDialog2 clearCacheDialog = new ClearCacheDialog2(getHostActivity(), new ClearCacheDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "user_downloaded_page_delete_all", SessionUtils.getSessionId()));
                        // Rebinding with null sets mDownloadedModels to null and renders the two
                        // placeholder rows for the current type.
                        DownloadListFragment.this.bindItems(null);
                    }
                });
                clearCacheDialog.show();
            }
        });
        LinearLayout.LayoutParams clearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clearLayoutParams.gravity = Gravity.CENTER;
        container.addView(clearButton, clearLayoutParams);
        final TextView editButton = new TextView(getHostActivity());
        editButton.setText("编辑");
        editButton.setGravity(Gravity.CENTER);
        editButton.setBackgroundResource(R.drawable.bg_edit);
        editButton.setPadding(DensityUtils.dipToPx(5), DensityUtils.dipToPx(5), DensityUtils.dipToPx(5), DensityUtils.dipToPx(5));
        editButton.setTextColor(Color.WHITE);
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dipToPx(14));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = DensityUtils.dipToPx(8);
        layoutParams.leftMargin = DensityUtils.dipToPx(8);
        container.addView(editButton, layoutParams);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditMode){
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "user_downloaded_page_complete", SessionUtils.getSessionId()));
                    editButton.setText("编辑");
                } else {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "user_downloaded_page_edit", SessionUtils.getSessionId()));
                    editButton.setText("完成");
                }
                // The flag flips after the label change, so the label names the action of the next
                // tap: 编辑 while browsing, 完成 while editing. Rebinding builds new row view objects
                // carrying the updated flag.
                mEditMode = !mEditMode;
                bindItems(mDownloadedModels);
            }
        });
        mHeaderLayout.addView(container);
        // Keys are the view types carried by the view objects: 1 and 2 for the book and story rows
        // built in bindItems, 3 for the leading separator and 4 for the trailing footer.
        Map typeWidgets = new HashMap<Integer, Class<?>>();
        typeWidgets.put(1, BookShelfAdapter.class);
        typeWidgets.put(2, StoryShelfAdapter.class);
        typeWidgets.put(3, SeparatorViewHolder.class);
        typeWidgets.put(4, FooterViewHolder.class);
        mItemAdapter = new MultiTypeAdapter(this, typeWidgets);
        bindAdapter(mItemAdapter);
    }

    /**
     * Set on every non-empty row view object. Taps open the matching player or collection screen,
     * and the delete action goes through the event bus.
     */
    ItemClickCallback mItemListener = new ItemClickCallback() {
        @Override
        public void onItemClick(Object data) {
            if (data != null) {
                if (data instanceof BookInfo) {
                    BookInfo book = (BookInfo) data;
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(book.getBookId() + "," + book.getName()
                            , "user_downloaded_page_book"
                            , SessionUtils.getSessionId()));
                    PlaybackActivity.start(getHostActivity(), book.getBookId(), book.getExtFlag(), book.getVersion());
                } else if (data instanceof BookCollectionInfo) {
                    BookCollectionInfo collection = (BookCollectionInfo) data;
                    BookCollectionActivity.start(getHostActivity(), collection.getCollectId());
                } else if (data instanceof StoryInfo) {
                    StoryInfo story = (StoryInfo) data;
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(story.getStoryId() + "," + story.getName()
                            , "user_downloaded_page_story"
                            , SessionUtils.getSessionId()));
                    ListenActivity.start(getHostActivity(), story.getStoryId(),mStoryInfos);
                } else if (data instanceof StoryCollectionInfo) {
                    StoryCollectionInfo collection = (StoryCollectionInfo) data;
                    // Collections of type 4 open as a StoryCollectionFragment through
                    // FragmentNavigator; every other type opens StoryCollectionActivity.
                    if (collection.getType() == 4) {
                        FragmentNavigator.open(StoryCollectionFragment.class, collection.getCollectId(),true);
                    } else {
                        StoryCollectionActivity.start(getHostActivity(), collection.getCollectId());
                    }
                }

            }
        }

        @Override
        public void onItemAction(int what, Object data) {
            // Only the delete action is handled, and only for BaseModel data; the removal itself
            // happens in the DeleteEvent listener registered in onCreateContent.
            if (what == R.id.delete) {
                if (data != null && data instanceof BaseModel){
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "user_downloaded_page_delete", SessionUtils.getSessionId()));
                    EventBus.post(new DeleteEvent((BaseModel) data));
                }
            }
        }
    };

    /**
     * Each call creates a new cached thread pool for the task and keeps the task in mLoadTask.
     */
    void startLoading() {
        mLoadTask = new DownloadLoadTask();
        mLoadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * For 7 models the loop emits rows of 3 at i = 2 and i = 5, and the tail check emits the last
     * row of 1, so the final list is separator, three rows, footer. A null or empty list gives two
     * placeholder rows with null contents and no callback instead.
     */
    void bindItems(List<BaseModel> data) {
        mDownloadedModels = data;
        mItems = new ArrayList<>();
        // View type 3 maps to SeparatorViewHolder, so every list starts with a separator.
        mItems.add(new BaseModelVO(null, 3));
        List<BaseModel> containerList = new ArrayList<>();
        if (mType == TYPE_BOOK) {
            if (data == null || data.size() == 0) {
                BookShelfAdapter.BookRowVO rowVO = new BookShelfAdapter.BookRowVO(mEditMode, null, 1);
                mItems.add(rowVO);
                BookShelfAdapter.BookRowVO rowVO2 = new BookShelfAdapter.BookRowVO(mEditMode, null, 1);
                mItems.add(rowVO2);
            } else {
                for (int i = 0; i < data.size(); i++) {
                    containerList.add(data.get(i));
                    if (containerList.size() >= MAX_ROW_ITEMS - 1) {
                        BookShelfAdapter.BookRowVO rowVO = new BookShelfAdapter.BookRowVO(mEditMode, containerList, 1);
                        rowVO.setCallback(mItemListener);
                        mItems.add(rowVO);
                        containerList.clear();
                    }
                }
                // Flushes the last partial row when the count is not a multiple of three.
                if (containerList.size() > 0) {
                    BookShelfAdapter.BookRowVO rowVO = new BookShelfAdapter.BookRowVO(mEditMode, containerList, 1);
                    rowVO.setCallback(mItemListener);
                    mItems.add(rowVO);
                    containerList.clear();
                }
            }
        } else if (mType == TYPE_STORY) {
            if (data == null || data.size() == 0) {
                StoryShelfAdapter.StoryRowVO rowVO = new StoryShelfAdapter.StoryRowVO(mEditMode, null, 2);
                mItems.add(rowVO);
                StoryShelfAdapter.StoryRowVO rowVO2 = new StoryShelfAdapter.StoryRowVO(mEditMode, null, 2);
                mItems.add(rowVO2);
            } else {
                // Same three-per-row grouping as books, but with view type 2 so rows render
                // through StoryShelfAdapter.
                for (int i = 0; i < data.size(); i++) {
                    containerList.add(data.get(i));
                    if (containerList.size() >= MAX_ROW_ITEMS - 1) {
                        StoryShelfAdapter.StoryRowVO rowVO = new StoryShelfAdapter.StoryRowVO(mEditMode, containerList, 2);
                        rowVO.setCallback(mItemListener);
                        mItems.add(rowVO);
                        containerList.clear();
                    }
                }
                if (containerList.size() > 0) {
                    StoryShelfAdapter.StoryRowVO rowVO = new StoryShelfAdapter.StoryRowVO(mEditMode, containerList, 2);
                    rowVO.setCallback(mItemListener);
                    mItems.add(rowVO);
                    containerList.clear();
                }

                // mStoryInfos is rebuilt only for a non-empty list, in the same order as the bound
                // models.
                if (data != null && data.size() > 0){
                    mStoryInfos.clear();
                    for (int i = 0; i < data.size(); i++) {
                        mStoryInfos.add(com.caldevio.core.model.StoryInfo.fromModel(data.get(i)));
                    }
                }
            }
        }
        // View type 4 maps to FooterViewHolder, closing the list.
        mItems.add(new BaseModelVO(null, 4));
        setData(mItems);
    }

    /**
     * Reads download records for the current mType off the main thread, converts them to models
     * and fills the fragment's id-to-record arrays. onPostExecute then binds the models on the
     * main thread. The Long result is always null and carries no data.
     */
    class DownloadLoadTask extends AsyncTask<Void, Void, Long> {

        List<DownloadRecord> mBookRecords;
        List<DownloadRecord> mStoryRecords;
        final List<BaseModel> mBookModels = new ArrayList<>();
        final List<BaseModel> mStoryModels = new ArrayList<>();

        @Override
        protected Long doInBackground(Void... voids) {
            // Book records are limited to finished downloads.
            if (mType == TYPE_BOOK){
                List<DownloadRecord> bookDownloadedRecords = DownloadManager.getInstance().queryDownloadedRecords(true);
                mBookRecords = new ArrayList<>();
                if (bookDownloadedRecords != null && bookDownloadedRecords.size() > 0){
                    mBookRecords.addAll(bookDownloadedRecords);
                }
                if (mBookRecords != null && mBookRecords.size() > 0) {
                    BaseModel model;
                    for (DownloadRecord record : mBookRecords) {
                        // Records the converter turns into null are skipped; the cast requires
                        // every converted book record to be a BookInfo.
                        model = DownloadModelConverter.convert(record);
                        if (model != null) {
                            mBookModels.add(model);
                            mBookDownloads.put(((BookInfo)model).getBookId(), record);
                        }
                    }
                }
            } else if (mType == TYPE_STORY){
                //查询下载中 和 下载成功的
                List<DownloadRecord> storyDownloadingRecords = DownloadManager.getInstance().queryDownloadingRecords(false);
                List<DownloadRecord> storyDownloadedRecords = DownloadManager.getInstance().queryFinishedRecords(true);
                mStoryRecords = new ArrayList<>();
                // In-progress records are appended before finished ones, so they come first in the
                // shelf order.
                if (storyDownloadingRecords != null && storyDownloadingRecords.size() > 0){
                    mStoryRecords.addAll(storyDownloadingRecords);
                }
                if (storyDownloadedRecords != null && storyDownloadedRecords.size() > 0){
                    mStoryRecords.addAll(storyDownloadedRecords);
                }

                if (mStoryRecords != null && mStoryRecords.size() > 0) {
                    BaseModel model;
                    for (DownloadRecord record : mStoryRecords) {
                        model = DownloadModelConverter.convert(record);
                        if (model != null) {
                            mStoryModels.add(model);
                            // Collections and single stories share mStoryDownloads, so the delete
                            // handler finds either under the id stored here.
                            if (model instanceof StoryCollectionInfo) {
                                mStoryDownloads.put(((StoryCollectionInfo) model).getCollectId(), record);
                            } else if (model instanceof StoryInfo) {
                                mStoryDownloads.put(((StoryInfo) model).getStoryId(), record);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            // Binds whichever list matches mType; for any other type nothing is bound and the
            // screen keeps its initial content.
            if (mType == TYPE_BOOK) {
                bindItems(mBookModels);
            } else if (mType == TYPE_STORY) {
                bindItems(mStoryModels);
            }
        }
    }

    /**
     * Serializable pair of a shelf type and preloaded models, accepted by setParams to show a
     * known list without querying downloads.
     */
    public static class DownloadListState implements Serializable{
        public DownloadListState(int type, List<BaseModel> items) {
            this.type = type;
            this.items = items;
        }

        int type;
        List<BaseModel> items;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<BaseModel> getItems() {
            return items;
        }

        public void setItems(List<BaseModel> items) {
            this.items = items;
        }
    }
}
