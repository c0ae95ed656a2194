/*
 * Binds the header's download, coin, medal and search views from a source view into fields of a
 * CommonHeaderView, on top of BaseHeaderView_ViewBinding, which binds the base class's fields. The
 * constructor looks each view up by id, and unbind nulls the same fields before handing over to
 * the base.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class CommonHeaderView_ViewBinding extends BaseHeaderView_ViewBinding {
    private CommonHeaderView target;

    @UiThread
    public CommonHeaderView_ViewBinding(CommonHeaderView target) {
        // The header is its own source, so every id must be found inside the header's own view
        // tree.
        this(target, target);
    }

    @UiThread
    public CommonHeaderView_ViewBinding(CommonHeaderView target, View source) {
        // The base binding runs first; after it, each lookup throws if the id is absent or, for
        // typed lookups, if the view has another class.
        super(target, source);
        this.target = target;

        target.downloadLayout = Utils.findRequiredView(source, R.id.downloadLayout, "field 'downloadLayout'");
        target.coinImageView = Utils.findRequiredViewAsType(source, R.id.coinImageView, "field 'coinImageView'", ImageView.class);
        target.coinCountTextView = Utils.findRequiredViewAsType(source, R.id.coinCountTextView, "field 'coinCountTextView'", TextView.class);
        target.medalLayout = Utils.findRequiredViewAsType(source, R.id.medalLayout, "field 'medalLayout'", RelativeLayout.class);
        target.medalAnimImageView = Utils.findRequiredViewAsType(source, R.id.medalAnimImageView, "field 'medalAnimImageView'", ImageView.class);
        target.coinLayout = Utils.findRequiredView(source, R.id.coinLayout, "field 'coinLayout'");
        target.coinRedDot = Utils.findRequiredViewAsType(source, R.id.coin_red_dot, "field 'coinRedDot'", ImageView.class);
        target.medalRedDot = Utils.findRequiredViewAsType(source, R.id.medal_red_dot, "field 'medalRedDot'", ImageView.class);
        target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // The target is read and nulled first, so a second call hits the exception instead of
        // clearing twice.
        CommonHeaderView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.downloadLayout = null;
        target.coinImageView = null;
        target.coinCountTextView = null;
        target.medalLayout = null;
        target.medalAnimImageView = null;
        target.coinLayout = null;
        target.coinRedDot = null;
        target.medalRedDot = null;
        target.searchLayout = null;

        // Runs last, after this class's fields are cleared, so the base releases its own fields at
        // the end.
        super.unbind();
    }
}
