/*
 * Shows a titled list of book collection categories. Setup installs a view-holder factory that
 * maps one view type to the category holder, shows a loading state, then requests the categories.
 * Each returned item is wrapped with that view type, collected into categoryModels and handed to
 * setData through the handler, while a failed request shows a load error. Becoming visible logs a
 * category-view habit event.
 */
package com.caldevio.kada.main.ui.book;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionCategoryInfo;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.BookCollectionCategoryViewHolder;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.vo.BaseModelVO;

import java.util.ArrayList;
import java.util.HashMap;

public class BookCollectionCategoryFragment extends RecyclerDataListFragment2 {

    /**
     * Key under which BookCollectionCategoryViewHolder is registered, and the tag put on every
     * loaded item, so both uses must stay the same value.
     */
    static final int VIEW_TYPE_CATEGORY = 100;
    ViewHolderFactory adapter;
    private ArrayList<BaseModel> categoryModels = new ArrayList<BaseModel>();
    public BookCollectionCategoryFragment() {
        super(0, "", null);
    }
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        showTitle("分类");
        // Runs before loadCategories so the factory is already installed as the data loader when
        // the posted setData arrives.
        loadDataIfReady();
        //加载进度条
        showLoading();
        loadCategories();
    }

    private void loadDataIfReady() {
        HashMap map = new HashMap<>();
        map.put(VIEW_TYPE_CATEGORY, BookCollectionCategoryViewHolder.class);

        adapter = new ViewHolderFactory(this, map);
        setDataLoader(adapter);
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View view = window.getDecorView();
                if (view != null) {
                    // The window's decor background is removed and the fragment is painted white,
                    // so only that white shows behind the list.
                    view.setBackgroundDrawable(null);
                }
            }
        }
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void loadCategories() {
        BookApi.fetchCategories(new API.ResponseCallback() {

            @Override
            public void onSuccess(Object data) {
                // Unchecked cast: the callback's data must be an ArrayList of
                // BookCollectionCategoryInfo, or a ClassCastException is thrown here.
                onCategoriesLoaded((ArrayList<BookCollectionCategoryInfo>) data);
            }

            public void onCategoriesLoaded(ArrayList<BookCollectionCategoryInfo> data) {
                for (int i = 0; i < data.size(); ++i) {
                    BaseModelVO vo = new BaseModelVO(data.get(i), VIEW_TYPE_CATEGORY);
                    categoryModels.add(vo);
                }
                // setData is posted through the fragment's handler instead of being called
                // directly, so the list update runs on the handler's thread rather than on
                // whatever thread delivered the callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setData(categoryModels);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Every failure shows the same fixed message; errorCode and message are not passed
                // on.
                onLoadError(true, 0, "加载数据为空");
            }
        });
    }
    /**
     * 当前Fragment是否可见
     *
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void dispatchVisibility(boolean isVisibleToUser, boolean viewModified) {
        super.dispatchVisibility(isVisibleToUser, viewModified);
        // Only a change to visible is tracked, giving one event each time the fragment is shown.
        if (isVisibleToUser) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "book_category_view", TrackingUtils.getTrackingInfo()));
        }
    }
}
