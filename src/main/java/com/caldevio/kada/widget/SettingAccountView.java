/*
 * Shows the current account row: a bind prompt when the user is not logged in, otherwise an info
 * block with either a login name alone or an avatar with a nickname. The title can come from an
 * XML attribute, and taps on the bind prompt are passed on through onChildViewClick.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.UserAccountInfo;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.views.base.BaseDataRelativeLayout;

/**
 * 当前账户
 */

public class SettingAccountView extends BaseDataRelativeLayout<UserAccountInfo> {

    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.infoLayout)
    View infoLayout;
    @BindView(R.id.headView)
    ScaleDraweeView headView;
    @BindView(R.id.nameTextView)
    TextView nameTextView;
    @BindView(R.id.bindingLayout)
    View bindingLayout;

    public SettingAccountView(Context context) {
        super(context);
    }

    public SettingAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_setting_account;
    }

    @Override
    protected void initAttributeSet(AttributeSet attrs) {
        super.initAttributeSet(attrs);
        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                // Index 0 of the SettingAccountView styleable sets the title text; titleTextView
                // must already be bound when this runs, and the array is recycled in finally even
                // if reading throws.
                typedArray = context.obtainStyledAttributes(attrs, R.styleable
                        .SettingAccountView);
                if (typedArray.hasValue(0)) {
                    titleTextView.setText(typedArray.getString(0));
                }
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        bindingLayout.setOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Passes this view with code 99 to onChildViewClick instead of acting itself.
                onChildViewClick(SettingAccountView.this, 99);
            }
        });
    }

    @Override
    public void update(UserAccountInfo data) {
        // Null data leaves visibility and text unchanged.
        if (data != null) {
            // Status 0 counts as not logged in; any other status shows the info block.
            boolean isNotLogin = data.getStatus() == 0;
            bindingLayout.setVisibility(isNotLogin ? VISIBLE : GONE);
            infoLayout.setVisibility(isNotLogin ? GONE : VISIBLE);
            if (!isNotLogin) {
                // Type 1 shows the login name without an avatar; every other type loads the head
                // URL at 28dp square and shows the nickname.
                if (data.getType() == 1) {
                    headView.setVisibility(GONE);
                    nameTextView.setText(data.getLoginName());
                } else {
                    headView.setVisibility(VISIBLE);
                    int padding_56 = LocalDisplay.dp2px(28);
                    FrescoUtils.showUrl(data.getHeadUrl(), headView, padding_56, padding_56);
                    nameTextView.setText(data.getNick());
                }
            }

        }
    }
}
