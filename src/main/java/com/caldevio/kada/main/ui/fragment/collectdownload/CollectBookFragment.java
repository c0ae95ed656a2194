/*
 * Provides the book tab of the favorites list on top of BaseCollectFragment. It builds the paged
 * list source, opens a tapped book or book collection, and sends an unfavorite request for single
 * books. It reloads on type 1 favorite events and logs a usage habit on clicks, deletes and each
 * time the tab becomes visible.
 */
package com.caldevio.kada.main.ui.fragment.collectdownload;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.FavoriteService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.api.BookAPI;
import com.caldevio.kada.main.common.DataListModel;
import com.caldevio.kada.main.event.FavoriteEvent;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.bookplayer.BookPlayerActivity;

public class CollectBookFragment extends BaseCollectFragment {

	@Override
	protected DataListModel getDataListModel() {
		BookAPI.PaginationCollectionListAPI api = new BookAPI.PaginationCollectionListAPI(
				"favorite", "getBook2List.json");
		return new DataListModel(api, 60);
	}

	@Override
	protected void doItemViewClick(Object item) {
		// Stops before starting an activity when there is no host activity or it is finishing.
		if (getContext() == null || getContext().isFinishing()) {
			return;
		}
		// These defaults stay when the item is neither type, so the habit is still logged, as
		// ",0".
		long id = 0;
		String type = "";
		if (item instanceof BookInfo) {
			BookInfo bookInfo = (BookInfo) item;
			id = bookInfo.getBookId();
			type = "1";
			BookPlayerActivity.start(getContext(),bookInfo.getBookId(),bookInfo.getExtFlag(),bookInfo.getVersion());
		} else if (item instanceof BookCollectionInfo) {
			BookCollectionInfo bookInfo = (BookCollectionInfo) item;
			id = bookInfo.getId();
			type = "2";
			ActivityUtil.nextNewBookCollectionActivity(
					getContext(),
					bookInfo.getCollectId());
		}
		// The payload is the type and then the id. A BookInfo with id 42 gives "1,42". A
		// collection uses getId, not the collect id it navigates with.
		UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(type + "," + id,
				"collect_center_book_content_click",
				TimeUtil.currentTime()));
	}

	@Override
	protected void doFavoriteDelete(final BaseModel model) {
		if (model instanceof BookInfo) {
			final BookInfo info = (BookInfo) model;
			UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
					String.valueOf(info.getBookId()), "collect_center_book_content_delete",
					TimeUtil.currentTime()));
			// Only BookInfo models are handled. The FavoriteService cache drops the id only inside
			// onDataReceived, after the server call returns data.
			BookAPI.bookAPI_collectBook(info.getBookId(), 1, 2,
					new DefaultCallback() {
						@Override
						public void onDataReceived(Object data) {
							FavoriteService favoriteService = (FavoriteService) ServiceProxyFactory
									.getProxy().getService("favorite_service");
							favoriteService.removeBookId(info.getBookId());
						}
					});
		}
	}
	
	@Override
	protected void doFavoriteEvent(FavoriteEvent event) {
		// Only type 1 events reload the list.
		if (event.getType()==1) {
			loadData();
		}
	}

	@Override
	public void onVisibleChangedToUser(boolean isVisibleToUser, boolean isHappenCreated) {
		// The base visibility handling runs before the view habit is logged.
		super.onVisibleChangedToUser(isVisibleToUser, isHappenCreated);
		if (isVisibleToUser) {
			UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(
					"", "collect_center_book_view",
					TimeUtil.currentTime()));
		}
	}

	@Override
	protected int getViewType() {
		return 2;
	}
}
