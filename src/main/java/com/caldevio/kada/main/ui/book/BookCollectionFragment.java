/*
 * Shows one book collection. loadDetail fetches its detail on a pool thread and posts the result
 * to the page's handler, where showDetail builds the rows (banner, description, then books in rows
 * of three) and refreshes the bottom subscribe bar. Subscribe-status events for this collection,
 * login events and pull-down refresh all run loadDetail again, except a status-0 event, which
 * cancels the subscription through the shared controller instead. Book clicks reach
 * mOnEventProcessor through the view holders and open the player only once a detail has been
 * shown.
 */
package com.caldevio.kada.main.ui.book;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.BookAPI;
import com.caldevio.kada.main.event.BookSubscribeStatusEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.subscribe.CollectionSubscribeController;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.ThreadPoolUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.module.bookplayer.BookPlayerActivity;
import com.caldevio.kada.widget.BookCollectionSubscribeView;
import com.caldevio.kada.widget.CollectionSubscribeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A book collection's page: its banner (subscribe state, reading dimensions, introduction), its
 * description, then its books three to a row. A book opens the book player within the collection;
 * the subscribe bar under the page subscribes (a paid collection: its order), the banner's subscribed
 * button cancels the subscription.
 */
public class BookCollectionFragment extends BaseCollectionFragment {

    /**
     * View types mapped to their holders in onCreateView; the rows built by showDetail carry these
     * numbers.
     */
    static final int VIEW_TYPE_BANNER = 400;
    static final int VIEW_TYPE_DESCRIPTION = 401;
    static final int VIEW_TYPE_BOOKS = 402;
    /**
     * showDetail cuts the collection's book list into rows of this size.
     */
    private static final int BOOKS_PER_ROW = 3;

    /**
     * The last detail passed to showDetail, possibly null; book clicks, the introduction link,
     * subscribing and cancelling read it and do nothing while it is null.
     */
    private BookCollectionDetailInfo detailInfo;
    /**
     * Holds the detail request's callback; created on the first load, reused by later loads and
     * cleared in onDestroy.
     */
    private StrongReference<DefaultCallback> detailReference;
    /**
     * Created by the first subscribe or cancel and shared by both; released in onDestroy.
     */
    private CollectionSubscribeController subscribeController;
    /**
     * Bottom bar, added to the list's parent the first time a detail is shown.
     */
    private BookCollectionSubscribeView subscribeView;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Each view type maps to the holder class that draws it; one event processor serves all of
        // them.
        Map map = new HashMap();
        map.put(VIEW_TYPE_BANNER, BookCollectionBannerViewHolder.class);
        map.put(VIEW_TYPE_DESCRIPTION, BookCollectionDescriptionViewHolder.class);
        map.put(VIEW_TYPE_BOOKS, BookCollectionListViewHolder.class);
        BaseViewHolderCreator viewHolderCreator = new BaseViewHolderCreator(this, map);
        viewHolderCreator.setOnEventProcessor(mOnEventProcessor);
        setViewHolderCreator(viewHolderCreator);
        showLoadingView();
        loadDetail();
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEventMainThread(BookSubscribeStatusEvent event) {
                // Only events for this collection act: status 0 cancels the subscription, and any
                // other status reloads the detail so the banner and bar show the new state.
                if (event.getCollectId() == collectId && event.getStatus() == 0) {
                    cancelSubscribe();
                } else if (event.getCollectId() == collectId) {
                    loadDetail();
                }
            }

            // The request depends on whether the user is logged in, so a login fetches the detail
            // again.
            public void onEventMainThread(LoginEvent event) {
                loadDetail();
            }
        }).tryToRegisterIfNot();
    }

    @Override
    protected void doRefresh() {
        loadDetail();
    }

    /**
     * Each call puts a fresh callback into the one reference before starting the request; both
     * outcomes are posted to the page's handler, so showDetail or the error view run there rather
     * than on the pool thread.
     */
    private void loadDetail() {
        if (detailReference == null) {
            detailReference = new StrongReference<DefaultCallback>();
        }
        detailReference.set(new DefaultCallback<BookCollectionDetailInfo>() {
            @Override
            public void onDataReceived(final BookCollectionDetailInfo data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showDetail(data);
                    }
                });
            }

            @Override
            public void onException(final int code, final String message) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleErrorOccurred(true, code, message);
                    }
                });
            }
        });
        // a logged-in user's request is a synchronous one: it is sent from a background thread
        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BookAPI.getBookCollectionItem(collectId, UserService.getInstance().isLogining(), detailReference);
            }
        });
    }

    /**
     * Rows come in a fixed order: banner, description, then books. With seven books the loop adds
     * two full rows of three and the leftover book becomes a fifth row after the loop. A null
     * detail ends the load and leaves the rows as they were.
     */
    void showDetail(BookCollectionDetailInfo data) {
        detailInfo = data;
        if (data == null) {
            handleLoadComplete(false);
            return;
        }
        showTitle(data.getName());
        showSubscribeBar(data);
        List<BaseModel> rows = new ArrayList<BaseModel>();
        rows.add(new BaseModelVO(data, VIEW_TYPE_BANNER));
        rows.add(new BaseModelVO(data, VIEW_TYPE_DESCRIPTION));
        List<BaseModel> row = new ArrayList<BaseModel>();
        if (data.getItems() != null) {
            for (BookInfo book : data.getItems()) {
                BookListItem item = new BookListItem(1, book);
                // Every book carries the collection's subscribe status.
                item.setSubscribeStatus(data.getSubscribe());
                row.add(item);
                if (row.size() == BOOKS_PER_ROW) {
                    rows.add(new BaseModelListVO(VIEW_TYPE_BOOKS, row));
                    // A new list is started rather than the old one cleared, because the full list
                    // now belongs to the row just added.
                    row = new ArrayList<BaseModel>();
                }
            }
        }
        if (!row.isEmpty()) {
            rows.add(new BaseModelListVO(VIEW_TYPE_BOOKS, row));
        }
        reloadData(rows);
        handleLoadComplete(false);
    }

    private OnEventProcessor mOnEventProcessor = new OnEventProcessor() {
        @Override
        public boolean process(int eventId, Object... params) {
            // Consumes only a book click whose first parameter is a BookInfo and only once a
            // detail is loaded, because the player is opened with the whole collection; anything
            // else returns false.
            if (eventId == BookCollectionListViewHolder.BOOK_CLICK_TYPE && params != null && params.length > 0
                    && params[0] instanceof BookInfo && detailInfo != null) {
                BookInfo book = (BookInfo) params[0];
                // The habit value is the collection id and book id joined by a comma, e.g. 12,345.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(collectId + "," + book.getBookId(),
                        "book_collection_book_click", TimeUtil.currentTime()));
                BookPlayerActivity.start(getContext(), book.getBookId(), detailInfo);
                return true;
            }
            return false;
        }
    };

    private void showSubscribeBar(BookCollectionDetailInfo data) {
        if (subscribeView == null) {
            // Created once and only updated by later details; it is laid over the list at the
            // bottom of the list's parent.
            subscribeView = new BookCollectionSubscribeView(getContext());
            ((ViewGroup) getListView().getParent()).addView(subscribeView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            subscribeView.setOnChildViewClickListener(new OnChildViewClickListener() {
                @Override
                public void onChildViewClick(View childView, int action, Object object) {
                    // The introduction area opens the collection's web page; any other child
                    // subscribes.
                    if (childView.getId() == R.id.introduceLayout) {
                        ActivityUtil.nextBookCollectionTitleWebViewActivity(getContext(), detailInfo);
                    } else {
                        subscribe();
                    }
                }
            });
        }
        subscribeView.update(CollectionSubscribeView.getSubscribeInfo(data.getSubscribe() == 1, data.getCount(),
                data.getExtFlag(), data.getPrice(), data.getOriginalPrice(), data.getDeductionType(), false));
        // A subscribed collection (subscribe 1) hides the bar; any other value shows it.
        subscribeView.setVisibility(data.getSubscribe() == 1 ? View.GONE : View.VISIBLE);
    }

    private void subscribe() {
        if (detailInfo == null) {
            return;
        }
        // The controller is keyed by this collection's id and this class's name and gets the
        // current detail before each run, so it acts on the detail last shown.
        if (subscribeController == null) {
            subscribeController = new CollectionSubscribeController(getContext(), String.valueOf(collectId),
                    BookCollectionFragment.class.getSimpleName());
        }
        subscribeController.setCollectionInfo(detailInfo);
        subscribeController.execute();
    }

    private void cancelSubscribe() {
        if (detailInfo == null) {
            return;
        }
        if (subscribeController == null) {
            subscribeController = new CollectionSubscribeController(getContext(), String.valueOf(collectId),
                    BookCollectionFragment.class.getSimpleName());
        }
        subscribeController.setCollectionInfo(detailInfo);
        subscribeController.executeCancel();
    }

    @Override
    public void onDestroy() {
        // The request was given detailReference rather than the callback, so clearing it here lets
        // go of a callback whose request may still be running.
        if (detailReference != null) {
            detailReference.clear();
        }
        if (subscribeController != null) {
            subscribeController.release();
        }
        super.onDestroy();
    }
}
