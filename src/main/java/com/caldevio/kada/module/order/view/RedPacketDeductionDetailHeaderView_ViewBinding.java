/*
 * Binds the three child views of RedPacketDeductionDetailHeaderView, including its nested
 * OrderCollectInfoView, to the matching fields and clears them in unbind. Every id must exist and
 * have the declared type, otherwise binding fails at once.
 */
package com.caldevio.kada.module.order.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;

public class RedPacketDeductionDetailHeaderView_ViewBinding implements Unbinder
{
    private RedPacketDeductionDetailHeaderView target;

    @UiThread
    public RedPacketDeductionDetailHeaderView_ViewBinding( RedPacketDeductionDetailHeaderView target )
    {
        // The header view is its own lookup root.
        this( target, target );
    }

    @UiThread
    public RedPacketDeductionDetailHeaderView_ViewBinding( RedPacketDeductionDetailHeaderView target, View source )
    {
        this.target = target;

        // orderCollectInfoView must be bound before update runs, since update forwards the product
        // data to it.
        target.orderCollectInfoView = Utils.findRequiredViewAsType( source, R.id.orderCollectInfoView,
            "field 'orderCollectInfoView'", OrderCollectInfoView.class );
        target.collectDeductionAmountView = Utils.findRequiredViewAsType( source, R.id.collectDeductionAmountView,
            "field 'collectDeductionAmountView'", TextView.class );
        target.redPacketDeductionAmountView = Utils.findRequiredViewAsType( source, R.id.redPacketDeductionAmountView,
            "field 'redPacketDeductionAmountView'", TextView.class );
    }

    @Override
    @CallSuper
    public void unbind()
    {
        RedPacketDeductionDetailHeaderView target = this.target;
        if ( target == null )
            throw new IllegalStateException( "Bindings already cleared." );

        // Nulling target before the fields makes unbind work once; a repeat call throws
        // IllegalStateException.
        this.target = null;

        target.orderCollectInfoView = null;
        target.collectDeductionAmountView = null;
        target.redPacketDeductionAmountView = null;
    }
}
