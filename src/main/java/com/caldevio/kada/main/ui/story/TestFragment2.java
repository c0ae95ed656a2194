/*
 * Builds a white, multi-type story home list that shows a banner carousel row above the story
 * sections, fed by two independent requests. Banner and story results are kept in the banners and
 * stories fields. Whichever callback runs while the other list is already filled assembles the
 * rows: one banner-group item of view type 101 wrapping the banners, followed by every story
 * section, handed to replaceData. The first load draws cached data before network data arrives,
 * while refreshData fetches stories without a cache step and reports success or failure to the
 * list base class. Each time loading begins, a story_home_view habit is recorded.
 */
package com.caldevio.kada.main.ui.story;

import android.os.Bundle;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.ApiClient;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.main.common.RecyclerDataListNoTitleFragment;
import com.caldevio.kada.main.viewholders.AutoLayoutViewHolder;
import com.caldevio.kada.main.viewholders.CommonBannerViewHolder;
import com.caldevio.kada.main.viewholders.BannerViewHolder;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.viewholders.OrgSlideViewHolder;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.viewholder.StoryCateItem;
import com.caldevio.kada.main.viewholders.StoryOneByThreeViewHolder;
import com.caldevio.kada.main.viewholders.StoryTwoByTwoViewHolder;
import com.caldevio.kada.main.viewholders.StoryListViewHolder;
import com.caldevio.kada.main.viewholders.DataListTitleViewHolder;
import com.caldevio.kada.main.model.BannerInfo;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.ViewTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestFragment2 extends RecyclerDataListNoTitleFragment {
	/**
	 * Local view type for the banner carousel row; it is mapped to CommonBannerViewHolder below
	 * and set on the wrapper item that each assembly path puts first.
	 */
	static final int VIEW_TYPE_BANNER_GROUP = 101;

	/**
	 * Latest banner list, replaced only by a non-null cached list or a non-empty network list; the
	 * story callbacks read it to decide whether to prepend a banner row.
	 */
	List<BaseModel> banners = new ArrayList<>();
	/**
	 * Latest story sections; banner results are rendered only once this is non-empty.
	 */
	List<BaseModel> stories = new ArrayList<>();

	/**
	 * Registers each view holder by type id before any data arrives, because replaceData can hand
	 * the adapter a row of type 101 and the adapter must already know it; loading starts only
	 * after the adapter is installed.
	 */
	@Override
	protected void onFragmentCreated (Bundle savedInstanceState) {
		super.onFragmentCreated(savedInstanceState);

		setContainerBackground(this.getResources().getColor(R.color.white));

		Map<Integer, Class<?>> viewTypeMap = new HashMap<>();
		viewTypeMap.put(ViewTypes.View_Type_Separator.getId(), SeparatorViewHolder.class);	//分隔符
		viewTypeMap.put(ViewTypes.View_Type_DataList_Banner.getId(), BannerViewHolder.class);	//Banner
		viewTypeMap.put(ViewTypes.View_Type_DataList_StoryCate.getId(), StoryCateItem.class);	//故事分类
		viewTypeMap.put(ViewTypes.View_Type_DataList_Title.getId(), DataListTitleViewHolder.class);	//标题
		viewTypeMap.put(ViewTypes.View_Type_DataList_OrgSlide.getId(), OrgSlideViewHolder.class);	//机构滚动栏
		viewTypeMap.put(ViewTypes.View_Type_DataList_StoryCollect2X2.getId(), StoryTwoByTwoViewHolder.class);	//故事集2x2
		viewTypeMap.put(ViewTypes.View_Type_DataList_StoryCollect1X3.getId(), StoryOneByThreeViewHolder.class);	//故事集1x3
		viewTypeMap.put(ViewTypes.View_Type_DataList_AutoLayout.getId(), AutoLayoutViewHolder.class);	//自动排列布局
		viewTypeMap.put(ViewTypes.View_Type_DataList_StoryList.getId(), StoryListViewHolder.class);	//故事列表
		viewTypeMap.put(VIEW_TYPE_BANNER_GROUP, CommonBannerViewHolder.class);

		MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter(this, viewTypeMap);
		this.onArgumentsSet(multiTypeAdapter);

		loadAll();
	}

	/**
	 * Cached banners only fill the banners field without rendering, so they appear once stories
	 * arrive; network banners re-render only when stories are already held. A failed banner
	 * request leaves the list as it is.
	 */
	void loadBanners() {
		ApiClient.getBannerList(new ApiRequests.ListDataCallback() {
			@Override
			public void onCache(Object data) {
				onBannersCached((List) data);
			}

			@Override
			public void onSuccess(Object data) {
				onBannersLoaded((List) data);
			}

			public void onBannersCached(List<BannerInfo> list) {
				if (list != null) {
					banners.clear();
					banners.addAll(list);
				}
			}

			// If stories are still empty, nothing is rendered here and the story callback picks up
			// these banners later. Example: 3 banners and 5 story sections give 6 rows, with the
			// banner group first.
			public void onBannersLoaded(List<BannerInfo> list) {
				if (list != null && list.size() > 0) {
					banners.clear();
					banners.addAll(list);
					List<BaseModel> temp = new ArrayList<BaseModel>();
					if (stories.size() > 0) {
						BaseModelListVO vo = new BaseModelListVO();

						vo.setViewType(VIEW_TYPE_BANNER_GROUP);
						vo.setItemList(banners);

						temp.add(vo);
						temp.addAll(stories);
						replaceData(temp);
					}
				}
			}

			@Override
			public void onFailure(int error, String message) {

			}
		});
	}

	/**
	 * Arguments are attached only for a non-null bundle; a null bundle leaves the fragment without
	 * arguments.
	 */
	public static TestFragment2 newInstance (Bundle bundle) {
		TestFragment2 fragment = new TestFragment2();
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	public TestFragment2() {
		super(1, "", null);
	}

	/**
	 * Reload path: banners go through the same flow as the first load, while stories use a
	 * callback with no cache step, so the old rows stay until the network answers.
	 */
	@Override
	protected void refreshData() {
		loadBanners();
		ApiClient.getStoryHomeData(new ApiRequests.RequestCallback() {
			@Override
			public void onSuccess(Object data) {
				onStoriesLoaded((List) data);
			}

			public void onStoriesLoaded(List<BaseModelListVO> data) {
				// A null or empty story list leaves the current rows and reports a load failure.
				{
					if (data != null && data.size() > 0) {
						stories.clear();
						stories.addAll(data);
						List<BaseModel> temp = new ArrayList<BaseModel>();
						if (banners.size() > 0) {
							BaseModelListVO vo = new BaseModelListVO();

							vo.setViewType(VIEW_TYPE_BANNER_GROUP);
							vo.setItemList(banners);

							temp.add(vo);
							temp.addAll(stories);
						} else {
							temp.addAll(stories);
						}

						replaceData(temp);
						// Marks the refresh finished only after the new rows are in place.
						onLoadSucceeded(false);
					} else {
						onLoadFailed(true, 0, "加载错误");
					}
				}
			}

			@Override
			public void onFailure(int error, String message) {
				onLoadFailed(true, error, message);
			}
		});
	}

	/**
	 * First load: both requests start at once and their order of arrival is not fixed, so story
	 * callbacks check banners and the banner callback checks stories before rendering.
	 */
	void loadAll() {
		loadBanners();
		ApiClient.getStoryHomeData(new ApiRequests.ListDataCallback() {
			@Override
			public void onCache(Object data) {
				onStoriesCached((List) data);
			}

			@Override
			public void onSuccess(Object data) {
				onStoriesLoaded((List) data);
			}

			// Cached stories are shown at once so the page is not blank; a later network result
			// replaces them through onStoriesLoaded.
			public void onStoriesCached(List<BaseModelListVO> list) {
				if (list != null && list.size() > 0 && list != null && list.size() > 0) {
					stories.clear();
					stories.addAll(list);
					List<BaseModel> temp = new ArrayList<BaseModel>();
					if (banners.size() > 0) {
						BaseModelListVO vo = new BaseModelListVO();

						vo.setViewType(VIEW_TYPE_BANNER_GROUP);
						vo.setItemList(banners);

						temp.add(vo);
						temp.addAll(stories);
					} else {
						temp.addAll(stories);
					}
					replaceData(temp);
				}
			}

			public void onStoriesLoaded(List<BaseModelListVO> data) {
				if (data != null && data.size() > 0) {
					if (data != null && data.size() > 0) {
						stories.clear();
						stories.addAll(data);
						List<BaseModel> temp = new ArrayList<BaseModel>();
						if (banners.size() > 0) {
							BaseModelListVO vo = new BaseModelListVO();

							vo.setViewType(VIEW_TYPE_BANNER_GROUP);
							vo.setItemList(banners);

							temp.add(vo);
							temp.addAll(stories);
						} else {
							temp.addAll(stories);
						}

						replaceData(temp);
					} else {
						onLoadFailed(true, 0, "加载错误");
					}
				}
			}

			@Override
			public void onFailure(int error, String message) {
				onLoadFailed(true, error, message);
			}
		});
	}

	/**
	 * Calls the base first so its loading state updates, then logs a view event only when
	 * isLoading is true, not when loading ends.
	 */
	@Override
	public void onLoadingStateChanged(boolean isLoading, boolean succeed) {
		super.onLoadingStateChanged(isLoading, succeed);
		if (isLoading) {
			UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("2", "story_home_view", SessionUtils.getSessionId()));
		}
	}
}
