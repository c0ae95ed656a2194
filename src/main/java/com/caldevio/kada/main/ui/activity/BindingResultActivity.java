/*
 * Shows the outcome of a bind: a true INTENT_KEY_BINDING_SUCCESS extra selects the merged title
 * and the unify_account_text description, anything else the plain bound wording. The back arrow
 * and the done button share one listener that only closes the screen.
 */
package com.caldevio.kada.main.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.utils.ActivityUtil;

/**
 * Tells that the phone or WeChat is now bound, or that the two accounts were merged.
 */
public class BindingResultActivity extends BaseActivity {

    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.bindingResultIconView)
    ImageView bindingResultIconView;
    @BindView(R.id.bindingResultDescriptionView)
    TextView bindingResultDescriptionView;
    @BindView(R.id.bindingResultButtonView)
    TextView bindingResultButtonView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_binding_result;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        // A missing extra reads as false, so the plain bound result is shown.
        boolean merged = getIntent().getBooleanExtra(ActivityUtil.INTENT_KEY_BINDING_SUCCESS, false);
        titleBarView.setTitle(merged ? "合并成功" : "绑定成功");
        bindingResultDescriptionView.setText(merged ? getString(R.string.unify_account_text) : "绑定成功，以后也可以用它登录");
        bindingResultButtonView.setText("完成");
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        titleBarView.setLeftOnClickListener(finishListener);
        bindingResultButtonView.setOnClickListener(finishListener);
    }
}
