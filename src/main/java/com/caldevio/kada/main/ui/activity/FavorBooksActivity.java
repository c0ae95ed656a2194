/*
 * Shows a back button and a three-column pull-to-refresh book grid fed by a BookGridAdapter.
 * onCreate sets the layout, wires the views through initViews and then calls loadData. A pull from
 * the top calls loadData again through onRefresh, while a pull from the bottom is closed at once
 * through onLoadMore.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.pullToRefresh.LoadMoreGridView;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.adapter.BookGridAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class FavorBooksActivity extends BaseActivity implements PullToRefreshBase.PullRefreshListener<PullToRefreshGridView>  {

    public static final String className = FavorBooksActivity.class.getName();

    private static final int pageSize = 90;

    com.handmark.pulltorefresh.library.PullToRefreshGridView gridView;
    BookGridAdapter adapter;

    public static final void start(Context context) {
        Intent intent = new Intent(context, FavorBooksActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);
        // initViews has to come first because it creates gridView and adapter, which the refresh
        // callbacks use.
        initViews();
        loadData();
    }

    protected void initViews() {
        findViewById(R.id.back).setOnClickListener(new KaDaApplication.ClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
        // The listview id must be a PullToRefreshGridView whose inner view is a LoadMoreGridView,
        // or the casts here and on the next line throw ClassCastException.
        gridView = (com.handmark.pulltorefresh.library.PullToRefreshGridView)findViewById(R.id.listview);
        ((LoadMoreGridView)gridView.getRefreshableView()).setNumColumns(3);
        // BOTH allows pulling from the top and from the bottom, so either onRefresh() or onLoadMore() below can
        // fire.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        adapter = new BookGridAdapter(this);
        // The adapter gets the inner AbsListView rather than the pull-to-refresh wrapper.
        adapter.setListView((AbsListView)gridView.getRefreshableView());
        gridView.setAdapter(adapter);
    }

    protected void loadData() {
    }

    @Override
    public void onRefresh() {

        loadData();
    }

    @Override
    public void onLoadMore() {

        // Ends the load-more state right away, so the bottom pull does not stay in its loading
        // indicator.
        gridView.loadComplete();

    }
}
