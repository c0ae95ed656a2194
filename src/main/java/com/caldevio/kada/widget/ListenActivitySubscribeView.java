/*
 * A bar holding a subscribe text and a close icon; clicks on either are forwarded to the inherited
 * onChildViewClickListener with code 99 and no data. The click listeners are attached in
 * doInitListener, so nothing is forwarded before that hook has run.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseLinearLayout;

public class ListenActivitySubscribeView extends BaseLinearLayout implements View.OnClickListener {

    @BindView(R.id.tv_subscribe)
    TextView tvSubscribe;
    @BindView(R.id.iv_subscribe_close)
    ImageView ivSubscribeClose;
    public ListenActivitySubscribeView(Context context) {
        super(context);
    }

    public ListenActivitySubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_listen_subscribe;
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        tvSubscribe.setOnClickListener(this);
        ivSubscribeClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both ids report the same code, so a listener can tell them apart only by the clicked
        // view's id; when no listener is set, a click does nothing.
        switch (v.getId()) {
            case R.id.tv_subscribe:
                if (onChildViewClickListener != null) {
                    onChildViewClickListener.onChildViewClick(v, 99, null);
                }
                break;
            case R.id.iv_subscribe_close:
                if (onChildViewClickListener != null) {
                    onChildViewClickListener.onChildViewClick(v, 99, null);
                }
                break;
        }
    }
}
