/*
 * Binds the title text, detail text and detail view of RedPacketDeductionView and clears them in
 * unbind. deductionDetailImageView is looked up as a plain View, while the other two must be
 * TextViews; any missing id fails when binding.
 */
package com.caldevio.kada.module.order.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class RedPacketDeductionView_ViewBinding implements Unbinder
{
    private RedPacketDeductionView target;

    @UiThread
    public RedPacketDeductionView_ViewBinding( RedPacketDeductionView target )
    {
        // Looks the ids up inside the target view itself.
        this( target, target );
    }

    @UiThread
    public RedPacketDeductionView_ViewBinding( RedPacketDeductionView target, View source )
    {
        this.target = target;

        target.deductionTitleView = Utils.findRequiredViewAsType( source, R.id.deductionTitleView, "field 'deductionTitleView'",
            TextView.class );
        target.deductionDetailTextView = Utils.findRequiredViewAsType( source, R.id.deductionDetailTextView,
            "field 'deductionDetailTextView'", TextView.class );
        target.deductionDetailImageView = Utils.findRequiredView( source, R.id.deductionDetailImageView,
            "field 'deductionDetailImageView'" );
    }

    @Override
    @CallSuper
    public void unbind()
    {
        RedPacketDeductionView target = this.target;
        if ( target == null )
            throw new IllegalStateException( "Bindings already cleared." );

        // target is cleared first, so a second unbind throws instead of running again.
        this.target = null;

        target.deductionTitleView = null;
        target.deductionDetailTextView = null;
        target.deductionDetailImageView = null;
    }
}
