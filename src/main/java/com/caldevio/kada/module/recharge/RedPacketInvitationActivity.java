/*
 * Shows an invitation image at full width with a share panel that sends that image to WeChat chat
 * or WeChat Moments, or saves it to the gallery. The bitmap lives in a shared
 * InvitationImageDataManager that is looked up by service name each time. doInitData asks the
 * manager to decode. When a RedPacketInvitationPicDecodeCompleteEvent arrives on the main thread,
 * the bitmap is read back from that same manager and displayed, so the activity stays registered
 * with EventCenter from onCreate to onDestroy. Each panel tap and each onResume records a
 * user-habit event keyed by the activity id from the intent, and saving first checks storage
 * permission.
 */
package com.caldevio.kada.module.recharge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.RedPacketInvitationPicDecodeCompleteEvent;
import com.caldevio.kada.main.manager.PermissionManager;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.share.ShareProvider;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class RedPacketInvitationActivity extends BaseActivity {
    @BindView(R.id.iv_invitation)
    ImageView ivInvitation;

    @BindView(R.id.ll_share_pane)
    LinearLayout llSharePane;

    @BindView(R.id.tv_share_panel_title)
    TextView tvSharePanelTitle;

    @BindView(R.id.ll_wx_share_container)
    LinearLayout llWxShareContainer;

    @BindView(R.id.ll_wx_circle_share_container)
    LinearLayout llWxCircleShareContainer;

    @BindView(R.id.ll_save_pic_share_container)
    LinearLayout llSavePicShareContainer;

    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    /**
     * Read from the intent in doInitView; it stays 0 when the extra is absent and is sent as a
     * string with every tracked habit.
     */
    private long activityId;

    /**
     * Share panel title from the intent; null when the extra is missing, which leaves the title
     * TextView empty.
     */
    private String title;

    /**
     * Applied to the screen width, not to any height: on a 1080-px-wide screen the image view
     * becomes (int)(1080 × 1.77) = 1911 px tall.
     */
    private static final float IMAGE_SIZE_SCALE = 1.77F; // 邀请函高要乘以这个系数才是正好铺满全屏的

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes this activity so onEventMainThread receives the decode-complete event; paired
        // with the unregister in onDestroy.
        EventCenter.register(this);
    }

    @Override
    public void doInitView() {
        super.doInitView();
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent, both fields keep their defaults, 0 and null.
            activityId = intent.getLongExtra("INTENT_KEY_INVITATION_ACTIVITY_ID", 0L);
            title = intent.getStringExtra("INTENT_KEY_INVITATION_TITLE");
        }
        // The cast relies on the image view sitting inside a LinearLayout; its height is fixed
        // from the screen width, whatever size the bitmap has.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivInvitation.getLayoutParams();
        params.height = (int) (LocalDisplay.screenWidthPixels() * IMAGE_SIZE_SCALE);
        tvSharePanelTitle.setText(title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_red_package_invitation;
    }

    @Override
    public void doInitData() {
        super.doInitData();
        // The decoded bitmap is not read here; the view is filled in when the decode-complete
        // event reaches onEventMainThread.
        InvitationImageDataManager dataManager = (InvitationImageDataManager) ServiceProxyFactory.getProxy().getService("invitation_image_data_manager");
        dataManager.decodeImage();
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        llWxShareContainer.setOnClickListener(onClickListener);
        llWxCircleShareContainer.setOnClickListener(onClickListener);
        llSavePicShareContainer.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves all four panel views and dispatches on view id. Each branch records a
     * habit event with the activity id and then acts, except cancel, which finishes first and
     * records afterwards.
     */
    KaDaApplication.OnClickWithAnimListener onClickListener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            switch (v.getId()) {
                case R.id.ll_wx_share_container:
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(activityId), "invitation_letter_weixin_click", TimeUtil.currentTime()));
                    shareInvitation(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.ll_wx_circle_share_container:
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(activityId), "invitation_letter_friend_circle_click", TimeUtil.currentTime()));

                    shareInvitation(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.ll_save_pic_share_container:
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(activityId), "invitation_letter_save_local_click", TimeUtil.currentTime()));
                    savePicToGalley();
                    break;
                case R.id.tv_cancel:
                    RedPacketInvitationActivity.this.finish();
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(activityId), "invitation_letter_cancel_click", TimeUtil.currentTime()));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shares the bitmap held by the same manager instance that decoding fills and the display
     * reads.
     */
    private void shareInvitation(SHARE_MEDIA shareMedia) {
        InvitationImageDataManager dataManager = (InvitationImageDataManager) ServiceProxyFactory.getProxy().getService("invitation_image_data_manager");
        ShareProvider.singleSharePicture(this, shareMedia, dataManager.getPicBitmap(), null);
    }

    private void savePicToGalley() {
        // Without write-storage permission, a request is made and the method returns; the save
        // runs again from onRequestPermissionsResult only after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionManager permissionManager = (PermissionManager) ServiceProxyFactory.getProxy().getService("temp_permission_manager");
            // The request code must match the check in onRequestPermissionsResult, or the save is
            // never retried after the grant.
            permissionManager.requestPermission(this, PermissionManager.TYPE_STORAGE);
            return;
        }
        InvitationImageDataManager dataManager = (InvitationImageDataManager) ServiceProxyFactory.getProxy().getService("invitation_image_data_manager");
        dataManager.savePicToGalley(this);
    }

    /**
     * Delivered on the main thread, so the ImageView can be updated directly; the event carries no
     * data, and the bitmap comes from the manager.
     */
    public void onEventMainThread(RedPacketInvitationPicDecodeCompleteEvent event) {
        InvitationImageDataManager dataManager = (InvitationImageDataManager) ServiceProxyFactory.getProxy().getService("invitation_image_data_manager");
        Bitmap bitmap = dataManager.getPicBitmap();
        ivInvitation.setImageBitmap(bitmap);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded on every resume, so coming back from a share screen counts as another view.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(activityId), "invitation_letter_view", TimeUtil.currentTime()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled. The length check covers the empty result array that
        // Android delivers when the request is interrupted.
        if (requestCode == PermissionManager.TYPE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                InvitationImageDataManager dataManager = (InvitationImageDataManager) ServiceProxyFactory.getProxy().getService("invitation_image_data_manager");
                dataManager.savePicToGalley(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no decode event reaches a destroyed activity.
        EventCenter.unregister(this);
        super.onDestroy();
    }
}
