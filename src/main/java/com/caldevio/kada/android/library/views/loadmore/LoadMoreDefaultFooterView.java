package com.caldevio.kada.android.library.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Footer line under a list that tells the state of loading the next page: loading, failed, or
 * no more items. It is hidden while the list is empty.
 */
public class LoadMoreDefaultFooterView extends TextView {

    public LoadMoreDefaultFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreDefaultFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void onLoading(LoadMoreContainer container) {
        setText("加载中...");
        setVisibility(VISIBLE);
    }

    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        if (empty) {
            setVisibility(GONE);
        } else if (!hasMore) {
            setText("没有更多了");
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        setText(errorMessage == null || errorMessage.length() == 0 ? "加载失败" : errorMessage);
        setVisibility(VISIBLE);
    }
}
