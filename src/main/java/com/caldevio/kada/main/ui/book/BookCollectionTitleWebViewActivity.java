/*
 * Shows a book collection's introduction web page with a subscribe bar below it. doInitView reads
 * the collection from the intent and closes the screen when it is absent; otherwise it sets the
 * title and the bar and loads the page. doInitListener sends bar clicks to a subscribe controller
 * that is made on first use. It also listens for subscribe status events, which update the shared
 * info and redraw the bar. onDestroy releases the controller.
 */
package com.caldevio.kada.main.ui.book;

import android.view.View;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.event.BookSubscribeStatusEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.subscribe.CollectionSubscribeController;
import com.caldevio.kada.main.ui.activity.BaseTitleWebViewActivity;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.widget.BookCollectionSubscribeView;
import com.caldevio.kada.widget.CollectionSubscribeView;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A book collection's introduction page, with its subscribe bar under the page.
 */
public class BookCollectionTitleWebViewActivity extends BaseTitleWebViewActivity {

    @BindView(R.id.subscribeView)
    BookCollectionSubscribeView subscribeView;

    private BookCollectionDetailInfo info;
    private CollectionSubscribeController subscribeController;

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_collection_title_web_view;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        // The listener and share methods read this field, and a missing extra ends the activity at
        // once.
        info = (BookCollectionDetailInfo) getIntent().getSerializableExtra(ActivityUtil.INTENT_KEY_BOOK_COLLECTION_DETAIL_INFO);
        if (info == null) {
            finish();
            return;
        }
        if (titleBarView != null) {
            titleBarView.setTitle(info.getName());
        }
        // The collection counts as subscribed only when its flag is exactly 1.
        showSubscribeBar(info.getSubscribe() == 1);
        loadUrl();
    }

    private void showSubscribeBar(boolean subscribed) {
        subscribeView.updateIntroduction(CollectionSubscribeView.getSubscribeInfo(subscribed, info.getCount(),
                info.getExtFlag(), info.getPrice(), info.getOriginalPrice(), info.getDeductionType(), false));
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        subscribeView.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View childView, int action, Object object) {
                // A click does nothing when the collection is already subscribed, so no subscribe
                // flow starts from the bar.
                if (info == null || info.getSubscribe() == 1) {
                    return;
                }
                // The controller is built on the first click and reused after that; onDestroy
                // releases it.
                if (subscribeController == null) {
                    subscribeController = new CollectionSubscribeController(BookCollectionTitleWebViewActivity.this,
                            String.valueOf(info.getCollectId()), BookCollectionTitleWebViewActivity.class.getSimpleName());
                }
                // The current info is handed over on every click, not only when the controller is
                // made.
                subscribeController.setCollectionInfo(info);
                subscribeController.execute();
            }
        });
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEventMainThread(BookSubscribeStatusEvent event) {
                // Events for other collections and events with status 0 are ignored. Status 1
                // marks the collection subscribed; any other nonzero status, for example 2, marks
                // it not subscribed and redraws the bar.
                if (info != null && event.getCollectId() == info.getCollectId() && event.getStatus() != 0) {
                    info.setSubscribe(event.getStatus() == 1 ? 1 : 0);
                    showSubscribeBar(event.getStatus() == 1);
                }
            }
        });
    }

    @Override
    protected void loadUrl() {
        // With no network the error view is shown and nothing is loaded.
        if (!NetworkUtils.isReachable()) {
            showError();
            return;
        }
        if (contentWebView != null && info != null) {
            // The parameter is appended directly to the base URL, so id 42 adds collectId=42; the
            // base URL must therefore end where a parameter can follow.
            contentWebView.loadUrl(API.URL_BOOK_COLLECTION_INTRODUCTION() + "collectId=" + info.getCollectId());
        }
    }

    @Override
    protected void doShareHabit() {
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(info.getCollectId()), "book_collection_intro_share_click", TimeUtil.currentTime()));
    }

    @Override
    protected void doShareHabitSuccess(SHARE_MEDIA platform) {
        // The habit value for a successful share is the collection id and the platform joined by a
        // comma.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(info.getCollectId() + "," + platform, "book_collection_intro_share_success", TimeUtil.currentTime()));
    }

    @Override
    protected void onDestroy() {
        // A controller exists only if the bar was clicked. It is released before the base class
        // tears down.
        if (subscribeController != null) {
            subscribeController.release();
        }
        super.onDestroy();
    }
}
