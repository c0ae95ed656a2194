/*
 * Connects SearchHomeCategoryController's title row, pager and indicator row fields to the views
 * with matching ids under the root, and sets all three to null on unbind. The controller's init
 * methods use these fields without null checks, so they must be bound before those methods run.
 */
package com.caldevio.kada.module.search.home.category;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class SearchHomeCategoryController_ViewBinding implements Unbinder {
    private SearchHomeCategoryController target;

    @UiThread
    public SearchHomeCategoryController_ViewBinding(SearchHomeCategoryController target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view found has a different type.
        target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.search_home_category_title_layout, "field 'mTitleLayout'", LinearLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.search_home_category_content_vp, "field 'mViewPager'", ViewPager.class);
        target.mIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.search_home_category_indicator_layout, "field 'mIndicatorLayout'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SearchHomeCategoryController target = this.target;
        // A second unbind throws. If unbind runs before the controller's onDestroy, mViewPager is
        // null there and listener removal is skipped.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleLayout = null;
        target.mViewPager = null;
        target.mIndicatorLayout = null;
    }
}
