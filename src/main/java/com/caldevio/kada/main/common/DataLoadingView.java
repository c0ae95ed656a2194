/*
 * Builds three full-size centred containers in code (loading with a spinner and text, error, and
 * empty) and stacks them in this FrameLayout, all hidden at first. Every public show method goes
 * through show(View), which makes exactly the given container visible and the others gone, or,
 * given null, hides the whole overlay. The error and empty variants differ only in the message set
 * on the shared text view before that call. The retry listener sits on the error container, and
 * release removes it.
 */
package com.caldevio.kada.main.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldevio.kada.R;

/**
 * Covers a screen's content while its data loads: a loading state, an error state whose area
 * (R.id.error_container) retries when tapped, an empty state with a message, or nothing.
 */
public class DataLoadingView extends FrameLayout {

    private LinearLayout loadingContainer;
    private LinearLayout errorContainer;
    private TextView errorTextView;
    private LinearLayout emptyContainer;
    private TextView emptyTextView;
    /**
     * Set by setUsedInCocos2dActivity; it makes show bring the overlay to the front, and that
     * method also makes the view clickable.
     */
    private boolean usedInCocos2dActivity;

    public DataLoadingView(Context context) {
        this(context, null);
    }

    public DataLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 16dp converted to pixels for the current screen, e.g. 32 px at a density of 2; used as
        // the padding on all four sides of each container.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        loadingContainer = newContainer(context, padding);
        loadingContainer.addView(new ProgressBar(context));
        TextView loadingTextView = newTextView(context);
        loadingTextView.setText(R.string.fr_loading);
        loadingContainer.addView(loadingTextView);

        errorContainer = newContainer(context, padding);
        errorContainer.setId(R.id.error_container);
        errorTextView = newTextView(context);
        errorContainer.addView(errorTextView);

        emptyContainer = newContainer(context, padding);
        emptyTextView = newTextView(context);
        emptyContainer.addView(emptyTextView);
    }

    private LinearLayout newContainer(Context context, int padding) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setPadding(padding, padding, padding, padding);
        container.setVisibility(GONE);
        // Each container fills the whole frame, so whichever one is visible covers the content
        // behind the overlay.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    private TextView newTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.text_color_3));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private void show(View state) {
        loadingContainer.setVisibility(state == loadingContainer ? VISIBLE : GONE);
        errorContainer.setVisibility(state == errorContainer ? VISIBLE : GONE);
        emptyContainer.setVisibility(state == emptyContainer ? VISIBLE : GONE);
        // With null every container is gone and the overlay itself is hidden; with a container the
        // overlay is made visible too, even if it was hidden before.
        setVisibility(state == null ? GONE : VISIBLE);
        if (state != null && usedInCocos2dActivity) {
            // The game view draws over its siblings; keep the overlay on top of it.
            bringToFront();
        }
    }

    public void showLoading() {
        show(loadingContainer);
    }

    public void showError() {
        showError("加载失败，点击重试");
    }

    public void showNetError() {
        showError(getResources().getString(R.string.network_error));
    }

    public void showNetworkError() {
        showNetError();
    }

    /**
     * The error of a server answer with code 6000: the content is gone.
     */
    public void showSpecialError() {
        showError("内容已下架");
    }

    private void showError(String message) {
        errorTextView.setText(message);
        show(errorContainer);
    }

    public void showEmpty() {
        showEmpty("暂无内容");
    }

    public void showShelfEmpty() {
        showEmpty("书架空空的，快去添加吧");
    }

    public void showRedPackageHistoryEmpty(String message) {
        showEmpty(message);
    }

    public void showNotFound() {
        showEmpty("没有找到相关内容");
    }

    private void showEmpty(String message) {
        emptyTextView.setText(message);
        show(emptyContainer);
    }

    /**
     * Clears every state but leaves the view's own visibility as it is.
     */
    public void showNone() {
        // A visible overlay stays on screen, blank and still covering the content, which is where
        // this differs from hide.
        loadingContainer.setVisibility(GONE);
        errorContainer.setVisibility(GONE);
        emptyContainer.setVisibility(GONE);
    }

    public void showContent() {
        hide();
    }

    public void hide() {
        show(null);
    }

    /**
     * The listener is only on the error container, so taps on the loading or empty state do not
     * retry.
     */
    public void setOnRetryClickListener(OnClickListener listener) {
        errorContainer.setOnClickListener(listener);
    }

    public View getErrorContainer() {
        return errorContainer;
    }

    /**
     * Sets the text colour of the error and empty messages, given as a colour resource.
     */
    public void setNoNetTipColor(int colorRes) {
        // The resource id is resolved here, while setTipTextColor expects an already resolved
        // colour value, so passing a resource id there gives a wrong colour. The loading text
        // keeps its own colour.
        setTipTextColor(getResources().getColor(colorRes));
    }

    public void setTipTextColor(int color) {
        errorTextView.setTextColor(color);
        emptyTextView.setTextColor(color);
    }

    /**
     * Over a game view the overlay stays in front and takes the touches of the scene under it.
     */
    public void setUsedInCocos2dActivity(boolean used) {
        usedInCocos2dActivity = used;
        // Being clickable makes the overlay consume touches so they do not reach the views under
        // it.
        setClickable(used);
    }

    public void release() {
        // Hides the states without changing the overlay's own visibility, and drops the retry
        // listener so later taps on the error area do nothing.
        showNone();
        errorContainer.setOnClickListener(null);
    }

    public void destroy() {
        release();
    }
}
