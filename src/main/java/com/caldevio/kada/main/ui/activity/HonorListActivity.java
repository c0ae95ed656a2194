/*
 * Lists the user's medals in a grid under a header that shows how many have been gained. Medals
 * come from ConfigService in reloadMedals, which runs once at creation and again on each medal
 * event EventBus delivers between onCreate and onDestroy. Tapping a medal plays a short scale-up
 * on its cell, then hands the cell's bitmap to the application and opens a MedalDialog for that
 * record. Scroll callbacks tell the adapter whether the grid is moving up or down.
 */
package com.caldevio.kada.main.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.caldevio.core.service.ConfigService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.db.main.entity.MedalRecord;
import com.caldevio.kada.main.ui.adapter.MedalAdapter;
import com.caldevio.kada.main.ui.dialog.MedalDialog;
import com.caldevio.kada.main.views.HeaderGridView;
import com.caldevio.kada.main.views.MedalDraweeView;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.main.views.fontinator.FontTextView;
import com.caldevio.kada.main.views.MedalDrawable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HonorListActivity extends BaseActivity {

    public static final String className = HonorListActivity.class.getName();

    private FontTextView honorCountText;
    private HeaderGridView gridView;
    private MedalAdapter adapter;
    private MedalDialog medalDialog;
    /**
     * Set while a tap animation runs, so further taps are ignored and only one dialog opens per
     * animation.
     */
    private boolean animating;

    //用户是否滑动了界面
    private boolean scrolling = false;
    /**
     * First visible position from the last recorded direction change, compared in onScroll to tell
     * which way the grid moves.
     */
    private int lastFirstVisible = 0;

    public static final void start(Context context) {
        Intent intent = new Intent(context, HonorListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_honor_list);

        initViews();
        reloadMedals();

        // Registration makes EventBus deliver medal events to the onEvent methods below until
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    protected void initViews() {
        findViewById(R.id.back).setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });

        View headerView = LayoutInflater.from(this).inflate(R.layout.honor_got,null);
        honorCountText = (FontTextView) headerView.findViewById(R.id.honor_got);
        gridView = (HeaderGridView)findViewById(R.id.listview);
        gridView.setOnItemClickListener(new KaDaApplication.OnItemClickListener() {
            @Override
            public void onItemViewClick(AdapterView<?> parent, final View view, final int position, long id) {

                //判断是否正在动画
                if(adapter != null && !animating){

                    animating = true;

                    ScaleAnimator scaleAnimator = new ScaleAnimator(1.2F);
                    // Scales the tapped cell to 1.2 times over 100 ms; the dialog opens only when
                    // this animation ends.
                    scaleAnimator.setTarget(view).setDuration(100L).start();

                    scaleAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animating = false;
                            // Grid positions count the header as a full row of cells, so the data
                            // index is position minus header count times column count; with one
                            // header and three columns, position 5 is medal 2 and positions 0 to 2
                            // are skipped.
                            if(position - (gridView.getHeaderViewCount() * gridView.getNumColumns() ) >= 0){
                                final MedalRecord record = (MedalRecord) adapter.getDataItem(position - (gridView.getHeaderViewCount() * gridView.getNumColumns()));
                                if(record != null){

                                    // The shared bitmaps are cleared first, then set to a list
                                    // holding the tapped medal's bitmap, or to an empty list when
                                    // the cell has none loaded.
                                    KaDaApplication.getInstance().setSharedBitmaps((List) null);
                                    List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                                    // Assumes each cell is a FrameLayout whose first child is a
                                    // MedalDraweeView drawing a MedalDrawable; otherwise these
                                    // casts throw.
                                    MedalDraweeView drawee = (MedalDraweeView) ((FrameLayout) view).getChildAt(0);
                                    if (drawee != null && drawee.getDrawable() != null &&
                                            ((MedalDrawable) drawee.getDrawable()).getBitmap() != null) {
                                        bitmaps.add(((MedalDrawable) drawee.getDrawable()).getBitmap());
                                    }
                                    KaDaApplication.getInstance().setSharedBitmaps(bitmaps);

                                    // A new dialog is built for each tap and stored in
                                    // medalDialog, replacing the previous reference.
                                    medalDialog = new MedalDialog(HonorListActivity.this,
                                            (int) record.getMedalId(), record.getName(), record.getDescription(),
                                            record.getGained().booleanValue(), record.getImageUrl());
                                    medalDialog.show();

                                }
                            }
                        }
                    });
                }

            }
        });
        adapter = new MedalAdapter(this);
        gridView.addHeaderView(headerView, null, false);
        gridView.setAdapter(adapter);

        showMedalCount();

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                switch (scrollState) {
                    //用户停止滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrolling = false;
                        break;
                    //表示用户的手指放到控件上且没有抬起去。
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrolling = true;
                        break;
                    //表示用户手指抬起。但还是惯性动作
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrolling = true;
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Direction is only tracked while the user drags or flings; scroll calls that
                // arrive while the grid is idle leave lastFirstVisible untouched.
                if (scrolling) {
                    // Moving the first visible position from 6 to 9 means SCROLL_DOWN, and going
                    // back to 6 means SCROLL_UP. An equal value returns early, so there is no
                    // redraw and no update.
                    if (firstVisibleItem > lastFirstVisible) {
                        adapter.setScrollDirection(MedalAdapter.SCROLL_DOWN);
                        // Redraws the grid after the adapter's direction changes.
                        gridView.invalidate();
                    } else if (firstVisibleItem < lastFirstVisible) {
                        adapter.setScrollDirection(MedalAdapter.SCROLL_UP);
                        gridView.invalidate();
                    } else {
                        return;
                    }
                    lastFirstVisible = firstVisibleItem;
                }
            }
        });
    }

    public void showMedalCount(){
        long medalCount = ConfigService.getInstance().getMedalCount();
        // Reads the count from ConfigService, not from the adapter's items.
        honorCountText.setText("已获得" + medalCount + "个勋章");
    }

    /**
     * EventBus finds these handlers by their onEvent name and event type; both kinds of change
     * lead to a full reload.
     */
    public void onEvent(ConfigService.MedalChangedEvent event){
        reloadMedals();
    }

    public void onEvent(ConfigService.MedalListChangedEvent event){
        reloadMedals();
    }

    public void reloadMedals(){

        List<MedalRecord> records = ConfigService.getInstance().getMedals();
        // Clearing before adding means a null list from ConfigService leaves an empty grid rather
        // than stale medals.
        adapter.clearItems();
        if (records != null) {
            adapter.addItems(records);
        }
        adapter.notifyDataSetChanged();
        showMedalCount();

    }
}
