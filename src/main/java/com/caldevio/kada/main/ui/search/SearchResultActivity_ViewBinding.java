/*
 * Attaches SearchResultActivity's view fields to views in its layout and routes back-button clicks
 * to activity.back(), using ButterKnife's Unbinder contract. Each required lookup throws if its id
 * is missing, naming the field in the message. unbind reverses the work by nulling the fields and
 * detaching the click listener.
 */
package com.caldevio.kada.main.ui.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class SearchResultActivity_ViewBinding implements Unbinder {
    private SearchResultActivity target;
    private View backView;

    @UiThread
    public SearchResultActivity_ViewBinding(SearchResultActivity activity) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set when this runs.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public SearchResultActivity_ViewBinding(final SearchResultActivity activity, View source) {
        this.target = activity;
        View view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'back'");
        activity.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
        // Keeps the back view separately so that unbind can detach its listener after the activity
        // field has been nulled.
        this.backView = view;
        // DebouncingOnClickListener filters out rapid repeat taps, so back() is not triggered
        // twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.back();
            }
        });
        activity.searchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchText'", EditText.class);
        activity.exploreTitlebarSearchIcon = Utils.findRequiredViewAsType(source, R.id.explore_titlebar_search_icon, "field 'exploreTitlebarSearchIcon'", ImageView.class);
        activity.clearText = Utils.findRequiredViewAsType(source, R.id.clear_text, "field 'clearText'", ImageView.class);
        activity.vpSearch = Utils.findRequiredViewAsType(source, R.id.vp_search, "field 'vpSearch'", ViewPager.class);
        activity.indicatorSearch = Utils.findRequiredViewAsType(source, R.id.indicator_search, "field 'indicatorSearch'", MagicIndicator.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchResultActivity activity = this.target;
        // A second unbind call throws, because target is nulled on the first call.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        activity.back = null;
        activity.searchText = null;
        activity.exploreTitlebarSearchIcon = null;
        activity.clearText = null;
        activity.vpSearch = null;
        activity.indicatorSearch = null;
        // Removing the listener drops its captured reference to the activity.
        this.backView.setOnClickListener(null);
        this.backView = null;
    }
}
