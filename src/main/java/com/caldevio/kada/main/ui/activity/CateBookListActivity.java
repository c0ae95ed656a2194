/*
 * Shows the books of one category as a pull-up-to-load list whose rows hold up to three books
 * each; when categoryId is -1 it shows books built from completed downloads instead. onCreate
 * reads the category and age range, registers for EventBus and network broadcasts, then calls
 * loadData. loadData shows the disk-cached list for the all-ages case and starts BookFetchThread,
 * which fetches page 1 in the background and posts a BookListEvent or RequestErrorEvent back
 * through the handler. onEvent replaces bookList, while onLoadMore fetches later pages that
 * bookCallback appends; refreshAdapter rebuilds the rows each time. onLoadMore sends nothing while
 * the loading flag is set, and scroll callbacks drive the footer's scale animation.
 */
package com.caldevio.kada.main.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.android.volley.misc.AsyncTask;
import com.android.volley.toolbox.RequestFuture;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.core.request.BookListRequest;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.model.Category;
import com.caldevio.core.model.HomeVO;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.ResponseCallback;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.db.download.entity.DownloadRecord;
import com.caldevio.kada.download.DownloadConverter;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.main.ui.adapter.HomeAdapter;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.views.EmptyStateView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * 分类查看book列表
 * 
 */
public class CateBookListActivity extends BaseActivity implements
		PullToRefreshBase.PullRefreshListener<PullToRefreshGridView> {

	TextView titleView;
	ImageView moreView;
	LinearLayout titleLayout;
	PullToRefreshListView listView;
	HomeAdapter adapter;
	FrameLayout contentLayout;
	FrameLayout titleBar;
	ImageView backIcon, searchIcon;
	List<BookInfo> bookList;
	boolean loading;
	float touchStartX, touchDownY;
	int categoryId;
	String categoryName;

	String ageRange;
	public int topOffset;
	/**
	 * Acts only on the app's network-changed action, and a missing state extra counts as
	 * connected. It reloads only when the adapter holds no rows, and posts to the handler so that
	 * loadData runs on the handler's thread.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!TextUtils.equals("com.caldevio.kada.network_changed", intent.getAction())) return;

			if (intent.getBooleanExtra("network_state_key", true)) {
				if (adapter != null && adapter.getCount() == 0) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							loadData();
						}
					});
				}
			}
		}
	};

	/**
	 * Page 1 is fetched by BookFetchThread, so paging starts at 2. onEvent resets it to 2, and onLoadMore()
	 * increments it after each non-empty page.
	 */
	int pageIndex = 2;
	private boolean isScrolling = false;
	private int lastFirstVisibleItem = 0;
	private ImageView footerGifView;
	int screenHeight;
	int screenWidth;
	public final int refreshDelay = 500;
	private View footerView;
	private EmptyStateView loadingView = null;

	/**
	 * Set by refreshAdapter when download mode found nothing. onResume uses it to reload only
	 * after an empty result.
	 */
	boolean offlineEmpty = false;
	/**
	 * A cateId of 0 makes onCreate finish at once. Without a categoryName extra, initViews never
	 * sets the title.
	 */
	public static final void start(Context context, int cateId) {
		Intent intent = new Intent(context, CateBookListActivity.class);
		intent.putExtra("categoryId", cateId);
		context.startActivity(intent);
	}
	public static final void start(Context context, Category category) {
		Intent intent = new Intent(context, CateBookListActivity.class);
		intent.putExtra("categoryId", category.getCategoryId());
		intent.putExtra("categoryName", category.getCategoryName());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate_book_list);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.caldevio.kada.network_changed");
		KaDaApplication.registerLocalReceiver(networkReceiver, filter);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// A missing extra gives 0, which ends the activity below. The network receiver is already
		// registered at that point, and onDestroy unregisters it.
		categoryId = intent.getIntExtra("categoryId", 0);
		categoryName = intent.getStringExtra("categoryName");

		// 读取上一次的年龄段
		ageRange = KaDaApplication.getInstance().lastAgeRange;
		if (categoryId == 0) {
			finish();
			return;
		}
				
		// A missing or empty stored age range falls back to the all-ages value. That value is what
		// enables the disk cache and the plain category title.
		if(ageRange == null || ageRange.equals("")){
			ageRange = "所有年龄"; //保证年龄段不为空
		}

		EventBus.getDefault().register(this);
		topOffset = KaDaApplication.getTopOffset(this);

		initViews();
		loadData();
	}

	protected void initViews() {
		listView = (PullToRefreshListView) this.findViewById(R.id.listview);
		// Only pulling at the end of the list triggers a refresh, which goes to onLoadMore;
		// onRefresh is empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_item_footer, null);
		footerGifView = (ImageView)footerView.findViewById(R.id.GifView);
		// The footer stays hidden until scaleFooter shows it during a user scroll.
		footerView.setVisibility(View.GONE);
		Glide.with(this).load(Integer.valueOf(R.raw.searchcrab)).into(footerGifView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						isScrolling = true;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						isScrolling = true;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						hideFooter();
						isScrolling = false;
						break;
					default: break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only scrolls driven by touch or fling move the footer or change the scroll
				// direction. Passive onScroll calls, such as after a data change, are ignored.
				if (!isScrolling) return;
				// True when the last adapter position, counting the footer, is on screen, meaning
				// the user has reached the bottom.
				if(firstVisibleItem + visibleItemCount == totalItemCount){
					scaleFooter();
				}
				// Compares the first visible position with the one from the previous call to tell
				// the adapter the direction. An equal position leaves the direction as it was.
				if(firstVisibleItem > lastFirstVisibleItem){

					adapter.setScrollDirection(HomeAdapter.SCROLL_DOWN);
					listView.invalidate();

				}else if(firstVisibleItem < lastFirstVisibleItem){
					adapter.setScrollDirection(HomeAdapter.SCROLL_UP);
					listView.invalidate();
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
		adapter = new HomeAdapter(this);
		// The footer is added before setAdapter and marked not selectable, so taps on it are
		// ignored.
		listView.getRefreshableView().addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		titleView = (TextView) findViewById(R.id.title);
		moreView = (ImageView) findViewById(R.id.more);
		titleLayout = (LinearLayout) findViewById(R.id.layout_title);
		titleBar = (FrameLayout) this.findViewById(R.id.title_bar);
		titleBar.setOnClickListener(new KaDaApplication.ClickListener() {
			@Override
			public void onViewClick(View v) {
				onBackPressed();
			}
		});
		contentLayout = (FrameLayout) findViewById(R.id.layout_cate_book_list);
		bookLayout = (FrameLayout) findViewById(R.id.cate_book_layout);
		// The title depends on the age range. For all ages it is just the category name. The "7-9"
		// range gets its own fixed suffix, and any other range is appended to the name with a
		// suffix. Download mode (categoryId -1) always gets the fixed downloads title.
		if (categoryName != null) {
			// 根据年龄段设置标题
			if("所有年龄".equals(ageRange)){
				if (categoryId != -1) {
					titleView.setText(categoryName);
				} else {
					titleView.setText("已下载的内容");
				}
			}else{
				if (categoryId != -1) {
					if("7-9".equals(ageRange)){
						titleView.setText(categoryName + "  7岁+");
					}else{
						titleView.setText(categoryName + "  " + ageRange + "岁");
					}			
				}else{
					titleView.setText("已下载的内容");
				}
			}
		}
		// The loading overlay is released by whichever comes first: refreshAdapter, a
		// RequestErrorEvent or onDestroy.
		loadingView = new EmptyStateView(this, listView); 
		loadingView.getContentView().setBackgroundColor(getResources().getColor(R.color.transparent));
		
	}

	/**
	 * Records the Y position of each ACTION_DOWN. Every event is still passed to the normal
	 * dispatch unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Download mode loads records asynchronously and marks the list fully loaded, so load-more
	 * never fires. Category mode shows cached books at once and replaces them when the network
	 * fetch arrives.
	 */
	void loadData() {
		if (categoryId == -1) {
			loadDownloadedBooks();
			listView.loadAll();
		} else {
			if (ageRange != null && ageRange.equals("所有年龄")) {
				bookList = FileUtils.readJson(BookService.getCategoryCachePath(categoryId),
						new com.google.gson.reflect.TypeToken<List<BookInfo>>() {
						});
				// A cache with fewer than 12 books, for example 8, marks the list fully loaded.
				// With 20 books, load-more stays available.
				if (bookList == null || bookList.size() < 12) {
					listView.loadAll();
				}
				if (bookList != null && bookList.size() > 0) {
					refreshAdapter();
				}
			}
			if (KaDaApplication.isNetworkConnected()) {
				loading = true;
				new BookFetchThread(getHandler()).start();
			} else if (bookList == null || bookList.size() == 0) {
				KaDaApplication.showToast(this, "网络异常，请检查网络连接",
						Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the download list on resume only if the last load came up empty and at least
		// one download now exists. This avoids rebuilding on every resume.
		if (categoryId == -1
				&& DownloadManager.getInstance().getDownloadedList(true).size() > 0 && offlineEmpty) {
			loadDownloadedBooks();
		}
	}

	/**
	 * The record list is read in the constructor on the caller's thread; only the conversion to
	 * view objects runs in the background. Records whose converted object is not a BookInfo are
	 * skipped. doInBackground returns null, so onPostExecute always receives null.
	 */
	class DownloadLoadTask extends AsyncTask<Void, Void, Long> {

		final List<BookInfo> loadedBooks;
		final Map<Long, DownloadRecord> idToDownload;

		List<DownloadRecord> downloads;

		DownloadLoadTask() {
			loadedBooks = new ArrayList<BookInfo>();
			idToDownload = new HashMap<Long, DownloadRecord>();

			downloads = DownloadManager.getInstance().getDownloadedList(true);
		}

		@Override
		protected Long doInBackground(Void... params) {
			if (downloads != null && downloads.size() > 0) {
				for (DownloadRecord download : downloads) {
					idToDownload.put(download.getId(), download);

					BaseVO vo = DownloadConverter.toVO(download);
					if (vo != null && vo instanceof BookInfo) {
						loadedBooks.add((BookInfo) vo);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Long aLong) {
			onDownloadsLoaded(aLong);
		}

		protected void onDownloadsLoaded(Long aLong) {
			super.onPostExecute(aLong);
			setBookList(loadedBooks);
		}
	}

	DownloadLoadTask downloadLoadTask;

	void loadDownloadedBooks() {
		downloadLoadTask = new DownloadLoadTask();
		// Each call runs the task on a newly created cached thread pool.
		downloadLoadTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	void setBookList(List<BookInfo> books) {
		this.bookList = books;
		refreshAdapter();
	}

	/**
	 * Rebuilds every row from bookList: a type-10 row first, then type-2 rows of up to three books
	 * each. For example, 7 books give the header plus rows of 3, 3 and 1. An empty list in
	 * download mode shows a single type-8 row. An empty list in category mode keeps the old rows.
	 * Both cases end the pull indicator and dispose of the loading overlay.
	 */
	void refreshAdapter() {
		offlineEmpty = false;
		if (bookList != null && bookList.size() > 0) {
			adapter.clearItems();
			HomeVO vo10 = new HomeVO();
			vo10.setItemType(10);
			adapter.addItem(vo10);
			
			int size = bookList.size();
			List<BaseVO> list = new ArrayList<BaseVO>();
			for (int i = 0; i < size; i++) {
				list.add(bookList.get(i));
				if (list.size() >= 3) {
					HomeVO vo2 = new HomeVO();
					vo2.setItemType(2);
					vo2.setItemList(list);
					adapter.addItem(vo2);
					list.clear();
				}
			}
			if (list.size() > 0) {
				HomeVO vo2 = new HomeVO();
				vo2.setItemType(2);
				vo2.setItemList(list);
				adapter.addItem(vo2);
			}
		}else{
			if(categoryId == -1){
				adapter.clearItems();
				HomeVO vo8 = new HomeVO();
				vo8.setItemType(8);
				adapter.addItem(vo8);
				offlineEmpty = true;
			}
		}
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		if(loadingView != null){
			loadingView.hide();
			loadingView.release();
			loadingView = null;
		}
	}

	FrameLayout bookLayout;

	/**
	 * Used by onLoadMore's listener. loadComplete ends the load-more indicator. An empty page
	 * switches pulling off entirely, so no further loads are asked for.
	 */
	ResponseCallback<List<BookInfo>> bookCallback = new ResponseCallback<List<BookInfo>>(this) {
		@Override
		public void onSuccess(List<BookInfo> bookInfoList) {
			loading = false;
			// pageIndex starts at 2 and only grows, so shown calls always append. onLoadMore() increments
			// pageIndex only after this runs.
			if (pageIndex == 1) {
				bookList = bookInfoList;
			} else {
				if (bookList == null) {
					bookList = bookInfoList;
				} else {
					bookList.addAll(bookInfoList);
				}
			}
			refreshAdapter();
			if (listView != null) {
				listView.loadComplete();
				if (bookInfoList == null || bookInfoList.size() == 0) {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
					listView.loadAll();
				}
			}
		}

		@Override
		public void onError(String error) {
			loading = false;
			// The error message is passed to the base ResponseCallback before the load-more
			// indicator is stopped.
			super.onError(error);
			if (listView != null) {
				listView.loadComplete();
			}
		}
	};

	/**
	 * Removes the footer and unregisters the receiver and the EventBus subscription. It then
	 * clears the application's cached list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadingView != null){
			loadingView.hide();
			loadingView.release();
			loadingView = null;
		}
		if(listView != null && listView.getRefreshableView() != null && footerView!= null){
			listView.getRefreshableView().removeFooterView(footerView);
		}

		KaDaApplication.unregisterLocalReceiver(networkReceiver);
		EventBus.getDefault().unregister(this);
		KaDaApplication.getInstance().setCachedList((List) null);
	}

	/**
	 * Holds the handler through a WeakReference, so the thread does not keep it alive. If the
	 * handler has been collected, the result is dropped without any event.
	 */
	class BookFetchThread extends Thread {
		RequestFuture<List<BookInfo>> future;

		volatile boolean stopped;

		final WeakReference<Handler> handlerRef;

		BookFetchThread(Handler handler) {
			super();

			future = null;
			stopped = false;
			handlerRef = new WeakReference<Handler>(handler);
		}

		@Override
		public void run() {
			super.run();

			boolean success = true;
			List<BookInfo>  books = null;

			// Lowers the thread priority so the blocking request below does not compete with UI
			// work.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			if (categoryId != 0) {
				this.future = RequestFuture.newFuture();

				// Requests page 1 with 60 items, the same page size onLoadMore() uses.
				BookListRequest request = new BookListRequest(this.future,
						categoryId, 1, 60,ageRange);

				KaDaApplication.getInstance().addToRequestQueue(request);
				this.future.setRequest(request);

				try {
					// Blocks this thread until Volley delivers the response. Interruption or a
					// request failure turns into a RequestErrorEvent.
					books = future.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
					success = false;
				} catch (ExecutionException e) {
					e.printStackTrace();
					success = false;
				} finally {
					this.future = null;
				}

				if (success) {
					if (handlerRef.get() != null) {
						final List<BookInfo> tempBook = books;
						// Posting through the handler makes EventBus deliver onEvent on the
						// handler's thread rather than on this worker.
						handlerRef.get().post(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(new BookListEvent(tempBook));
							}
						});
					}
				} else {
					if (handlerRef.get() != null) {
						handlerRef.get().post(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(new RequestErrorEvent());
							}
						});
					}
				}
			}
		}
	}

	public static class BookListEvent {
		List<BookInfo> books;

		public BookListEvent(List<BookInfo> books) {
			this.books = books;
		}

		public List<BookInfo> getBooks() {
			return books;
		}
	}

	public static class RequestErrorEvent {
	}

	/**
	 * The cache file is rewritten only for the all-ages range, matching the only case loadData
	 * reads it. More than 12 books, for example 60, re-enables pulling for more; 12 or fewer mark
	 * the list fully loaded.
	 */
	public void onEvent(final BookListEvent event) {
		loading = false;
		if("所有年龄".equals(ageRange)){
			FileUtils.writeJson(event.getBooks(),
					BookService.getCategoryCachePath(categoryId));
		}
		bookList = event.getBooks();
		if (bookList != null && bookList.size() > 12) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			listView.loadAll();
		}
		pageIndex = 2;
		refreshAdapter();

	}

	/**
	 * Stops the pull and loading indicators. The error toast appears only if no books are shown.
	 */
	public void onEvent(RequestErrorEvent event) {
		loading = false;
		if (listView != null) {
			listView.onRefreshComplete();
		}
		if(loadingView != null){
			loadingView.hide();
			loadingView.release();
			loadingView = null;
		}
		if (bookList == null || bookList.size() == 0) {
			KaDaApplication.showToast(this, "网络异常，请检查网络连接",
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Requests page pageIndex with 60 items and the current age range. An empty page marks the
	 * list fully loaded. A non-empty page is appended through bookCallback and then pageIndex
	 * advances. Errors go to bookCallback.onError, which clears loading.
	 */
	@Override
	public void onLoadMore() {
			if (!loading) {
				loading = true;
				BookListRequest request = new BookListRequest(
						new Listener<List<BookInfo>>() {
							@Override
							public void onResponse(
									List<BookInfo> bookInfoList) {
								loadBooks(bookInfoList);
							}

							public void loadBooks(
									List<BookInfo> bookInfoList) {
								if (bookInfoList == null
										|| bookInfoList.size() <= 0) {
									listView.loadAll();
								} else {
									if (bookCallback != null) {
										bookCallback
												.onSuccess(bookInfoList);
									}
									pageIndex++;
								}
							}

							@Override
							public void onErrorResponse(
									VolleyError error) {
								if (bookCallback != null) {
									bookCallback.onError(error
											.getMessage());
								}
							}
						}, categoryId, pageIndex,
						60, ageRange);
				KaDaApplication.getInstance().addToRequestQueue(request);
			}
	}

	/**
	 * eachTop is how far the footer's top sits above screenHeight. Beyond 150 px, the scale is
	 * (eachTop - 150 + height) / height / 2, capped at 1.5. With height 100: eachTop 200 gives
	 * 0.75, 250 gives 1.0, and 350 or more gives 1.5. A zero height gives a float division by
	 * zero, which yields Infinity and is capped to 1.5.
	 */
	void scaleFooter(){
		if(footerView != null){
			//控件的top表示控件的上边与父控件上边的距离，重点在于与父控件.
			int eachTop = screenHeight - footerView.getTop();
			//距屏幕底部超过150时显示并缩放
			int eachHeight = footerView.getHeight();
			if(eachTop > 150){
				footerView.setVisibility(View.VISIBLE);
				float stableScale = 1.5f;
				float nextScale = (float) (eachTop - 150 + eachHeight) / eachHeight / 2;
				if(nextScale > stableScale){
					nextScale = stableScale;
				}
				footerView.setScaleY(nextScale);
				footerView.setScaleX(nextScale);
				Log.d("Scale", footerGifView.getScaleX() + "/" + nextScale);
			}
		}
	}

	/**
	 * Recomputes the same scale, without the 150 px check, then animates the footer linearly from
	 * that scale to 1 over 300 ms. For example, 1.5 reaches 1.25 halfway. The footer is hidden
	 * when the animated value reaches 1. If onTop is 150 or less, the start scale can be below 1,
	 * and the footer grows to 1 before hiding.
	 */
	void hideFooter(){
		//属性动画
		final float scale;
		ValueAnimator valueAnimatorGone = ObjectAnimator.ofFloat(0, 1).setDuration(300);
		int onTop = screenHeight - footerView.getTop();
		Log.d("printTop", "" + onTop);
		int eachHeight = footerView.getHeight();
		float stableScale = 1.5f;
		if((float) (onTop - 150 + eachHeight) / eachHeight / 2 > 1.5){
			scale = stableScale;
		}else{
			scale = (float) (onTop - 150 + eachHeight) / eachHeight / 2;
		}
		valueAnimatorGone.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float valueAnimator = (float) animation.getAnimatedValue();
				Log.d("Scale", "" + footerGifView.getScaleX());
				footerView.setScaleX(scale - (scale - 1) * valueAnimator);
				footerView.setScaleY(scale - (scale - 1) * valueAnimator);
				if(valueAnimator == 1){
					footerView.setVisibility(View.GONE);
				}
			}
		});
		valueAnimatorGone.start();
	}
}
