/*
 * Binds the three extra views of a TalentBookItemView by id and clears them on unbind, building on
 * the parent binding. The constructor calls super first, so the parent's fields are set before
 * these three. unbind clears its own fields and then delegates to super. A second unbind throws,
 * because the first one sets target to null.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class TalentBookItemView_ViewBinding extends BookItemView_ViewBinding {
    private TalentBookItemView target;

    @UiThread
    public TalentBookItemView_ViewBinding(TalentBookItemView target) {
        // The one-argument form uses the target itself as the root to search for views.
        this(target, target);
    }

    @UiThread
    public TalentBookItemView_ViewBinding(TalentBookItemView target, View source) {
        super(target, source);

        this.target = target;

        target.iconTalentPlanClock = Utils.findRequiredViewAsType(source, R.id.icon_talent_plan_clock, "field 'iconTalentPlanClock'", ImageView.class);
        target.flagMoney = Utils.findRequiredViewAsType(source, R.id.flag_money, "field 'flagMoney'", TextView.class);
        target.flagMoneyImage = Utils.findRequiredViewAsType(source, R.id.flag_money_image, "field 'flagMoneyImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        TalentBookItemView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.iconTalentPlanClock = null;
        target.flagMoney = null;
        target.flagMoneyImage = null;

        super.unbind();
    }
}
