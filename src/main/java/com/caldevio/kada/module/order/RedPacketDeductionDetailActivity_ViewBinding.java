/*
 * Binds the activity's title bar, list view and loading view by layout id into its package-visible
 * fields, and unbind sets them back to null. The one-argument constructor searches from the
 * window's decor view. The lookup fails when a view is absent or of another type, and the field
 * description string names the field in that error.
 */
package com.caldevio.kada.module.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;

public class RedPacketDeductionDetailActivity_ViewBinding implements Unbinder {
    private RedPacketDeductionDetailActivity target;

    @UiThread
    public RedPacketDeductionDetailActivity_ViewBinding(RedPacketDeductionDetailActivity target) {
        // The decor view is the root for the view lookups, so it must exist when this constructor
        // runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RedPacketDeductionDetailActivity_ViewBinding(RedPacketDeductionDetailActivity target, View source) {
        this.target = target;

        target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBarView, "field 'titleBarView'", TitleBar.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", DataLoadingView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RedPacketDeductionDetailActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBarView = null;
        target.listView = null;
        target.loadingView = null;
    }
}
