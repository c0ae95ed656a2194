/*
 * Shows a list page whose content comes from a URL passed to setArgument, which stores its title
 * and config type. Call setArgument before initContentView, since initContentView shows the stored
 * title and starts the load. initContentView registers three row view holders, shows the loading
 * view and calls refreshData. refreshData fetches the config list for configType, then posts
 * buildItemList and onDataLoaded to the fragment's handler. buildItemList flattens the groups into
 * one row per item, except subject groups. Each time the fragment becomes visible, it records a
 * tracking habit.
 */
package com.caldevio.kada.main.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.ConfigListApi;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.PayExcellentBookViewHolder;
import com.caldevio.kada.main.viewholders.PayExcellentMoreHeaderViewHolder;
import com.caldevio.kada.main.viewholders.PayExcellentStoryViewHolder;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.ViewTypes;
import com.caldevio.logging.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayExcellentMoreFragment extends RecyclerDataListFragment2 {

	public static final int MODE_BOOK = 1;
	public static final int MODE_STORY = 2;

	/**
	 * The four fields start as empty strings and change only when setArgument accepts a URL.
	 */
	private String moduleName = "";
	private String path = "";
	private String configType = "";
	private String title = "";

	public PayExcellentMoreFragment() {
		super(MODE_BOOK,"", null);
	}

	@Override
	public void setArgument(Object obj) {
		if(obj instanceof String){
			try{
				String url = (String)obj;
				Uri uri = Uri.parse(url);
				String module = uri.getQueryParameter("module");
				String path = uri.getQueryParameter("path");
				String tl = uri.getQueryParameter("title");
				String ct = uri.getQueryParameter("configType");
				// All four query parameters must be present and non-empty, or none is stored. For
				// example, a URL with module, path and configType but no title leaves all four
				// fields at their previous values.
				if(module != null && module.length() > 0 && path != null && path.length() > 0
						&& ct != null && ct.length() > 0 && !TextUtils.isEmpty(tl)){
					this.moduleName = module;
					this.path = path;
					this.configType = ct;
					this.title =tl;
				}
			}catch (Exception e){
				LogHelper.logException(e);
			}
		}
	}

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		super.initContentView(savedInstanceState);
		showTitle(title);
		// Setup and loading run only while a live host activity exists. Otherwise no view holders
		// are set and no request is made.
		if(getHostActivity() != null && !getHostActivity().isFinishing()) {
			getHostActivity().getWindow().setBackgroundDrawable(null);
			int wh = ScreenUtils.dip2px(getHostActivity(), 40.0F);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wh, wh);
			lp.setMargins(ScreenUtils.dip2px(getHostActivity(), 12.0F), ScreenUtils.dip2px(getHostActivity(), 9.0F), 0, 0);
			setBackgroundColor(KaDaApplication.instance.getResources().getColor(R.color.white));
			// Maps each row view type id to its holder class. Subject rows use the header holder.
			HashMap<Integer, Class<?>> viewHolders = new HashMap<Integer, Class<?>>();
			viewHolders.put(ViewTypes.View_Type_Mother_Excellent_Book.getId(), PayExcellentBookViewHolder.class);
			viewHolders.put(ViewTypes.View_Type_Mother_Excellent_Story.getId(), PayExcellentStoryViewHolder.class);
			viewHolders.put(ViewTypes.View_Type_Mother_Excellent_Subject.getId(), PayExcellentMoreHeaderViewHolder.class);
			ViewHolderFactory viewHolderFactory = new ViewHolderFactory(this, viewHolders);
			this.setViewHolderFactory(viewHolderFactory);
			showLoading();
			refreshData();
		}
	}

	@Override
	protected void refreshData() {
		ConfigListApi.getListConfig(configType, new API.ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				// Unchecked cast: the success payload is taken to be a list of grouped VOs.
				final List<BaseModelListVO> items = (List<BaseModelListVO>)object;
				postItems(items);
			}

			public void postItems(final List<BaseModelListVO> items) {
				// Posting through the handler makes the list rebuild and onDataLoaded run on the
				// handler's thread, not the callback's.
				getHandler().post(new Runnable(){

					@Override
					public void run() {
						buildItemList(items);
						// Runs even when buildItemList skipped the reload because the result was
						// empty.
						onDataLoaded(false);
					}
				});

			}

			@Override
			public void onFailure(int responseCode, String errorMsg) {
				onLoadError(true, 0, "加载失败");
			}
		});
	}

	/**
	 * Flattens groups into rows and skips groups with a null or empty item list. For example, a
	 * subject group of 3 plus a book group of 2 gives 3 rows: the whole subject, book 1 and book
	 * 2. A null or empty input leaves the current list untouched.
	 */
	private void buildItemList(List<BaseModelListVO> items) {
		if(items != null && items.size() > 0){
			List<BaseModel> list = new ArrayList<>();
			for(BaseModelListVO item : items){
				if(item.getItemList() != null && item.getItemList().size() > 0) {
					if (item.getViewType() == ViewTypes.View_Type_Mother_Excellent_Subject.getId()) {
						//（专题）一个Item单独展示
						list.add(item);
					} else {
						for (BaseModel model : item.getItemList()) {
							// Each split row is a new single-item VO that keeps the group's view
							// type. This relies on a fresh VO returning a list that accepts add.
							BaseModelListVO modelListVO = new BaseModelListVO();
							modelListVO.setViewType(item.getViewType());
							modelListVO.getItemList().add(model);
							list.add(modelListVO);
						}
					}
				}
			}
			reloadList(list);
		}
	}

	@Override
	public void dispatchVisibility(boolean visible, boolean isAnyParentHidden) {
		super.dispatchVisibility(visible, isAnyParentHidden);
		if(visible) {
			// Fires on every transition to visible, not just the first.
			UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "recommended_purchase_view", TrackingUtils.getTime()));
		}
	}

}
