/*
 * The edit view's confirm action calls save. save checks the name and the birthday's shape, shows
 * a progress dialog, and sends nick, birthday and gender to UserService.updateUserInfo. A
 * successful reply closes the screen; a failure shows the service's message. The callback lives in
 * a StrongReference that onDestroy clears, and onDestroy also dismisses any dialog still showing.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.R;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.widget.UserInfoEditView;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the baby's name, birthday and gender (filled in from the account) and saves them.
 */
public class BabyInfoSettingActivity extends BaseActivity {

    @BindView(R.id.userInfoEditView)
    UserInfoEditView userInfoEditView;

    /**
     * Holds the callback of the latest save. Each save replaces it, and onDestroy clears it.
     */
    private StrongReference<DefaultCallback<UserDetail>> updateReference;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BabyInfoSettingActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_baby_info_setting;
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        userInfoEditView.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View childView, int action, Object object) {
                // Only the confirm action saves; the view's other actions are ignored here.
                if (action == UserInfoEditView.ACTION_CONFIRM) {
                    save();
                }
            }
        });
    }

    private void save() {
        String name = userInfoEditView.getUserName();
        String birthday = userInfoEditView.getUserBirthday();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("请填写宝宝的名字");
            return;
        }
        // The check is on shape only: groups of four, two and two digits joined by hyphens. A null
        // value, or a one-digit month or day, is refused with the birthday toast; digit ranges are
        // not checked.
        if (birthday == null || !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            ToastUtils.showToast("请选择宝宝的生日");
            return;
        }
        Map<String, String> contents = new HashMap<String, String>();
        contents.put("nick", name);
        contents.put("birthday", birthday);
        contents.put("gender", userInfoEditView.getUserGender());
        // The dialog is shown before the request, and both callback paths dismiss it.
        DialogFactory.getCustomDialogManager().showDialog(this);
        updateReference = new StrongReference<DefaultCallback<UserDetail>>();
        updateReference.set(new DefaultCallback<UserDetail>() {
            @Override
            public void onDataReceived(UserDetail data) {
                // Both results are posted to the activity's handler, so the dismiss, finish and
                // toast run on that handler's thread rather than the callback's.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.getCustomDialogManager().dismissDialog(BabyInfoSettingActivity.this);
                        finish();
                    }
                });
            }

            @Override
            public void onException(final String errorMessage) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.getCustomDialogManager().dismissDialog(BabyInfoSettingActivity.this);
                        ToastUtils.showToast(errorMessage);
                    }
                });
            }
        });
        UserService.getInstance().updateUserInfo(contents, updateReference);
    }

    @Override
    protected void onDestroy() {
        if (updateReference != null) {
            updateReference.clear();
        }
        // This also covers the progress dialog when the screen closes while a save is still
        // pending.
        DialogFactory.dismissAllDialog(this);
        super.onDestroy();
    }
}
