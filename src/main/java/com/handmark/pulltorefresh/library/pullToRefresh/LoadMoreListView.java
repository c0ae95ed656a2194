package com.handmark.pulltorefresh.library.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * ListView that asks its listener for more when it is scrolled to its last item, showing a
 * loading footer until stopLoadMore.
 */
public class LoadMoreListView extends ListView {

    private final LoadMoreTrigger trigger;
    private final TextView footerView;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setGravity(Gravity.CENTER);
        footerView.setText("加载中...");
        trigger = new LoadMoreTrigger() {
            @Override
            void onLoadingChanged(boolean loading) {
                if (loading) {
                    addFooterView(footerView, null, false);
                } else {
                    removeFooterView(footerView);
                }
            }
        };
        super.setOnScrollListener(trigger);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        trigger.setOuterListener(listener);
    }

    public void setOnRefreshListener(PullToRefreshBase.PullRefreshListener listener) {
        trigger.setListener(listener);
    }

    public void setPullLoadEnable(boolean enable) {
        trigger.setEnabled(enable);
    }

    public void stopLoadMore() {
        trigger.stop();
    }
}
