/*
 * Connects a ConfigPositionTitleView to its child views by resource id and disconnects them on
 * request. The fields form an outer container, a mid title group and a left title group (each with
 * a SimpleDraweeView icon, a title and a subtitle, the left group's ids ending in 2), and a more
 * group with text and an icon. The constructor fills all twelve fields and unbind nulls the same
 * twelve, after which this binding cannot be used again.
 */
package com.caldevio.kada.main.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

/**
 * Implements Unbinder directly, so there is no base binding and unbind is the whole teardown.
 */
public class ConfigPositionTitleView_ViewBinding implements Unbinder {
    private ConfigPositionTitleView target;

    @UiThread
    public ConfigPositionTitleView_ViewBinding(ConfigPositionTitleView target) {
        // The view is its own source, so all twelve ids must exist among its inflated children.
        this(target, target);
    }

    @UiThread
    public ConfigPositionTitleView_ViewBinding(ConfigPositionTitleView target, View source) {
        this.target = target;

        target.contaienr = Utils.findRequiredViewAsType(source, R.id.container, "field 'contaienr'", RelativeLayout.class);
        target.midTitleContainer = Utils.findRequiredViewAsType(source, R.id.mid_title_container, "field 'midTitleContainer'", RelativeLayout.class);
        // Both icon lookups require a SimpleDraweeView; a plain ImageView at these ids makes the
        // lookup throw.
        target.midTitleIcon = Utils.findRequiredViewAsType(source, R.id.position_iconImageView, "field 'midTitleIcon'", SimpleDraweeView.class);
        target.midTitle = Utils.findRequiredViewAsType(source, R.id.position_subject_title, "field 'midTitle'", TextView.class);
        target.midSubTitle = Utils.findRequiredViewAsType(source, R.id.position_subject_sub_title, "field 'midSubTitle'", TextView.class);
        target.leftTitleContainer = Utils.findRequiredViewAsType(source, R.id.left_title_container, "field 'leftTitleContainer'", LinearLayout.class);
        target.leftTitleIcon = Utils.findRequiredViewAsType(source, R.id.position_iconImageView2, "field 'leftTitleIcon'", SimpleDraweeView.class);
        target.leftTitle = Utils.findRequiredViewAsType(source, R.id.position_subject_title2, "field 'leftTitle'", TextView.class);
        target.leftSubTitle = Utils.findRequiredViewAsType(source, R.id.position_subject_sub_title2, "field 'leftSubTitle'", TextView.class);
        target.moreContainer = Utils.findRequiredViewAsType(source, R.id.more_container, "field 'moreContainer'", LinearLayout.class);
        target.moreTextView = Utils.findRequiredViewAsType(source, R.id.position_subject_more, "field 'moreTextView'", TextView.class);
        target.moreIcon = Utils.findRequiredViewAsType(source, R.id.more_icon, "field 'moreIcon'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfigPositionTitleView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target before clearing fields makes any repeated call fail with
        // IllegalStateException.
        this.target = null;

        target.contaienr = null;
        target.midTitleContainer = null;
        target.midTitleIcon = null;
        target.midTitle = null;
        target.midSubTitle = null;
        target.leftTitleContainer = null;
        target.leftTitleIcon = null;
        target.leftTitle = null;
        target.leftSubTitle = null;
        target.moreContainer = null;
        target.moreTextView = null;
        target.moreIcon = null;
    }
}
