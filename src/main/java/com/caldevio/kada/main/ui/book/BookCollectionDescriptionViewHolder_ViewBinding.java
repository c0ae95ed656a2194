/*
 * Connects each bound view field of BookCollectionDescriptionViewHolder to the view with the
 * matching id under a given root view, and clears those fields again on unbind. The constructor
 * must run before the holder touches its views. Unbind may be called only once.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class BookCollectionDescriptionViewHolder_ViewBinding implements Unbinder {
    private BookCollectionDescriptionViewHolder target;

    @UiThread
    public BookCollectionDescriptionViewHolder_ViewBinding(BookCollectionDescriptionViewHolder target, View asset) {
        this.target = target;

        target.price = Utils.findRequiredViewAsType(asset, R.id.price, "field 'price'", TextView.class);
        target.textYuan = Utils.findRequiredViewAsType(asset, R.id.text_yuan, "field 'textYuan'", TextView.class);
        target.singlePrice = Utils.findRequiredViewAsType(asset, R.id.single_price, "field 'singlePrice'", TextView.class);
        target.clickCount = Utils.findRequiredViewAsType(asset, R.id.click_count, "field 'clickCount'", TextView.class);
        target.subscribeCount = Utils.findRequiredViewAsType(asset, R.id.subscribe_count, "field 'subscribeCount'", TextView.class);
        target.recommend = Utils.findRequiredViewAsType(asset, R.id.recommend, "field 'recommend'", TextView.class);
        target.serialize = Utils.findRequiredViewAsType(asset, R.id.serialize, "field 'serialize'", TextView.class);
        // notSubscribe is the only field looked up as a RelativeLayout; every other field must be
        // a TextView in the layout.
        target.notSubscribe = Utils.findRequiredViewAsType(asset, R.id.notSubscribe, "field 'notSubscribe'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookCollectionDescriptionViewHolder target = this.target;
        // Because target is set to null on the first call, a second unbind throws instead of
        // clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting every field to null drops the holder's references to the views of the layout.
        target.price = null;
        target.textYuan = null;
        target.singlePrice = null;
        target.clickCount = null;
        target.subscribeCount = null;
        target.recommend = null;
        target.serialize = null;
        target.notSubscribe = null;
    }
}
