/*
 * Wires a one-column story collection row to its layout by finding each child view by resource id
 * and assigning it to a field of the view holder. The constructor must run with the row's root
 * view before the holder touches those fields, since each one starts unset. A missing id, or a
 * view of the wrong class for a typed lookup, throws there rather than later. unbind then nulls
 * every field and the stored target. Calling it twice throws an IllegalStateException.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

public class StoryCollectionOneColViewHolder_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and null once unbind has run; the null check in unbind depends on
     * this.
     */
    private StoryCollectionOneColViewHolder target;

    @UiThread
    public StoryCollectionOneColViewHolder_ViewBinding(StoryCollectionOneColViewHolder target, View view) {
        this.target = target;

        target.singleLinearLayout = Utils.findRequiredViewAsType(view, R.id.single_image_ll, "field 'singleLinearLayout'", LinearLayout.class);
        target.simpleDraweeView = Utils.findRequiredViewAsType(view, R.id.motherExcellentSingleImage, "field 'simpleDraweeView'", SimpleDraweeView.class);
        target.titleTextView = Utils.findRequiredViewAsType(view, R.id.motherExcellentSingleTitleTextView, "field 'titleTextView'", TextView.class);
        target.descTextView = Utils.findRequiredViewAsType(view, R.id.motherExcellentSingleTitleDescTextView, "field 'descTextView'", TextView.class);
        target.newFlagTextView = Utils.findRequiredViewAsType(view, R.id.motherExcellentSingleNewTextView, "field 'newFlagTextView'", TextView.class);
        // payFlagView is fetched without a type, so any view class at that id is accepted.
        target.payFlagView = Utils.findRequiredView(view, R.id.motherExcellentSinglePayStatueIv, "field 'payFlagView'");
        target.count = Utils.findRequiredViewAsType(view, R.id.count, "field 'count'", TextView.class);
        target.freeFlag = Utils.findRequiredViewAsType(view, R.id.free_flag, "field 'freeFlag'", ImageView.class);
        // Here serialize must be an ImageView, while the blur detail binding expects a TextView at
        // an id of the same name, so each holder needs its own layout.
        target.serialize = Utils.findRequiredViewAsType(view, R.id.serialize, "field 'serialize'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StoryCollectionOneColViewHolder target = this.target;
        // Guards against a second unbind, which would otherwise pass a null target into the field
        // clearing below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.singleLinearLayout = null;
        target.simpleDraweeView = null;
        target.titleTextView = null;
        target.descTextView = null;
        target.newFlagTextView = null;
        target.payFlagView = null;
        target.count = null;
        target.freeFlag = null;
        target.serialize = null;
    }
}
