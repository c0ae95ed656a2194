/*
 * Shows a notice for one of three cases chosen by the INTENT_KEY_PERMISSION_TYPE extra: 1 for
 * camera permission, 3 for storage access permission and 2 for not enough storage space. init
 * picks the texts and records a view event. The action button records a click and, for the two
 * permission cases, opens the app's detail settings before closing. The close icon and the back
 * key both record a close event for the same type before finishing.
 */
package com.caldevio.kada.main.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.TimeUtil;

public class PermissionDialogActivity extends BaseDialogActivity {


    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.content_permission)
    TextView tvContent;
    @BindView(R.id.permissionButtonView)
    TextView permissionButtonView;
    @BindView(R.id.dismiss)
    ImageView dismiss;

    /**
     * Read once in init. A value of 0, the default when the extra is absent, or any other unknown
     * value closes the activity at once.
     */
    private int permissionType;

    @Override
    protected void init() {
        // Touches outside do not close the notice, so every exit goes through a button or back,
        // and each of these records an event.
        setFinishOnTouchOutside(false);
        permissionType = mIntent.getIntExtra("INTENT_KEY_PERMISSION_TYPE", 0);
        if (permissionType == 1) {
            tvTitle.setText(R.string.permission_camera_title);
            tvContent.setText(R.string.permission_camera_content);
            permissionButtonView.setText(R.string.permission_button);
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "camera_authority_notice_view", TimeUtil.currentTime()));
        } else if (permissionType == 3) {
            tvTitle.setText(R.string.permission_storage_title);
            tvContent.setText(R.string.permission_storage_content);
            permissionButtonView.setText(R.string.permission_button);
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "sd_visit_authority_notice_view", TimeUtil.currentTime()));
        } else if (permissionType == 2) {
            tvTitle.setText(R.string.storage_not_enough_title);
            tvContent.setText(R.string.storage_not_enough_content);
            permissionButtonView.setText(R.string.storage_not_enough_button);
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "no_enough_space_notice_view", TimeUtil.currentTime()));
        } else {
            // Returns before any listener is attached, so nothing is recorded for an unknown type.
            finish();
            return;
        }
        permissionButtonView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener(){
            @Override
            public void OnClickWithAnim(View v) {
                if (permissionType == 1) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "camera_authority_notice_setting_click", TimeUtil.currentTime()));
                } else if (permissionType == 3) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "sd_visit_authority_notice_setting_click", TimeUtil.currentTime()));
                } else if (permissionType == 2) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "no_enough_space_notice_setting_click", TimeUtil.currentTime()));
                }
                // The not-enough-space case has no settings screen to open, so the button only
                // closes the notice.
                if (permissionType != 2) {
                    ActivityUtil.skipToAppDetailSetting(PermissionDialogActivity.this);
                }
                finish();
            }
        });
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDialogCloseUserHabit();
                finish();
            }
        });
    }

    /**
     * Sends nothing for an unknown type, although init already finishes in that case.
     */
    private void doDialogCloseUserHabit() {
        if (permissionType == 1) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "camera_authority_notice_close_click", TimeUtil.currentTime()));
        } else if (permissionType == 3) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "sd_visit_authority_notice_close_click", TimeUtil.currentTime()));
        } else if (permissionType == 2) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "no_enough_space_notice_close_click", TimeUtil.currentTime()));
        }
    }

    @Override
    public void onBackPressed() {
        // Records the close before passing on to the default back handling.
        doDialogCloseUserHabit();
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_permission;
    }
}
