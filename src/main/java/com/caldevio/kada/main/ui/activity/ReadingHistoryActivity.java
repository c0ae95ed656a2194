/*
 * Lists the stories the user has read in a four-column pull-to-refresh grid, under a header with
 * the total book count and listening time. Records come from BookService; the list is reloaded on
 * pull-to-refresh and whenever a ReadingChangedEvent arrives on EventBus. A tap first plays a
 * short shrink animation, and only when it ends is the grid position mapped to an adapter row. The
 * record's status then decides between a delete dialog and opening PlaybackActivity, passing the
 * cover bitmap and its screen position for a transition. The adapter sizes covers to the screen
 * width and slides each row in from the current scroll direction.
 */
package com.caldevio.kada.main.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldevio.core.manager.CoreManager;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.AccountService;
import com.caldevio.core.service.BookService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.db.main.entity.ReadingRecord;
import com.caldevio.kada.main.playback.PlaybackActivity;
import com.caldevio.kada.main.ui.holder.ViewHolder;
import com.caldevio.kada.main.ui.adapter.BaseListAdapter;
import com.caldevio.kada.main.ui.dialog.DeleteBookDialog;
import com.caldevio.kada.main.utils.BitmapUtils;
import com.caldevio.kada.main.utils.ImageLoader2;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.TimeUtils;
import com.caldevio.kada.main.views.HeaderGridView;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.main.views.EmptyStateView;
import com.caldevio.pulltorefresh.PullToRefreshBase;
import com.caldevio.pulltorefresh.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull-to-refresh listener; the library calls b when the user pulls.
 */
public class ReadingHistoryActivity extends BaseActivity implements PullToRefreshBase.b_2<HeaderGridView> {

    public static final String CLASS_NAME = ReadingHistoryActivity.class.getName();

    public static final void start(Context context) {
        Intent intent = new Intent(context, ReadingHistoryActivity.class);
        context.startActivity(intent);
    }

    private PullToRefreshGridView listView;
    private ReadingHistoryAdapter adapter;
    private TextView booksFinishedView;
    private TextView timeFinishedView;
    /**
     * Set to 1 and not read by the code here.
     */
    private int pageNum = 1;
    private EmptyStateView loadingHelper = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initViews();
        // The loading view is created at the end of initViews, so it must run before showLoading.
        loadingHelper.showLoading();
        // Loads the list straight away; refreshList hides the loading view when done.
        refreshList();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void initViews() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.book_finished_layout, null);
        headerView.findViewById(R.id.back).setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });

        booksFinishedView = (TextView) headerView.findViewById(R.id.books_finished);
        timeFinishedView = (TextView) headerView.findViewById(R.id.time_finished);
        listView = (PullToRefreshGridView) findViewById(R.id.listview);
        ((HeaderGridView) listView.getRefreshableView()).setNumColumns(4);
        listView.setOnRefreshListener(this);
        // Tracks scroll direction for the adapter's slide-in animation: rows that appear while
        // scrolling down come up from below, and scrolling up brings them down from above.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        scrolling = false;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrolling = true;
                        break;
                    case SCROLL_STATE_FLING:
                        scrolling = true;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrolling) {
                    // The direction changes only when the first visible row changes; if it stays
                    // the same, lastFirstVisible is left alone.
                    if (firstVisibleItem > lastFirstVisible) {
                        adapter.setDirection(ReadingHistoryAdapter.DIRECTION_DOWN);
                        listView.invalidate();
                    } else if (firstVisibleItem < lastFirstVisible) {
                        adapter.setDirection(ReadingHistoryAdapter.DIRECTION_UP);
                        listView.invalidate();
                    } else {
                        return;
                    }
                    lastFirstVisible = firstVisibleItem;
                }
            }
        });

        ((HeaderGridView) listView.getRefreshableView()).setOnItemClickListener(new KaDaApplication.OnItemClickListener() {
            @Override
            public void onItemViewClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Ignores taps while a tap animation is running; the flag is cleared in
                // onAnimationEnd.
                if (!itemAnimating) {
                    AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            itemAnimating = false;
                            int positionFinal = position;
                            // The header takes a full row of grid positions, so headerCount times
                            // the column count is subtracted. For example, with one header and 4
                            // columns, grid position 5 becomes adapter row 1.
                            if (((HeaderGridView) listView.getRefreshableView()).getHeaderViewCount() > 0) {
                                int headerCount =  ((HeaderGridView) listView.getRefreshableView()).getHeaderViewCount();
                                positionFinal = positionFinal - headerCount * ((HeaderGridView) listView.getRefreshableView()).getNumColumns();
                            }
                            // Positions that fall in the header row or past the data are ignored.
                            if (positionFinal < 0 || positionFinal >= adapter.getCount()) {
                            } else {
                                ReadingRecord item = (ReadingRecord) adapter.getDataItem(positionFinal);
                                if (item != null) {
                                    // Records with status 3 or 4 offer deletion instead of
                                    // playback.
                                    if (item.getStatus().intValue() == 3 || item.getStatus().intValue() == 4) {
                                        final ReadingRecord finalItem = item;
                                        // The record is captured so that onDelete can find it by
                                        // book id, even if the list was reloaded while the dialog
                                        // was open.
                                        DeleteBookDialog deleteBookDialog = new DeleteBookDialog(ReadingHistoryActivity.this, new DeleteBookDialog.OnDeleteListener() {
                                            @Override
                                            public void onDelete() {
                                                // Removes the record for the book chosen when the
                                                // dialog opened, wherever it now sits.
                                                for (int i = 0; i < adapter.getCount(); i++) {
                                                    ReadingRecord current = (ReadingRecord) adapter.getDataItem(i);
                                                    if (current != null && current.getBookId() == finalItem.getBookId()) {
                                                        adapter.removeItem(i);
                                                        adapter.notifyDataSetChanged();
                                                        break;
                                                    }
                                                }
                                            }
                                        });
                                        deleteBookDialog.show();
                                    } else {
                                        UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + item.getBookId(), "clickmybookopen", TimeUtils.getCurrentTime()));
                                        int[] location = new int[2];
                                        ScaleDraweeView cover = (ScaleDraweeView) view.findViewById(R.id.cover);
                                        cover.getLocationOnScreen(location);
                                        // Clears any bitmaps left from an earlier tap before new
                                        // ones are set for PlaybackActivity.
                                        KaDaApplication.getInstance().setSharedBitmaps((List) null);
                                        List<Bitmap> bitmaps = new ArrayList<>();
                                        // The cover is drawn to a bitmap at its current size so
                                        // the playback page can animate from the same place and
                                        // size.
                                        Bitmap bm = BitmapUtils.drawableToBitmap(cover.getDrawable(), cover.getWidth(), cover.getHeight());
                                        if (bm != null) {
                                            bitmaps.add(bm);
                                            KaDaApplication.getInstance().setSharedBitmaps(bitmaps);
                                            PlaybackActivity.AnimationOrigin animationOrigin = new PlaybackActivity.AnimationOrigin(location[0], location[1], cover.getWidth(), cover.getHeight());
                                            PlaybackActivity.start(ReadingHistoryActivity.this, (int)item.getBookId(), item.getVersion(), item.getCoverUrl(), item.getBookType(), animationOrigin);
                                        } else {
                                            PlaybackActivity.start(ReadingHistoryActivity.this, (int)item.getBookId(), item.getVersion(), item.getCoverUrl(), item.getBookType());
                                        }
                                    }
                                }
                            }
                        }


                    };
                    itemAnimating = true;
                    // The pivot is set before the shrink to 0.8 scale, which lasts 100 ms; the tap
                    // is handled in the listener when the shrink ends.
                    com.nineoldandroids.view.ViewHelper.setPivotX(view, 0.5f);
                    com.nineoldandroids.view.ViewHelper.setPivotY(view, 0.5f);
                    ScaleAnimator animator = new ScaleAnimator(0.8f);
                    animator.setTarget(view).setDuration(100L).start();
                    animator.addListener(listenerAdapter);
                }
            }
        });
        adapter = new ReadingHistoryAdapter(this);
        // bindView is given the grid before the header and adapter are set on it.
        adapter.bindView(listView.getRefreshableView());
        ((HeaderGridView) listView.getRefreshableView()).addHeaderView(headerView, null, false);
        ((HeaderGridView) listView.getRefreshableView()).setAdapter(adapter);
        // Fills the header counts once; later updates come through reloadList.
        updateStats();
        // The loading view is built only after the list is set up, so calls to showLoading or
        // hideLoading before this point would find it null.
        loadingHelper = new EmptyStateView(this, listView);
    }

    @Override
    public void b() {
        refreshList();
    }

    /**
     * Passes -1 to getReadingRecords. A null result keeps the current items. Either way it
     * finishes the refresh and hides the loading view.
     */
    void refreshList() {
        List<ReadingRecord> list = BookService.getInstance().getReadingRecords(-1);
        if (list != null) {
            adapter.clear();
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
        listView.h();
        loadingHelper.hideLoading();
    }

    public void updateStats() {
        long totalListenTime = AccountService.getInstance().getTotalListenTime();
        // The total book count comes from the core statistics, not from the size of the list
        // shown.
        int totalCount = (int) CoreManager.getInstance().getStatistics().getBookCount();               //总读过书本数
        booksFinishedView.setText("已阅读" + totalCount + "本");
        timeFinishedView.setText("用时" + TimeUtils.formatDuration(totalListenTime));
        booksFinishedView.invalidate();
        timeFinishedView.invalidate();
    }

    public void onEvent(BookService.ReadingChangedEvent event) {
        reloadList();
    }

    /**
     * Same reload as refreshList, but it also refreshes the header stats and leaves the loading
     * view alone.
     */
    protected void reloadList() {
        List<ReadingRecord> list = BookService.getInstance().getReadingRecords(-1);
        if (list != null) {
            adapter.clear();
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
        listView.h();
        updateStats();
    }

    /**
     * These fields are shared between the scroll listener and the tap handler.
     */
    private boolean scrolling = false;
    private boolean itemAnimating;
    private int lastFirstVisible = 0;

    public static class ReadingHistoryAdapter extends BaseListAdapter<ReadingRecord> {

        public static int DIRECTION_DOWN = 1;
        public static int DIRECTION_UP = 2;

        private int direction = DIRECTION_DOWN;

        public ReadingHistoryAdapter(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            // 25 dp converted to pixels and rounded; this is the distance each row slides in from.
            offset = 25 * density + 0.5f;
            int margin1 = (int)context.getResources().getDimension(R.dimen.listen_grid_view_item_margin_left);
            int margin2 = (int)context.getResources().getDimension(R.dimen.listen_grid_view_item_margin_right);
            int margin3 = (int)context.getResources().getDimension(R.dimen.listen_grid_view_item_padding_right);
            int margin4 = (int)context.getResources().getDimension(R.dimen.listen_grid_view_item_padding_left);
            int spacing = (int) context.getResources().getDimension(R.dimen.grid_view_spacing2);
            int column = 4;
            Point screenSize = ScreenUtils.getScreenSize(context);
            // Splits the screen width, less four margins and three gaps, over 4 columns. For
            // example, with a 1080 px width, 80 px of margins and 20 px spacing, (1080 - 80 - 60)
            // / 4 = 235 px wide, and 235 * 32 / 25 = 300.8 truncates to 300 px tall.
            itemWidth = (int) ((screenSize.x - margin1 - margin2 - margin4 - margin3 - 3 * spacing) / ((float)column));
            itemHeight = (int) (itemWidth * 32f / 25f);
        }

        private float offset;
        private int itemWidth;
        private int itemHeight;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = View.inflate(context, R.layout.book_gird_item_layout, null);
            }
            ScaleDraweeView coverView = (ScaleDraweeView) ViewHolder.get(convertView, R.id.cover);
            if (coverView != null) {
                String nextUrl = items.get(position).getCoverUrl();
                boolean needLoad = true;
                // The cover's last URL is stored as a tag on the view, so a recycled view showing
                // the same cover skips the reload and a different URL replaces it.
                if(coverView.getTag(R.id.list_item_image_url) != null) {
                    String previousUrl = (String) coverView.getTag(R.id.list_item_image_url);
                    if (TextUtils.equals(previousUrl, nextUrl)) {
                        needLoad = false;
                    }
                }
                if (needLoad) {
                    coverView.setTag(R.id.list_item_image_url, nextUrl);
                    ImageLoader2.load(nextUrl, coverView, itemWidth, itemHeight);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
                // The cover is set to the cell size less the story margin on each axis and
                // centred.
                layoutParams.width = itemWidth - (int) context.getResources().getDimension(R.dimen.story_margin);
                layoutParams.height = itemHeight - (int) context.getResources().getDimension(R.dimen.story_margin);
                layoutParams.gravity = Gravity.CENTER;
                coverView.setLayoutParams(layoutParams);
            }
            // Every call to getView, including rebinds of visible rows, starts a one-second slide
            // from plus or minus offset to 0, with the sign taken from the last scroll direction.
            ObjectAnimator translationX = ObjectAnimator.ofFloat(convertView, "translationY", new float[]{direction == DIRECTION_DOWN ? offset : -offset, 0});
            translationX.setDuration(1000);
            translationX.start();
            return convertView;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }
    }
}
