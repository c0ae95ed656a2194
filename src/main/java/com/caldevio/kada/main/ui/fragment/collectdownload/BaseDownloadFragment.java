/*
 * Serves as the base for download lists. initContentView registers four row types and runs
 * loadDataRunnable on a daemon thread. The runnable gathers pending then finished tasks from the
 * subclass and converts each task to a book or story info. It indexes the original task by id in
 * one of four type-specific SparseArrays, then posts the infos to setDownloadItems on the handler.
 * setDownloadItems rebuilds every display row from the list it is given. Removals and edit-mode
 * toggles both go back through it.
 */
package com.caldevio.kada.main.ui.fragment.collectdownload;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.google.gson.Gson;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.kada.db.download.entity.DownloadInfo;
import com.caldevio.kada.download.DownloadInfoConverter;
import com.caldevio.kada.main.common.DataListFragment2;
import com.caldevio.kada.main.model.BaseBookStoryInfo;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.ui.bookshelf.BookShelfBookListViewHolder;
import com.caldevio.kada.main.ui.bookshelf.StoryListViewHolder;
import com.caldevio.kada.main.viewholders.BigSeparatorViewHolder;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BookStoryModelListVO;
import com.caldevio.logging.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseDownloadFragment extends DataListFragment2 {

	protected static final int TYPE_BOOKSHELF_ITEM = 1;

	protected static final int TYPE_BOOK_LIST = 2;

	protected static final int TYPE_SEPARATOR = 3;

	protected static final int TYPE_FOOTER = 4;

	/**
	 * Replaced with a new list on every setDownloadItems.
	 */
	private List<BaseModel> displayModels;

	/**
	 * The list last passed to setDownloadItems. Removal edits it in place before rebuilding.
	 */
	private List<BaseBookStoryInfo> downloadInfos;

	private boolean editMode = false;

	/**
	 * The four task maps are keyed by the info id cast to int. They are filled on the loader
	 * thread, and a later task with the same id overwrites an earlier one, so a finished task
	 * replaces a pending one.
	 */
	protected SparseArray<DownloadInfo> bookTasks = new SparseArray<>();

	protected SparseArray<DownloadInfo> bookCollectionTasks = new SparseArray<>();

	protected SparseArray<DownloadInfo> storyTasks = new SparseArray<>();

	protected SparseArray<DownloadInfo> storyCollectionTasks = new SparseArray<>();

	protected Gson gson = new Gson();

	public BaseDownloadFragment() {
		// The parent receives 0 where the collect variant passes a separator type.
		super(0, "", null);
	}

	/**
	 * Uses the same ids as the collect fragment. A removal counts only when the item is still in
	 * downloadInfos, so a repeated event for the same item does nothing after the first.
	 */
	private OnItemEventListener actionListener = new OnItemEventListener() {

		@Override
		public boolean onItemEvent(int id, Object... param) {
			boolean result = false;
			switch (id) {
				// item clicked
				case 601:
				case 701:
					result = true;
					try {
						onItemClick(param[0]);
					} catch (Throwable t) {
						LogHelper.logException(t);
					}

					break;
				// item removed
				case 602:
				case 702:
					result = true;
					try {
						if (param[0] instanceof BaseBookStoryInfo) {
							BaseBookStoryInfo model = (BaseBookStoryInfo) param[0];
							if (downloadInfos != null && downloadInfos.contains(model)) {
								downloadInfos.remove(model);
								onItemRemoved(model);
								setDownloadItems(downloadInfos);
							}
						}
					} catch (Throwable t) {
						LogHelper.logException(t);
					}
					break;
			}
			return result;
		}
	};

	protected abstract List<DownloadInfo> getPendingTasks();

	protected abstract List<DownloadInfo> getFinishedTasks();

	protected abstract void onItemRemoved(BaseBookStoryInfo model);

	protected abstract int getListViewType();

	protected abstract void onItemClick(Object item);

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		super.initContentView(savedInstanceState);
		//隐藏加载框
		getLoadingView().setVisibility(View.GONE);
		setBackgroundDrawable(null);
		HashMap<Integer, Class<?>> viewHolders = new HashMap<Integer, Class<?>>();
		viewHolders.put(TYPE_BOOKSHELF_ITEM, StoryListViewHolder.class);
		viewHolders.put(TYPE_BOOK_LIST, BookShelfBookListViewHolder.class);
		viewHolders.put(TYPE_SEPARATOR, SeparatorViewHolder.class);
		viewHolders.put(TYPE_FOOTER, BigSeparatorViewHolder.class);
		ViewHolderFactory viewHolderFactory = new ViewHolderFactory(this, viewHolders);
		viewHolderFactory.setListener(actionListener);
		setViewHolderFactory(viewHolderFactory);
		((ThreadService) ProxyRegistry.getDefault().getProxy("thread_service")).executeDaemon(loadDataRunnable,"LoadDownloadDataJob");
	}

	/**
	 * Called before loading finishes, this passes null and so shows the empty placeholder rows.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		setDownloadItems(downloadInfos);
	}

	public boolean isEditMode() {
		return this.editMode;
	}

	/**
	 * Rows are a separator, then groups of up to three items, then a footer. For example, 5 items
	 * give 4 rows: the separator, a group of 3, a group of 2 and the footer. A null or empty list
	 * gives the separator, two placeholder rows and the footer.
	 */
	public void setDownloadItems(List<BaseBookStoryInfo> items) {
		this.downloadInfos = items;
		this.displayModels = new ArrayList<BaseModel>();
		displayModels.add(new BaseModelVO(null, TYPE_SEPARATOR));
		List<BaseModel> models = new ArrayList<BaseModel>();
		if (items == null || items.size() == 0) {
			BookStoryModelListVO headerEmpty = new BookStoryModelListVO(this.editMode, null, getListViewType());
			displayModels.add(headerEmpty);
			BookStoryModelListVO emptyLayout = new BookStoryModelListVO(this.editMode, null, getListViewType());
			displayModels.add(emptyLayout);
		} else {
			for (int i = 0; i < items.size(); i++) {
				models.add(items.get(i));
				if (models.size() >= 3) {
					addGroup(models);
				}
			}
			if (models.size() > 0) {
				addGroup(models);
			}
			// The hook receives the full current list and is skipped when it is empty.
			onItemsChanged(items);
		}
		displayModels.add(new BaseModelVO(null, TYPE_FOOTER));
		setDataList(displayModels);
	}

	private void addGroup(List<BaseModel> models) {
		BookStoryModelListVO groupVo = new BookStoryModelListVO(editMode, models, getListViewType());
		displayModels.add(groupVo);
		models.clear();
	}

	protected void onItemsChanged(List<BaseBookStoryInfo> items) {
	}

	private Runnable loadDataRunnable = new Runnable() {

		// Created once with the runnable and handed directly to setDownloadItems.
		private List<BaseBookStoryInfo> infos = new ArrayList<>();

		private List<DownloadInfo> tasks;
		
		@Override
		public void run() {
			List<DownloadInfo> pendings = getPendingTasks();
			List<DownloadInfo> finished = getFinishedTasks();
			tasks = new ArrayList<DownloadInfo>();
			if (pendings != null && pendings.size() > 0) {
				tasks.addAll(pendings);
			}
			if (finished != null && finished.size() > 0) {
				tasks.addAll(finished);
			}
			if (tasks != null && tasks.size() > 0) {
				for (DownloadInfo info : tasks) {
					// Tasks that do not convert are dropped from both the display and the task
					// maps.
					BaseBookStoryInfo bookStoryInfo = DownloadInfoConverter.toBookStoryInfo(info);
					if (bookStoryInfo == null){
						continue;
					}
					infos.add(bookStoryInfo);
					// The first matching type wins. An info of none of these types is shown but
					// not indexed.
					if (bookStoryInfo instanceof StoryInfo) {
						storyTasks.put((int) bookStoryInfo.getId(), info);
					} else if (bookStoryInfo instanceof StoryCollectionInfo) {
						storyCollectionTasks.put((int) bookStoryInfo.getId(), info);
					} else if (bookStoryInfo instanceof BookInfo) {
						bookTasks.put((int) bookStoryInfo.getId(), info);
					} else if (bookStoryInfo instanceof BookCollectionInfo) {
						bookCollectionTasks.put((int) bookStoryInfo.getId(), info);
					}
				}
			}
			// Handing the result to the handler keeps setDownloadItems and setDataList off the
			// loader thread.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					setDownloadItems(infos);
				}
			});
		}
	};
}
