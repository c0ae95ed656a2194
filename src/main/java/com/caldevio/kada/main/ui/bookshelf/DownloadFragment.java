/*
 * Shows the user's downloaded books and stories as a sectioned grid and deletes downloads when a
 * DeleteEvent arrives. On creation it maps each view type to a holder class, then runs
 * DownloadDataTask on a worker. That task turns download records into models, indexes the records
 * by id in bookTasks and storyTasks, and hands the models to refreshItems, which builds the rows.
 * The delete listener drops the item from the shown lists, rebuilds the grid, removes files on
 * disk and cancels the matching download task. Item clicks log usage and open playback, listening,
 * collection screens, or the full list for the placeholder id -1.
 */
package com.caldevio.kada.main.ui.bookshelf;

import android.os.Bundle;
import android.util.SparseArray;

import com.android.volley.misc.AsyncTask;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.service.BookFileService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.AppStorage;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiClient;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.db.download.entity.DownloadRecord;
import com.caldevio.kada.download.DownloadModelConverter;
import com.caldevio.kada.download.DownloadTaskManager;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.download.DownloadUrlHelper;
import com.caldevio.kada.main.event.DeleteEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.listen.ListenActivity;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.CollectionMixedInfo;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.playback.PlaybackActivity;
import com.caldevio.kada.main.ui.activity.BookCollectionActivity;
import com.caldevio.kada.main.ui.activity.StoryCollectionActivity;
import com.caldevio.kada.main.ui.story.StoryCollectionFragment;
import com.caldevio.kada.main.utils.FileUtils2;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.viewholder.FooterViewHolder;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseModelVO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class DownloadFragment extends DataListFragment2 {

	/**
	 * View type keys. initAdapter maps each one to a holder class, and the models built in
	 * refreshItems carry them to choose their row layout.
	 */
	public final static int VIEW_TYPE_BOOK_HEADER = 1;
	final static int VIEW_TYPE_DIVIDER = 2;
	final static int VIEW_TYPE_BOOK_ROW = 3;
	final static int VIEW_TYPE_STORY_ROW = 4;
    final static int VIEW_TYPE_SPACER = 5;
	final static int VIEW_TYPE_FOOTER = 6;
	DownloadDataTask dataTask;
    MultiTypeAdapter adapter;
    /**
     * Story lists of downloaded story collections, filled by network callbacks in
     * DownloadDataTask. The delete handler scans it to find the files of every story in a deleted
     * collection.
     */
    ArrayList<CollectionMixedInfo> collectionMixedInfos = new ArrayList<>();
    /**
     * Core-model copies of the downloaded stories, passed to ListenActivity as the play list. It
     * is rebuilt in refreshItems only when there is at least one story.
     */
    List<com.caldevio.core.model.StoryInfo> storyList = new ArrayList<>();
	/**
	 * Uncapped lists of everything loaded. The "more" actions and the -1 placeholder pass these to
	 * DownloadListFragment, while the grid shows at most 11 of each.
	 */
	List<BaseModel> downloadedStories = new ArrayList<>();
	List<BaseModel> downloadedBooks = new ArrayList<>();
	/**
	 * Download records keyed by book id or book collection id, and for storyTasks by story id or
	 * story collection id. The delete handler looks a record up here to remove its task.
	 */
	SparseArray<DownloadRecord> bookTasks = new SparseArray<>();
	SparseArray<DownloadRecord> storyTasks = new SparseArray<>();

	public DownloadFragment() {
		super(0, "", null);
	}
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // The adapter is bound before loading starts, so the setData call in refreshItems has an
        // adapter to feed.
        initAdapter();
        loadDownloads();
		EventCenter.create(this, new EventListener() {
			public void onEvent(DeleteEvent event) {
				DownloadRecord record = null;
				// contains and remove depend on the event data matching a list entry by equals.
				// Each list that holds the item drops it, and the grid is rebuilt.
				if (downloadedBooks.contains(event.getData())) {
					downloadedBooks.remove(event.getData());
					refreshItems(downloadedBooks, downloadedStories);
				}
				if (downloadedStories.contains(event.getData())) {
					downloadedStories.remove(event.getData());
					refreshItems(downloadedBooks, downloadedStories);
				}
				if (event.getData() instanceof BookInfo) {
					BookInfo bookInfo = (BookInfo) event.getData();
					// Books have their task record looked up and the book's storage path deleted
					// through BookFileService.
					record = bookTasks.get(bookInfo.getBookId());
					FileUtils2.delete(BookFileService.getBookPath(bookInfo.getBookId()),true);
				} else if (event.getData() instanceof BookCollectionInfo) {
					// For a book collection only the download task is removed; no files are
					// deleted here.
					record = bookTasks.get(((BookCollectionInfo) event.getData()).getCollectId());
				} else if (event.getData() instanceof StoryInfo) {

					StoryInfo storyInfo = (StoryInfo) event.getData();
					record = storyTasks.get(storyInfo.getStoryId());
					// The file name comes from the download URL, story id and version. A story
					// with no URL has no file to delete.
					if (storyInfo.getDownloadUrl() !=null && storyInfo.getDownloadUrl().length() > 0){
						FileUtils2.deleteFile(AppStorage.getStoryDir() + File.separator + DownloadUrlHelper.getFileName(storyInfo.getDownloadUrl(),storyInfo.getStoryId(),storyInfo.getVersion()));
					}
				}else if (event.getData() instanceof StoryCollectionInfo) {
					StoryCollectionInfo collectionInfo = (StoryCollectionInfo) event.getData();
					record = storyTasks.get(collectionInfo.getCollectId());
					// The collection's database row is deleted. Its member stories are then found
					// through the collection's id in collectionMixedInfos, so their files are only
					// deleted if the detail request stored them there.
					DatabaseManager.getInstance().getStoryCollectionDao().delete(collectionInfo.getCollectId());
					for (int i =0;i < collectionMixedInfos.size();i++){
						if (collectionMixedInfos.get(i).getCollectId() == collectionInfo.getCollectId()){
							// remove the downloaded file of every story in the collection
							for (int j = 0; j < collectionMixedInfos.get(i).getStoryInfos().size(); j++){
								StoryInfo storyInfo = (StoryInfo) collectionMixedInfos.get(i).getStoryInfos().get(j);
								if (storyInfo.getDownloadUrl() !=null && storyInfo.getDownloadUrl().length() > 0){
									FileUtils2.deleteFile(AppStorage.getStoryDir() + File.separator + DownloadUrlHelper.getFileName(storyInfo.getDownloadUrl(),storyInfo.getStoryId(),storyInfo.getVersion()));
								}
							}
						}
					}
				}

				// When no record was found for the item, there is no download task to remove.
				if (record != null) {
					DownloadTaskManager.getInstance().remove(record.getId().longValue());
				}
			}
		}).register();
    }

    void initAdapter() {
		setListMode(0);
        // Each view type used by refreshItems needs an entry here to get a holder class.
        Map creators = new HashMap<>();
        creators.put(VIEW_TYPE_BOOK_HEADER, DownloadBookHeaderItem.class);
        creators.put(VIEW_TYPE_DIVIDER, DividerViewHolder.class);
        creators.put(VIEW_TYPE_BOOK_ROW, PlayerController.class);
        creators.put(VIEW_TYPE_STORY_ROW, StoryRowViewHolder.class);
        creators.put(VIEW_TYPE_SPACER, SeparatorViewHolder.class);
        creators.put(VIEW_TYPE_FOOTER, FooterViewHolder.class);
        adapter = new MultiTypeAdapter(this, creators);
		bindAdapter(adapter);
    }
    void loadDownloads() {
        dataTask = new DownloadDataTask();
        // Each call builds a new cached thread pool to run the task.
        dataTask.executeOnExecutor(Executors.newCachedThreadPool());

    }



    /**
     * Builds the flat row list in this order: spacer, book header (1), book rows, divider, spacer,
     * story header (2), story rows, divider, footer. Items go four to a row, up to 11 per section.
     * For example, 13 books cap to 11, giving rows of 4 and 4, then 3 plus a placeholder with id
     * -1. With 8 books there are two full rows and no placeholder.
     */
    void refreshItems(List<BaseModel> books, List<BaseModel> stories) {
        List<BaseModel> models = new ArrayList<BaseModel>();
		models.add(new BaseModelVO(null, VIEW_TYPE_SPACER));
		models.add(new DownloadBookHeaderItem.HeaderModel(1).setCallback(new ItemClickCallback() {
			@Override
			public void onActionClick(int actionId) {
				if (actionId == R.id.more) {
					UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","user_bookshelf_page_downloaded_book_more", SessionUtils.getSessionId()));
					FragmentNavigator.startFragment(DownloadListFragment.class, new DownloadListFragment.DownloadListState(1 , downloadedBooks), true);
				}
			}
		}));
		// rows of four items, at most 11; a placeholder with id -1 opens the full list
		int showMax = 11;
		List<BaseModel> books2 = new ArrayList<BaseModel>();
		// An empty section still gets two rows with null item lists.
		if (books.size() == 0){
			BaseModelListVO listVO = new BaseModelListVO(VIEW_TYPE_BOOK_ROW);
			listVO.setItemList(null);
			models.add(listVO);

			listVO = new BaseModelListVO(VIEW_TYPE_BOOK_ROW);
			listVO.setItemList(null);
			models.add(listVO);
		}else {
			// Caps the section at showMax. Extra items stay reachable only through the full list.
			int bookSize = books.size() >= showMax ? showMax : books.size();
			for (int i = 0; i < bookSize;i++){
				books2.add(books.get(i));
				// A row is flushed as soon as it holds four items, and books2 is reused for the
				// next row.
				if (books2.size() >= 4){
					BaseModelListVO listVO = new BaseModelListVO(VIEW_TYPE_BOOK_ROW);
					listVO.setCallback(itemClickListener);
					listVO.setItemList(books2);
					models.add(listVO);
					books2.clear();
				}
			}
			if (books2.size() > 0) {
				// The placeholder is added only when the cap was hit. With a cap of 11 the last
				// row then has 3 items, so the placeholder makes it 4. It is also added when
				// exactly 11 items exist.
				if (bookSize == showMax){
					BookInfo bookInfo = new BookInfo();
					bookInfo.setBookId(-1);
					books2.add(bookInfo);
				}
				BaseModelListVO listVO = new BaseModelListVO(VIEW_TYPE_BOOK_ROW);
				listVO.setCallback(itemClickListener);
				listVO.setItemList(books2);
				models.add(listVO);
				books2.clear();
			}
		}
		models.add(new BaseModelVO(null, VIEW_TYPE_DIVIDER));
		models.add(new BaseModelVO(null, VIEW_TYPE_SPACER));
		models.add(new DownloadBookHeaderItem.HeaderModel(2).setCallback(new ItemClickCallback() {
			@Override
			public void onActionClick(int actionId) {
				if (actionId == R.id.more) {
					UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","user_bookshelf_page_downloaded_story_more", SessionUtils.getSessionId()));
					FragmentNavigator.startFragment(DownloadListFragment.class, new DownloadListFragment.DownloadListState(2 , downloadedStories), true);
				}
			}
		}));
		if (stories.size() == 0){
			BaseModelListVO listVO = new BaseModelListVO(VIEW_TYPE_STORY_ROW);
			listVO.setItemList(null);
			models.add(listVO);

			listVO = new BaseModelListVO(VIEW_TYPE_STORY_ROW);
			listVO.setItemList(null);
			models.add(listVO);
		}else {
			int storySize = stories.size() >= showMax ? showMax : stories.size();
			List<BaseModel> stories2 = new ArrayList<>();
			for (int i = 0; i < storySize;i++){
				stories2.add(stories.get(i));
				if (stories2.size() >= 4){
					BaseModelListVO listVO = new BaseModelListVO(VIEW_TYPE_STORY_ROW);
					listVO.setCallback(itemClickListener);
					listVO.setItemList(stories2);
					models.add(listVO);
					stories2.clear();
				}
			}
			if (stories2.size() > 0) {
				// Same capping and placeholder rule as books, using a StoryInfo with id -1.
				if (storySize == showMax){
					StoryInfo storyInfo = new StoryInfo();
					storyInfo.setStoryId(-1);
					stories2.add(storyInfo);
				}
				BaseModelListVO listVO = new BaseModelListVO(VIEW_TYPE_STORY_ROW);
				listVO.setCallback(itemClickListener);
				listVO.setItemList(stories2);
				models.add(listVO);
				stories2.clear();
			}
		}

		models.add(new BaseModelVO(null,VIEW_TYPE_DIVIDER));

		models.add(new BaseModelVO(null,VIEW_TYPE_FOOTER));

        setData(models);

        // The play list is built from all loaded stories, not only the up to 11 shown in the grid.
        if (stories != null && stories.size() > 0){
            storyList.clear();
            for (int i = 0;i < stories.size();i++){
                com.caldevio.core.model.StoryInfo storyInfo = com.caldevio.core.model.StoryInfo.fromModel(stories.get(i));
                storyList.add(storyInfo);
            }
        }
    }

	/**
	 * Shared by every book and story row. It sorts the clicked model by its type, and the id -1
	 * placeholders open the full list instead of an item.
	 */
	ItemClickCallback itemClickListener = new ItemClickCallback() {
		@Override
		public void onItemClick(Object data) {
			if (data != null) {
				if (data instanceof BookInfo) {
					BookInfo bookInfo = (BookInfo) data;
					UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(bookInfo.getBookId()+","+bookInfo.getName(),"user_bookshelf_page_downloaded_book", SessionUtils.getSessionId()));
					if (bookInfo.getBookId() == -1){
						FragmentNavigator.startFragment(DownloadListFragment.class, new DownloadListFragment.DownloadListState(1 , downloadedBooks), true);
					}else {
						PlaybackActivity.start(getHostActivity(), bookInfo.getBookId(), bookInfo.getExtFlag(), bookInfo.getVersion());
					}
				} else if (data instanceof BookCollectionInfo) {
					BookCollectionInfo collection = (BookCollectionInfo) data;
					BookCollectionActivity.start(getHostActivity(), collection.getCollectId());
				}else if (data instanceof StoryInfo) {
					StoryInfo storyInfo = (StoryInfo) data;
					UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(storyInfo.getStoryId()+","+storyInfo.getName(),"user_bookshelf_page_downloaded_story", SessionUtils.getSessionId()));
					if (storyInfo.getStoryId() == -1){
						FragmentNavigator.startFragment(DownloadListFragment.class, new DownloadListFragment.DownloadListState(2 , downloadedStories), true);
					}else {
						// Playback starts at the chosen story with storyList as the queue.
						ListenActivity.start(getHostActivity(), storyInfo.getStoryId(), storyList);
					}
				}else if (data instanceof StoryCollectionInfo) {
					StoryCollectionInfo collection = (StoryCollectionInfo) data;
					// Story collections of type 4 open StoryCollectionFragment in place. Every
					// other type starts StoryCollectionActivity.
					if (collection.getType() == 4) {
						FragmentNavigator.showFragment(StoryCollectionFragment.class, Integer.valueOf(collection.getCollectId()), true);
					}else {
						StoryCollectionActivity.start(getHostActivity(), collection.getCollectId());
					}
				}

			}
		}
	};
	/**
	 * Reads download records off the main thread and converts them to models. bookTasks and
	 * storyTasks are filled directly from the worker. The model lists are kept in this task until
	 * onLoaded copies them into the fragment's lists.
	 */
	class DownloadDataTask extends AsyncTask<Void, Void, Long> {
		final List<BaseModel> bookModels = new ArrayList<BaseModel>();
		final List<BaseModel> storyModels = new ArrayList<BaseModel>();
		List<DownloadRecord> bookRecords;
		List<DownloadRecord> storyRecords;


		@Override
		protected Long doInBackground(Void... voids) {
			List<DownloadRecord> bookDownloads = DownloadTaskManager.getInstance().getBookRecords(true);
			bookRecords = new ArrayList<>();
			if (bookDownloads != null && bookDownloads.size() > 0){
				bookRecords.addAll(bookDownloads);
			}
			// Single stories and story collections are merged into one list, so both end up in
			// storyTasks and in the story section.
			List<DownloadRecord> storyDownloads = DownloadTaskManager.getInstance().getStoryRecords(false);
			List<DownloadRecord> collectionDownloads = DownloadTaskManager.getInstance().getStoryCollectionRecords(true);
			storyRecords = new ArrayList<>();
			if (storyDownloads != null && storyDownloads.size() > 0){
				storyRecords.addAll(storyDownloads);
			}
			if (collectionDownloads != null && collectionDownloads.size() > 0){
				storyRecords.addAll(collectionDownloads);
			}
			if (bookRecords != null && bookRecords.size() > 0) {
				for (DownloadRecord tag : bookRecords) {
					// Records the converter cannot turn into a model are skipped entirely: they
					// get no task entry and no row.
					BaseModel model = DownloadModelConverter.toModel(tag);
					if (model != null) {
						if (model instanceof BookInfo) {
							bookTasks.put(((BookInfo) model).getBookId(), tag);
						} else if (model instanceof BookCollectionInfo) {
							bookTasks.put(((BookCollectionInfo) model).getCollectId(), tag);
						}
						bookModels.add(model);
					}
				}
			}
			if (storyRecords != null && storyRecords.size() > 0) {
				for (DownloadRecord tag : storyRecords) {
					BaseModel model = DownloadModelConverter.toModel(tag);
					if (model != null) {
						if (model instanceof StoryInfo) {
							storyTasks.put(((StoryInfo) model).getStoryId(), tag);
						} else if (model instanceof StoryCollectionInfo) {
							final int collectId = ((StoryCollectionInfo) model).getCollectId();
							storyTasks.put(collectId, tag);
							// Each story collection triggers a detail request. A non-empty result
							// records its stories for later file deletion, while an empty result
							// or a failure is reported through onLoadError.
							ApiClient.getStoryCollectionDetail(collectId, true).execute(new ApiRequests.RequestCallback<StoryCollectionDetail>() {
								@Override
								public void onSuccess(StoryCollectionDetail response) {
									if (response != null && response.getItems() != null && response.getItems().size() > 0) {
										collectionMixedInfos.add(new CollectionMixedInfo(collectId, response.getItems()));
									}else {
										onLoadError(true, 0, "\u52a0\u8f7d\u6570\u636e\u4e3a\u7a7a");
									}
								}

								@Override
								public void onFailure(int code, String error) {
									onLoadError(true, code, error);
								}
							});
						}
						storyModels.add(model);
					}
				}
			}
			// No timestamp is produced, so onLoaded always receives null.
			return null;
		}

		@Override
		protected void onPostExecute(Long aLong) {
			onLoaded(aLong);
		}

		protected void onLoaded(Long ts) {
			super.onPostExecute(ts);
			// Replaces the fragment's lists with the freshly loaded ones, so that later deletes
			// and the "more" actions use the current data.
			downloadedBooks.clear();
			downloadedBooks.addAll(bookModels);
			downloadedStories.clear();
			downloadedStories.addAll(storyModels);
			refreshItems(bookModels, storyModels);
		}

	}
}
