/*
 * Shows the user's offline downloads in two swipeable lists, books on page 0 and stories on page
 * 1, and keeps their rows in step with the download manager. loadDownloads runs a
 * LoadDownloadsTask that reads download records in the background, converts them to book and story
 * models, and hands them to refreshLists. refreshLists rebuilds both adapters and the
 * downloadVOsById map from download id to row model. The activity registers itself as a download
 * listener, and each callback finds its row through that map, patches the row's item view when it
 * still shows that download, and updates the row's status object so later rebinding shows the same
 * state.
 */
package com.caldevio.kada.main.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.misc.AsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.model.SearchVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.StoragePaths;
import com.caldevio.kada.db.download.entity.DownloadRecord;
import com.caldevio.kada.download.DownloadConverter;
import com.caldevio.kada.download.DownloadListener2;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.download.DownloadStatusVO;
import com.caldevio.kada.download.DownloadTask;
import com.caldevio.kada.main.storage.FileNameUtils;
import com.caldevio.kada.main.ui.adapter.DownloadListAdapter;
import com.caldevio.kada.main.ui.dialog.ClearCacheDialog;
import com.caldevio.kada.main.ui.dialog.ClearCacheDialog2;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.TimeUtils;
import com.caldevio.kada.main.views.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class DownloadQueueActivity extends BaseActivity implements DownloadListener2
{
    public static final String COMPLETE_STATUS = "complete";
    ViewPager viewPager;
    ViewListPagerAdapter pagerAdapter;
    Button booksTab;
    Button storiesTab;
    DownloadListAdapter bookListAdapter;
    DownloadListAdapter storyListAdapter;
    ClearCacheDialog2 clearCacheConfirmDialog;
    TextView titleView;
    private boolean loaded = false;

    private int currentTab = 0;

    /**
     * Keyed by the record's download id, not by item id, and cleared and refilled on every
     * refreshLists; callbacks for tasks that were not in the last load find no row and skip all
     * row updates.
     */
    Map<Long,SearchVO> downloadVOsById = new HashMap<Long, SearchVO>();

    public static final void start(final Context context, final boolean b) {
        context.startActivity(new Intent(context, DownloadQueueActivity.class));
    }

    public static final void start(final Context context) {
        context.startActivity(new Intent(context, DownloadQueueActivity.class));
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_download_quewe);
        DownloadManager.getInstance();
        // initViews must run first because refreshLists, reached from loadDownloads, writes into
        // the adapters it creates; progress events that arrive before the first load finishes find
        // an empty downloadVOsById and change nothing.
        this.initViews();
        this.loadDownloads();
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both adapters, cancels the load task held in loadTask and unregisters the
        // listener so download callbacks stop reaching this destroyed activity.
        this.bookListAdapter.release();
        this.storyListAdapter.release();
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        DownloadManager.getInstance().removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads when any task is running, or when the count of records from getBookRecords(true)
        // plus getStoryRecords(true) differs from the rows both adapters hold; a list showing its
        // type 7 entry counts that entry as one row, e.g. 0 records against two empty lists gives
        // 0 != 2.
        if (DownloadManager.getInstance().hasRunningTasks() ||
            DownloadManager.getInstance().getBookRecords(true).size() + DownloadManager.getInstance().getStoryRecords(true).size() != storyListAdapter.getCount() + bookListAdapter.getCount()) {
            this.loadDownloads();
        }
    }

    /**
     * Builds the header buttons, the two list pages and the tab buttons; both lists inflate
     * listview_content with pull-to-refresh disabled, and a long press opens a one-entry delete
     * menu.
     */
    void initViews() {
        titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText("离线下载");


        this.findViewById(R.id.clear_cache).setOnClickListener( new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {
                UserHabitService.getInstance().track( UserHabitService.newUserHabit("", "clickcleanofflinedownload", TimeUtils.getCurrentTime()) );
                // The confirm dialog is created once and reused; its listener only empties both
                // adapters and adds one type 7 entry to each, and it makes no DownloadManager call
                // itself.
                if (clearCacheConfirmDialog == null) {
                    clearCacheConfirmDialog = new ClearCacheDialog2(DownloadQueueActivity.this, new ClearCacheDialog2.ClearCacheListener() {
                        @Override
                        public void onConfirm() {
                            bookListAdapter.clear();
                            storyListAdapter.clear();
                            SearchVO vo = new SearchVO();
                            vo.setItemType(7);
                            bookListAdapter.add(vo);
                            vo = new SearchVO();
                            vo.setItemType(7);
                            storyListAdapter.add(vo);
                            bookListAdapter.notifyDataSetChanged();
                            storyListAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // The message depends on hasRunningTasks() at click time, so it is set before
                // every show rather than once at creation.
                if (DownloadManager.getInstance().hasRunningTasks()) {
                    clearCacheConfirmDialog.setMessageText("下载任务将被取消\n您确定要清除绘本与听书占用的空间吗？");
                } else {
                    clearCacheConfirmDialog.setMessageText("您确定要清除绘本与听书\n占用的空间吗？");
                }

                clearCacheConfirmDialog.show();
            }
        });

        this.findViewById(R.id.offline_btn).setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(final View view) {
                OfflineDownloadActivity.start(DownloadQueueActivity.this);
            }
        });
        this.findViewById(R.id.back).setOnClickListener( new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {
                DownloadQueueActivity.this.finish();
            }
        });
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        final ArrayList viewList = new ArrayList<>();
        final View booksContent = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.listview_content, null);
        final PullToRefreshListView booksList = (PullToRefreshListView)booksContent.findViewById(R.id.listview);
        booksList.getRefreshableView().setLongClickable(true);
        booksList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadQueueActivity.this);
                builder.setTitle("消息中心");
                builder.setItems(new String[]{"删除"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is captured at the long press, so the menu acts on
                                // whatever row sits at that index when the entry is picked.
                                if(bookListAdapter.getItem(position) instanceof SearchVO){

                                    SearchVO vo = (SearchVO)bookListAdapter.getItem(position);
                                    DownloadStatusVO status = vo.getDownloadStatusVO();
                                    // The download record and the list row are removed only when
                                    // the row has a status, while the book directory from
                                    // BookService.getBookDir is deleted whenever the row holds a
                                    // BookInfo.
                                    if(status!=null){
                                        DownloadManager.getInstance().removeDownload(status.getDownloadId());
                                        bookListAdapter.remove(position);
                                        bookListAdapter.notifyDataSetChanged();
                                    }
                                    if(vo.getItem()!=null && vo.getItem() instanceof BookInfo){
                                        BookInfo bookInfo = (BookInfo)vo.getItem();
                                        String filePath = BookService.getBookDir(bookInfo.getBookId());
                                        FileUtils.deleteDir(filePath, true);
                                    }


                                }

                            }

                        });
                builder.show();


                return true;
            }
        });
        this.bookListAdapter = new DownloadListAdapter(this);
        booksList.setAdapter(this.bookListAdapter);
        booksList.setMode(PullToRefreshBase.Mode.DISABLED);
        viewList.add(booksContent);
        final View storiesContent = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.listview_content, null);
        final PullToRefreshListView storiesList = (PullToRefreshListView)storiesContent.findViewById(R.id.listview);
        storiesList.getRefreshableView().setLongClickable(true);
        storiesList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadQueueActivity.this);
                builder.setTitle("消息中心");
                builder.setItems(new String[]{"删除"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if(storyListAdapter.getItem(position) instanceof SearchVO){

                                    SearchVO vo = (SearchVO)storyListAdapter.getItem(position);
                                    if(vo.getItem()!=null && vo.getItem() instanceof StoryInfo){
                                        StoryInfo storyInfo = (StoryInfo)vo.getItem();
                                        String filePath = StoragePaths.getStoryAudioDir();
                                        // The file path is the story audio directory plus the name
                                        // FileNameUtils builds from the sound URL, the id narrowed
                                        // to int and the version; a null or empty URL skips the
                                        // file delete.
                                        if(storyInfo.getSoundUrl()!=null && storyInfo.getSoundUrl().length()>0){
                                            String file = filePath+ File.separator+ FileNameUtils.getFileName(storyInfo.getSoundUrl(), (int) storyInfo.getId(), storyInfo.getVersion());
                                            FileUtils.deleteFile(file);
                                        }

                                    }

                                    // As with books, removing the record and the row needs a
                                    // status; the audio file is deleted before either.
                                    DownloadStatusVO status = vo.getDownloadStatusVO();
                                    if(status!=null){
                                        DownloadManager.getInstance().removeDownload(status.getDownloadId());
                                        storyListAdapter.remove(position);
                                        storyListAdapter.notifyDataSetChanged();
                                    }
                                }

                            }
                        });
                builder.show();
                return true;
            }
        });
        this.storyListAdapter = new DownloadListAdapter(this);
        storiesList.setAdapter(this.storyListAdapter);
        storiesList.setMode(PullToRefreshBase.Mode.DISABLED);
        viewList.add(storiesContent);
        // The order of viewList fixes the page indexes used by the tab buttons and onPageSelected:
        // 0 is books, 1 is stories.
        this.pagerAdapter = new ViewListPagerAdapter(viewList);
        viewPager.setAdapter(this.pagerAdapter);
        booksTab = (Button) this.findViewById(R.id.tab_btn_books);
        storiesTab = (Button)this.findViewById(R.id.tab_btn_stories);
        booksTab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        storiesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        // The page-change listener is attached after setCurrentItem(0), so the initial tab
        // selection is set by hand here.
        booksTab.setSelected(true);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int page) {
                // Keeps the tab buttons in step with swipes; tab clicks only move the pager and
                // rely on this callback for their selected state.
                if(page == 0){
                    booksTab.setSelected(true);
                    storiesTab.setSelected(false);
                }else{
                    booksTab.setSelected(false);
                    storiesTab.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    LoadDownloadsTask loadTask;

    /**
     * Each call starts a new task on a newly created cached thread pool, and loadTask keeps only
     * the task from the latest call, which is the one onDestroy cancels.
     */
    void loadDownloads() {

        this.loadTask = new LoadDownloadsTask();
        this.loadTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);

    }

    @Override
    public void onTasksAdded(List<DownloadTask> tasks) {

        // A null list is ignored; otherwise each task goes through onTaskAdded in list order.
        if(tasks!=null ){
            for(DownloadTask task : tasks){
                this.onTaskAdded(task);
            }
        }
    }

    @Override
    public void onTaskAdded(DownloadTask task) {

        // Tasks without info are dropped because the view tag compared below is built from the
        // info's type and id.
        if(task == null || task.getInfo() == null){
            return;
        }

        SearchVO vo = downloadVOsById.get(task.getId());

        // List item views are reused, so the view is changed only when its tag still names this
        // download; otherwise only the status model below changes.
        if(this.isVisible() && vo != null ){
            // item views are tagged with "<type>_<id>" of the download
            String tag = task.getInfo().getType()+"_"+task.getInfo().getId();
            View itemView = vo.getItemView();
            if(itemView!=null ) {
                if(TextUtils.equals(tag, (String) itemView.getTag() )){
                    View progress = itemView.findViewById(R.id.progress);
                    if(progress instanceof  RoundProgressBar){
                        ((RoundProgressBar)progress).setVisibility(View.VISIBLE);
                        ((RoundProgressBar)progress).setProgress(0);
                    }

                    View download = itemView.findViewById(R.id.download);
                    if(download!=null ){
                        download.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        // A row without a status gets a new one carrying the task id as its download id, so later
        // pause, progress and completion callbacks have a status to update; 1 is the value set
        // when a task is added.
        if(vo != null ){
            DownloadStatusVO status = vo.getDownloadStatusVO();
            if(status!=null) {
                status.setStatus(1);
            }else{
                status = new DownloadStatusVO();
                status.setDownloadId(task.getId());
                status.setStatus(1);
                vo.setDownloadStatusVO(status);
            }
        }
    }

    @Override
    public void onTaskPaused(DownloadTask task) {

        if(task == null || task.getInfo() == null){
            return;
        }
        // Only an existing status is changed, to 2; no view is touched on pause.
        SearchVO vo = downloadVOsById.get(task.getId());
        if(vo != null ){
            DownloadStatusVO status = vo.getDownloadStatusVO();
            if(status!=null) {
                status.setStatus(2);
            }
        }
    }

    @Override
    public void onTaskRemoved(long id) {


    }

    @Override
    public void onTaskCompleted(DownloadTask task) {

        if(task == null || task.getInfo() == null){
            return;
        }

        SearchVO vo = downloadVOsById.get(task.getId());

        // On completion the progress bar is set to 100 and hidden, and the download button stays
        // hidden.
        if(this.isVisible() && vo != null ){

            String tag = task.getInfo().getType()+"_"+task.getInfo().getId();
            View itemView = vo.getItemView();

            if(itemView!=null ){
                if(TextUtils.equals(tag, (String) itemView.getTag())){
                    View progress = itemView.findViewById(R.id.progress);
                    if(progress instanceof  RoundProgressBar){
                        ((RoundProgressBar)progress).setProgress(100);
                        ((RoundProgressBar)progress).setVisibility(View.INVISIBLE);
                    }

                    View download = itemView.findViewById(R.id.download);
                    if(download!=null ){
                        download.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        // Progress is pinned at 100 and status set to 3 so a rebound row shows the completed
        // state.
        if(vo != null ){
            DownloadStatusVO status = vo.getDownloadStatusVO();
            if(status!=null) {
                status.setProgress(100L);
                status.setStatus(3);
            }
        }
    }

    @Override
    public void onTaskProgress(DownloadTask task) {

        if(task == null || task.getInfo() == null){
            return;
        }

        SearchVO vo = downloadVOsById.get(task.getId());


        // The task progress is cast to int for the bar, and only at exactly 100 is the bar hidden,
        // e.g. 99 leaves it visible.
        if(this.isVisible() && vo != null ){

            String tag = task.getInfo().getType()+"_"+task.getInfo().getId();
            View itemView = vo.getItemView();
            if(itemView!=null ) {
                if(TextUtils.equals(tag, (String) itemView.getTag() )){
                    View progress = itemView.findViewById(R.id.progress);
                    if(progress instanceof  RoundProgressBar){
                        ((RoundProgressBar)progress).setProgress((int)task.getProgress());
                        if(task.getProgress()==100){
                            ((RoundProgressBar)progress).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }

        // The status keeps the progress even when the activity is not visible, so the row is
        // current when it is next drawn.
        if(vo != null ){
            DownloadStatusVO status = vo.getDownloadStatusVO();
            if(status!=null) {
                status.setProgress(task.getProgress());
            }
        }
    }

    @Override
    public void onTaskFailed(DownloadTask task, Throwable throwable) {

        if(task == null || task.getInfo() == null){
            return;
        }

        SearchVO vo = downloadVOsById.get(task.getId());

        // On failure the progress view is hidden and the download button shown again so the item
        // can be started anew.
        if(this.isVisible() && vo != null ){

            String tag = task.getInfo().getType()+"_"+task.getInfo().getId();
            View itemView = vo.getItemView();

            if(itemView!=null ){
                if(TextUtils.equals(tag, (String) itemView.getTag())){
                    View progress = itemView.findViewById(R.id.progress);
                    if(progress!=null ){
                        progress.setVisibility(View.INVISIBLE);
                    }
                    View download = itemView.findViewById(R.id.download);
                    if(download!=null ){
                        download.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Status 5 is the value set on failure; a row without a status keeps none.
        if(vo != null ){
            DownloadStatusVO status = vo.getDownloadStatusVO();
            if(status!=null) {
                status.setStatus(5);
            }
        }
        // The toast needs the activity visible and a non-empty task name.
        if(this.isVisible() && task.getInfo() !=null && task.getInfo().getName()!=null && task.getInfo().getName().length()>0 ){
            Toast.makeText(this, task.getInfo().getName()+"下载失败", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onQueueChanged() {
    }

    @Override
    public void onQueueCleared() {
    }

    /**
     * doInBackground collects the records and onPostExecute applies them through showResults; the
     * results travel in the task's own fields, while the return value is null.
     */
    class LoadDownloadsTask extends AsyncTask
    {
        List<DownloadRecord> booksInProgress;
        List<DownloadRecord> storiesInProgress;
        final List<BookInfo> books;
        final Map<Long,DownloadRecord> booksById;
        final List<StoryInfo> stories;
        final Map<Long,DownloadRecord> storiesById;

        LoadDownloadsTask() {
            this.books = new ArrayList<BookInfo>();
            this.booksById = new HashMap<Long, DownloadRecord>();
            this.stories = new ArrayList<StoryInfo>();
            this.storiesById = new HashMap<Long, DownloadRecord>();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.loadInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.showResults((Long)o);
        }

        /**
         * Records from getBookRecords(false) come first and those from true follow in one list,
         * and stories are gathered the same way; a null or empty result adds nothing.
         */
        protected Long loadInBackground(final Void... params) {

            List<DownloadRecord> booksInProgress0 = DownloadManager.getInstance().getBookRecords(false);
            List<DownloadRecord> booksInProgress1 = DownloadManager.getInstance().getBookRecords(true);
            this.booksInProgress = new ArrayList<DownloadRecord>();
            if(booksInProgress0!=null && booksInProgress0.size()>0){
                this.booksInProgress.addAll(booksInProgress0);
            }

            if(booksInProgress1!=null && booksInProgress1.size()>0){
                this.booksInProgress.addAll(booksInProgress1);
            }
            List<DownloadRecord> storiesInProgress0 = DownloadManager.getInstance().getStoryRecords(false);
            List<DownloadRecord> storiesInProgress1 = DownloadManager.getInstance().getStoryRecords(true);
            this.storiesInProgress = new ArrayList<DownloadRecord>();
            if(storiesInProgress0!=null && storiesInProgress0.size()>0){
                this.storiesInProgress.addAll(storiesInProgress0);
            }
            if(storiesInProgress1!=null && storiesInProgress1.size()>0){
                this.storiesInProgress.addAll(storiesInProgress1);
            }

            // Records are keyed by item id, so when both lists hold the same item the later
            // record, from the true list, replaces the earlier one; null models or models of the
            // other kind are dropped, but their records stay in the map.
            if(this.booksInProgress !=null && this.booksInProgress.size()>0){
                for(final DownloadRecord r : this.booksInProgress){
                    this.booksById.put(r.getItemId(), r);
                    final BaseVO vo = DownloadConverter.convert(r);
                    if (vo != null && vo instanceof BookInfo) {
                        this.books.add((BookInfo) vo);
                    }
                }
            }
            if(this.storiesInProgress!=null && this.storiesInProgress.size()>0){
                for(final DownloadRecord r : this.storiesInProgress){
                    this.storiesById.put(r.getItemId(), r);
                    final BaseVO vo = DownloadConverter.convert(r);
                    if (vo != null && vo instanceof StoryInfo) {
                        this.stories.add((StoryInfo) vo);
                    }
                }
            }
            return null;
        }

        /**
         * Runs with the null result from the background step and passes the built lists on to
         * refreshLists.
         */
        protected void showResults(final Long n) {
            super.onPostExecute(n);
            refreshLists(books, booksById, stories, storiesById);
        }

    }

    /**
     * Clears both adapters and the id map, then adds one row per model, type 3 for books and type
     * 6 for stories, each with a status built from its record when one is found, and maps the
     * record's download id to the row. A kind with no models gets a single type 7 entry instead,
     * and both adapters are notified once at the end.
     */
    void refreshLists(final List<BookInfo> books, final Map<Long,DownloadRecord> booksById, final List<StoryInfo> stories, final Map<Long, DownloadRecord> storiesById){
        bookListAdapter.clear();
        storyListAdapter.clear();
        this.downloadVOsById.clear();

        // The type 5 value set here is overwritten on every path below.
        SearchVO vo = new SearchVO();
        vo.setItemType(5);
        if (books != null && books.size() > 0) {
            vo = null;
            for (final BookInfo book : books) {
                vo = new SearchVO();
                vo.setItem(book);
                // The book id is widened to long to match the item id keys put into booksById in
                // loadInBackground.
                DownloadRecord rec = booksById.get((long)book.getId());
                if(rec!=null){
                    DownloadStatusVO status = DownloadStatusVO.fromRecord(rec);
                    vo.setDownloadStatusVO(status);
                }
                vo.setItemType(3);
                bookListAdapter.add(vo);
                this.downloadVOsById.put(rec.getDownloadId(), vo);
            }
        }
        else{
            vo = new SearchVO();
            vo.setItemType(7);
            bookListAdapter.add(vo);
        }

        if (stories != null && stories.size() > 0) {
            vo = null;
            for (final StoryInfo story : stories) {
                vo = new SearchVO();
                vo.setItem(story);
                DownloadRecord rec = storiesById.get(story.getId());
                if(rec!=null){
                    DownloadStatusVO status = DownloadStatusVO.fromRecord(rec);
                    vo.setDownloadStatusVO(status);
                }
                vo.setItemType(6);
                storyListAdapter.add(vo);
                this.downloadVOsById.put(rec.getDownloadId(), vo);
            }
        }
        else{
            vo = new SearchVO();
            vo.setItemType(7);
            storyListAdapter.add(vo);
        }
        bookListAdapter.notifyDataSetChanged();
        storyListAdapter.notifyDataSetChanged();
    }


    /**
     * Serves a fixed list of already inflated views as pages; instantiateItem adds the view at
     * index 0 of the pager and returns the view itself, so isViewFromObject can compare by
     * identity, and destroyItem only detaches the view, which stays in the list for reuse.
     */
    class ViewListPagerAdapter extends PagerAdapter {
        private ArrayList<View> pages;

        public ViewListPagerAdapter(final ArrayList<View> pages) {
            this.pages = pages;
        }

        public List<View> getPages() {
            return this.pages;
        }

        @Override
        public int getCount() {
            // A null page list yields zero pages.
            return (this.pages != null) ? this.pages.size() : 0;
        }

        @Override
        public Object instantiateItem(final View view, final int position) {
            ((ViewPager)view).addView(this.pages.get(position), 0);
            return this.pages.get(position);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(final View view, final int position, final Object o) {
            ((ViewPager)view).removeView(this.pages.get(position));
        }
    }

    private ClearCacheDialog progressDialog;

    /**
     * Stops and empties the download queue first, then shows a progress dialog and deletes five
     * cache directories on a new thread; the dialog is dismissed and a toast shown through
     * getHandler() after a delay that starts once the deletes end.
     */
    protected void clearCache() {
        DownloadManager.getInstance().stopAll();
        DownloadManager.getInstance().clearQueue();

        if (this.progressDialog == null){
            this.progressDialog = new ClearCacheDialog(this);
        }

        // Returning false leaves every key event, back included, to the dialog's own handling.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        progressDialog.show();
        new Thread(){
            @Override
            public void run() {
                super.run();
                // These calls pass false as the second argument to deleteDir, while the long-press
                // book delete passes true.
                FileUtils.deleteDir(StoragePaths.getPdfCacheDir(), false);
                FileUtils.deleteDir(StoragePaths.getPlayCacheDir(), false);
                FileUtils.deleteDir(StoragePaths.getRecordCacheDir(), false);
                FileUtils.deleteDir(FileNameUtils.getCacheDir(), false);
                FileUtils.deleteDir(StoragePaths.getStoryAudioDir(), false);

                // The delay of 3 * 1000 is in milliseconds, so the dialog stays up three seconds
                // after the last directory is deleted.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog!=null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(DownloadQueueActivity.this, "清理缓存成功", Toast.LENGTH_SHORT).show();
                    }
                }, 3 * 1000);
            }
        }.start();
    }

}
