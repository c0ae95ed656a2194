package com.caldevio.kada.main.views.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.caldevio.kada.main.listener.OnChildViewClickListener;

/**
 * A RelativeLayout that inflates {@link #getLayoutId()} into itself, binds its ButterKnife fields and then runs
 * initAttributeSet, doInitView, doInitListener and doInitData in that order. Clicks inside it are reported to the
 * owner through {@link #onChildViewClick(View, int, Object)}.
 */
public abstract class BaseRelativeLayout extends RelativeLayout {

    protected Context context;
    protected OnChildViewClickListener onChildViewClickListener;

    public BaseRelativeLayout(Context context) {
        this(context, null);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        ButterKnife.bind(this);
        initAttributeSet(attrs);
        doInitView();
        doInitListener();
        doInitData();
    }

    public abstract int getLayoutId();

    /**
     * Reads the view's own attributes into the bound views; called after the layout is inflated and bound.
     */
    protected void initAttributeSet(AttributeSet attrs) {
    }

    public void doInitView() {
    }

    public void doInitListener() {
    }

    public void doInitData() {
    }

    public void setOnChildViewClickListener(OnChildViewClickListener listener) {
        this.onChildViewClickListener = listener;
    }

    public void onChildViewClick(View childView, int action) {
        onChildViewClick(childView, action, null);
    }

    public void onChildViewClick(View childView, int action, Object object) {
        if (onChildViewClickListener != null) {
            onChildViewClickListener.onChildViewClick(childView, action, object);
        }
    }

    public void dispatchChildViewClick(View childView, int position) {
        onChildViewClick(childView, position, null);
    }
}
