/*
 * Base for list item holders, adding a host container and a lazily created progress dialog. A
 * subclass either returns a layout id from getLayoutId, which the constructor inflates against the
 * application context and binds with ButterKnife for the inherited createView to return, or
 * overrides createView itself.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;
import com.caldevio.kada.android.library.views.CustomProgressDialog;
import com.caldevio.kada.main.viewholders.base.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseVO;

public abstract class DataViewHolder<ItemDataType extends BaseVO> extends BaseViewHolder<ItemDataType> {
    protected View contentView;

    protected IComponentContainer host;

    /**
     * getLayoutId is called from this constructor before a subclass's own fields are initialised,
     * so an override must return a constant that does not read subclass fields.
     */
    public DataViewHolder() {
        // subclasses that return a layout id get it inflated and bound here
        if (getLayoutId() > 0) {
            contentView = LayoutInflater.from(KaDaApplication.getAppContext()).inflate(getLayoutId(), null);
            ButterKnife.bind(this, contentView);
        }
    }

    /**
     * 0 means no layout. contentView then stays null, and so does createView's result unless it is
     * overridden.
     */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View createView(ViewGroup parent) {
        return contentView;
    }

    public void setHost(IComponentContainer activity) {
        this.host = activity;
    }

    CustomProgressDialog progressDialog;

    /**
     * One dialog is reused and built with the context of the first call. Later contexts are
     * ignored until hideProgress drops it.
     */
    public CustomProgressDialog getProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(context);
        }
        return progressDialog;
    }

    /**
     * hide keeps the dialog for reuse. hideProgress dismisses it and clears the field, so the next
     * show builds a new one.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    /**
     * The callback is replaced only when a non-null listener is given. Otherwise the dialog keeps
     * its earlier callback.
     */
    public void showProgress(Context context, CustomProgressDialog.Callback listener) {
        if (listener != null) {
            getProgressDialog(context).setCallback(listener);
        }
        getProgressDialog(context).show();
    }

    public void hideProgress() {
        if (progressDialog != null)

        {
            if (null != progressDialog) {
                progressDialog.dismiss();

                progressDialog = null;
            }
        }
    }

}
