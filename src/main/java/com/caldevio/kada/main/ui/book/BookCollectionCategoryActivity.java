/*
 * Shows a list of book categories. doInitData puts the loading view in its loading state, wraps a
 * result callback in a StrongReference and passes that reference to BookAPI.getBookCategoryList.
 * When the callback runs, it posts its UI work through getHandler(). On data it adds one
 * BookCollectionCategoryTypeView per item to the container; on an error it shows the error state,
 * and a tap on that state calls doInitData again. onDestroy clears and drops the reference holding
 * the callback.
 */
package com.caldevio.kada.main.ui.book;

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
import com.caldevio.kada.api.BookAPI;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.model.BookCollectionCategoryInfo;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.widget.BookCollectionCategoryTypeView;

import java.util.List;

public class BookCollectionCategoryActivity extends BaseActivity {

    @BindView(R.id.category_container)
    LinearLayout categoryContainer;
    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.loadingView)
    DataLoadingView loadingView;

    /**
     * Created on the first doInitData and reused on later retries, where set replaces the callback
     * it holds; onDestroy clears it and sets it back to null.
     */
    private StrongReference<DefaultCallback> strongReference;

    /**
     * A single listener serves both the title bar's left button, which closes the screen, and the
     * loading view's retry area, which reloads the data; the two are told apart by view id.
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

    @Override
    public void doInitView() {
        super.doInitView();
        // The title bar is padded down by the status bar height only on API 19 and above.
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
        DefaultCallback<List<BookCollectionCategoryInfo>> callback = new DefaultCallback<List<BookCollectionCategoryInfo>>() {
            @Override
            public void onDataReceived(final List<BookCollectionCategoryInfo> data) {
                // The view changes run in a Runnable posted through getHandler(), not directly
                // inside the callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null list and an empty list both lead to the empty state; for example,
                        // a list of 3 categories adds 3 subviews in list order and then hides the
                        // loading view.
                        if (data == null || data.size() == 0) {
                            loadingView.showEmpty();
                        } else {
                            for (int i = 0; i < data.size(); i++) {
                                BookCollectionCategoryTypeView subView = new BookCollectionCategoryTypeView(BookCollectionCategoryActivity.this);
                                subView.update(data.get(i));
                                categoryContainer.addView(subView);
                            }
                            loadingView.hide();
                        }
                    }
                });
            }

            @Override
            public void onException(int errorCode, String errorMessage) {
                super.onException(errorCode, errorMessage);
                // After the base handling, only the error state is shown; tapping error_container
                // restarts the whole load through doInitData.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.showError();
                    }
                });
            }
        };
        // The new callback must be stored before the reference is handed to BookAPI, because the
        // request gets only the reference and not the callback itself.
        strongReference.set(callback);
        BookAPI.getBookCategoryList(strongReference);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_collection_category;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a "book_category_view" habit with an empty first argument and the current time
        // on every resume, not just the first.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "book_category_view", TimeUtil.currentTime()));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before doInitData has created the
        // reference.
        if (strongReference != null) {
            strongReference.clear();
            strongReference = null;
        }

        if (loadingView != null) {
            loadingView.destroy();
        }
    }
}
