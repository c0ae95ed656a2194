/*
 * Binds each view field of CoinDialogActivity to the layout view with the matching id, and clears
 * them all on unbind. The one-argument constructor uses the window's decor view as its lookup
 * root, so the layout must already be set. Every lookup is required: a missing id or a wrong view
 * type stops the binding.
 */
package com.caldevio.kada.main.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.coin.view.MagicTextView;

public class CoinDialogActivity_ViewBinding implements Unbinder {
    private CoinDialogActivity target;

    @UiThread
    public CoinDialogActivity_ViewBinding(CoinDialogActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CoinDialogActivity_ViewBinding(CoinDialogActivity target, View source) {
        this.target = target;

        // container is bound as a plain View; the other lookups are checked against their declared
        // field types.
        target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
        target.ivCoinLight1 = Utils.findRequiredViewAsType(source, R.id.iv_coin_light1, "field 'ivCoinLight1'", ImageView.class);
        target.ivCoinLight2 = Utils.findRequiredViewAsType(source, R.id.iv_coin_light2, "field 'ivCoinLight2'", ImageView.class);
        target.tvCoinNum = Utils.findRequiredViewAsType(source, R.id.tv_coin_num, "field 'tvCoinNum'", MagicTextView.class);
        target.ivCoinWingLeft = Utils.findRequiredViewAsType(source, R.id.iv_coin_wing_left, "field 'ivCoinWingLeft'", ImageView.class);
        target.ivCoinWinRight = Utils.findRequiredViewAsType(source, R.id.iv_coin_wing_right, "field 'ivCoinWinRight'", ImageView.class);
        target.ivCoinCrown = Utils.findRequiredViewAsType(source, R.id.iv_coin_crown, "field 'ivCoinCrown'", ImageView.class);
        target.ivCoinStar1 = Utils.findRequiredViewAsType(source, R.id.iv_coin_start1, "field 'ivCoinStar1'", ImageView.class);
        target.ivCoinStar2 = Utils.findRequiredViewAsType(source, R.id.iv_coin_start2, "field 'ivCoinStar2'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CoinDialogActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so a second unbind call reaches the exception
        // above.
        this.target = null;

        target.container = null;
        target.ivCoinLight1 = null;
        target.ivCoinLight2 = null;
        target.tvCoinNum = null;
        target.ivCoinWingLeft = null;
        target.ivCoinWinRight = null;
        target.ivCoinCrown = null;
        target.ivCoinStar1 = null;
        target.ivCoinStar2 = null;

    }
}
