/*
 * Binds the container and three story views of SubscribeListViewHolder, and releases them again.
 * The constructor resolves each id and casts it to the field's type, and unbind sets all four
 * fields to null once.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.SubscribeCustomStoryView;

public class SubscribeListViewHolder_ViewBinding implements Unbinder {
    private SubscribeListViewHolder target;

    @UiThread
    public SubscribeListViewHolder_ViewBinding(SubscribeListViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has another type, so the layout must
        // hold a LinearLayout main_container and three SubscribeCustomStoryView views.
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", LinearLayout.class);
        target.subscribeCustomView1 = Utils.findRequiredViewAsType(source, R.id.subscribeCustomView1, "field 'subscribeCustomView1'", SubscribeCustomStoryView.class);
        target.subscribeCustomView2 = Utils.findRequiredViewAsType(source, R.id.subscribeCustomView2, "field 'subscribeCustomView2'", SubscribeCustomStoryView.class);
        target.subscribeCustomView3 = Utils.findRequiredViewAsType(source, R.id.subscribeCustomView3, "field 'subscribeCustomView3'", SubscribeCustomStoryView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SubscribeListViewHolder target = this.target;
        // Calling unbind twice throws, since the first call clears target; after that, the
        // holder's four fields are null for any later use.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainContainer = null;
        target.subscribeCustomView1 = null;
        target.subscribeCustomView2 = null;
        target.subscribeCustomView3 = null;
    }
}
