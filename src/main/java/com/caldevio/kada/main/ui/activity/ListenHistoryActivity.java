/*
 * Shows the locally stored listening history as a list under a header with a back button, the
 * number of books listened to and the total listening time. onCreate builds the adapter in history
 * mode, adds the header, wires the listeners and then loads everything once in loadHistory, with
 * pull-to-refresh turned off. Records become StoryInfo objects added as type-4 HomeVO items, one
 * after every fourth record and one for any remainder, followed by a single type-10 item. Scroll
 * callbacks pass the scroll direction to the adapter.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldevio.core.manager.CoreManager;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.HomeVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.AccountService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.db.main.entity.ListenRecord;
import com.caldevio.kada.main.ui.adapter.HistoryAdapter;
import com.caldevio.kada.main.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ListenHistoryActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private HistoryAdapter adapter;
    private ImageView backButton;
    private TextView listenNumText;
    private TextView listenTimeText;

    public static final void start(Context context) {
        Intent i = new Intent(context, ListenHistoryActivity.class);
        context.startActivity(i);
    }

    public static final void startWithStory(Context context, int storyId) {
        Intent i = new Intent(context, ListenHistoryActivity.class);
        i.putExtra("storyId", storyId);
        context.startActivity(i);
    }

    //用户是否滑动了界面
    private boolean scrolling = false;
    private int lastFirstVisible = 0;
    private float scrollOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activitiy_listen_history);

        listView = (PullToRefreshListView)findViewById(R.id.listview);
        adapter = new HistoryAdapter(this);
        adapter.setHistoryMode(true);

        View headView = getLayoutInflater().inflate(R.layout.activitiy_history_headview, null);
        // The header goes into the inner ListView, so the back button and totals scroll with the
        // history.
        listView.getRefreshableView().addHeaderView(headView);

        backButton = (ImageView) headView.findViewById(R.id.back);
        listenNumText = (TextView) headView.findViewById(R.id.listen_num);
        listenTimeText = (TextView) headView.findViewById(R.id.listen_time);

        // The header views must be looked up before initListeners, which attaches a click listener
        // to backButton.
        initListeners();
        loadHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        adapter.release();
    }

    void initListeners() {
        backButton.setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
        listView.setAdapter(adapter);

        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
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
                // Direction is recorded only while dragging or flinging; an unchanged first
                // visible position returns early and keeps lastFirstVisible as it is.
                if (scrolling) {
                    if (firstVisibleItem > lastFirstVisible) {
                        adapter.setScrollDirection(HistoryAdapter.SCROLL_DOWN);
                    } else if (firstVisibleItem < lastFirstVisible) {
                        adapter.setScrollDirection(HistoryAdapter.SCROLL_UP);
                    } else {
                        return;
                    }
                    lastFirstVisible = firstVisibleItem;
                }
            }
        });
    }

    void loadHistory() {
        // History is read once from local storage, so pulling in either direction is turned off.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        //本地历史记录
        List<ListenRecord> records = CoreManager.getInstance().getHistoryDao().queryHistory(-1);
        // An empty history adds no items, not even the closing type-10 item, but the adapter is
        // still notified and the header totals are still set.
        if (records.size() > 0) {
            List<BaseVO> storyInfos = new ArrayList<BaseVO>();
            for (int i=0;i<records.size();i++) {
                StoryInfo storyInfo = StoryInfo.createInfoByHistory(records.get(i));
                storyInfos.add(storyInfo);
                // An item is added after each fourth record and the working list is then cleared.
                // With 10 records, items are added after records 4 and 8, the block below adds one
                // for the last 2, and a type-10 item closes the list.
                if ((i + 1) % 4 == 0) {
                    HomeVO itemVO = new HomeVO();
                    itemVO.setItemType(4);
                    itemVO.setItemList(storyInfos);
                    adapter.addItem(itemVO);

                    storyInfos.clear();
                }
            }

            if (storyInfos.size() > 0) {
                HomeVO itemVO = new HomeVO();
                itemVO.setItemType(4);
                itemVO.setItemList(storyInfos);
                adapter.addItem(itemVO);
            }

            HomeVO itemVO = new HomeVO();
            itemVO.setItemType(10);
            adapter.addItem(itemVO);
        }

        adapter.notifyDataSetChanged();
        // Resets the pull-to-refresh state of the list.
        listView.onRefreshComplete();

        // The book count comes from a separate count query, not from records.size().
        listenNumText.setText("历史听书" + CoreManager.getInstance().getHistoryDao().getHistoryCount() + "本");
        long listenTime = AccountService.getInstance().getTotalListenTime();
        // Total listening time comes from AccountService rather than from the local records, and
        // is formatted by TimeUtils.formatDuration.
        listenTimeText.setText("用时" + TimeUtils.formatDuration(Long.valueOf(listenTime)));
    }
}
