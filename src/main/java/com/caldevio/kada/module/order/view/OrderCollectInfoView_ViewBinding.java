/*
 * Binds the three child views of OrderCollectInfoView to its fields by resource id, and clears
 * them again in unbind. Each lookup is required and typed, so a missing or wrongly typed view in
 * the layout fails at bind time instead of leaving a null field.
 */
package com.caldevio.kada.module.order.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;

public class OrderCollectInfoView_ViewBinding implements Unbinder
{
    private OrderCollectInfoView target;

    @UiThread
    public OrderCollectInfoView_ViewBinding( OrderCollectInfoView target )
    {
        // Uses the target view itself as the root in which the ids are looked up.
        this( target, target );
    }

    @UiThread
    public OrderCollectInfoView_ViewBinding( OrderCollectInfoView target, View source )
    {
        this.target = target;

        target.coverImageView = Utils.findRequiredViewAsType( source, R.id.coverImageView, "field 'coverImageView'",
            SimpleDraweeView.class );
        target.titleTextView = Utils.findRequiredViewAsType( source, R.id.titleTextView, "field 'titleTextView'",
            TextView.class );
        target.priceTextView = Utils.findRequiredViewAsType( source, R.id.priceTextView, "field 'priceTextView'",
            TextView.class );
    }

    @Override
    @CallSuper
    public void unbind()
    {
        // unbind works once: target is nulled first, so a second call throws
        // IllegalStateException.
        OrderCollectInfoView target = this.target;
        if ( target == null )
            throw new IllegalStateException( "Bindings already cleared." );

        this.target = null;

        target.coverImageView = null;
        target.titleTextView = null;
        target.priceTextView = null;
    }
}
