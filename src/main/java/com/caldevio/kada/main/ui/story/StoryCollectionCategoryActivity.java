/*
 * Shows the story category list. doInitData shows the loading state and requests the categories
 * through StoryAPI, passing a callback held in a StrongReference. On data, the callback posts to
 * the activity handler, adds one category view per entry and hides the loader. An empty or null
 * result shows the empty state, and a failure shows the error state, whose retry click runs
 * doInitData again. onDestroy clears the reference and destroys the loading view, and every resume
 * records a category-view habit event.
 */
package com.caldevio.kada.main.ui.story;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.StoryAPI;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.model.StoryCollectionCategoryInfo;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.widget.StoryCollectionCategoryTypeView;

import java.util.List;

public class StoryCollectionCategoryActivity extends BaseActivity {
    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.loadingView)
    DataLoadingView loadingView;
    @BindView(R.id.category_container)
    LinearLayout categoryContainer;

    /**
     * Holds the callback for the current request. It is created on the first load, reused on each
     * retry and cleared and dropped in onDestroy.
     */
    private StrongReference<DefaultCallback> strongReference;

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_collection_category;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        // From KitKat on, the title bar is padded at the top by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBarView.setPadding(0, LocalDisplay.getStatusBarHeight(), 0, 0);
        }
        titleBarView.setTitle("分类");
    }


    @Override
    public void doInitListener() {
        super.doInitListener();
        titleBarView.setLeftOnClickListener(listener);
        loadingView.setOnRetryClickListener(listener);
    }

    @Override
    public void doInitData() {
        super.doInitData();
        loadingView.showLoading();
        if (strongReference == null) {
            strongReference = new StrongReference<>();
        }
        DefaultCallback callback = new DefaultCallback<List<StoryCollectionCategoryInfo>>() {
            @Override
            public void onDataReceived(final List<StoryCollectionCategoryInfo> data) {
                // View changes are posted to the activity's handler rather than run directly in
                // the callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null || data.size() == 0) {
                            loadingView.showEmpty();
                            return;
                        }
                        // Adds views in list order without removing earlier children. For three
                        // categories, three type views are appended to the container.
                        for (int i = 0; i < data.size(); i++) {
                            StoryCollectionCategoryTypeView view = new StoryCollectionCategoryTypeView(StoryCollectionCategoryActivity.this);
                            view.update(data.get(i));
                            categoryContainer.addView(view);
                        }
                        loadingView.hide();
                    }

                });

            }

            @Override
            public void onException(int exceptionCode, String message) {
                super.onException(exceptionCode, message);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.showError();
                    }
                });
            }
        };
        // The callback is placed in the reference before the request starts, so the API reaches it
        // only through the reference.
        strongReference.set(callback);
        StoryAPI.getStoryCategoryList(strongReference);
    }

    @Override
    public void onResume() {
        super.onResume();
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "story_kind_view", TimeUtil.currentTime()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != strongReference) {
            strongReference.clear();
            strongReference = null;
        }
        if (null != loadingView) {
            loadingView.destroy();
        }
    }

    /**
     * Handles the title-bar back button by finishing, and the error area by reloading. Clicks on
     * any other id do nothing.
     */
    KaDaApplication.OnClickWithAnimListener listener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            switch (v.getId()) {
                case R.id.rl_title_bar_left:
                    finish();
                    break;
                case R.id.error_container:
                    doInitData();
                    break;
            }
        }
    };
}
