/*
 * Shows a non-cancelable progress dialog over the main activity, fetches the user's talent plan
 * subscription through TalentPlanAPI, then closes the dialog and routes by the reply. A subscribed
 * user goes to the content screen and anyone else to the introduction screen. The callback is
 * passed to the API inside one static StrongReference holder that all calls share.
 */
package com.caldevio.kada.module.talentplan;

import android.app.Activity;
import android.content.Intent;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.R;
import com.caldevio.kada.api.TalentPlanAPI;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.module.talentplan.activity.TalentPlanContentActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanIntroduceActivity;
import com.caldevio.kada.module.talentplan.model.TalentPlanSubscribeInfo;
import com.caldevio.logger.LogHelper;

public final class TalentPlanUtils {

    /**
     * Shared by every call; each call sets its own new callback into this holder before making the
     * request.
     */
    private static StrongReference<DefaultCallback> getSubscribeInfoStrongRef;

    /**
     * 打开才艺计划页面(实时获取订阅信息)
     */
    public static void openTalentPlanOrIntroduction() {
        final Activity activity = ActivityHelper.getMainActivity();
        final CustomDialogManager customDialogManager = DialogFactory.getCustomDialogManager();
        // Shown before the request, so both onDataReceived and onException must dismiss it.
        customDialogManager.showDialog(activity, R.string.custom_progress_dialog_content, false,false, null);
        DefaultCallback getSubscribeInfocallback = new DefaultCallback<TalentPlanSubscribeInfo>() {

            @Override
            public void onDataReceived(TalentPlanSubscribeInfo subscribeInfo) {
                // Dismissed first, so a null reply or any early return below still closes the
                // dialog.
                customDialogManager.dismissDialog(activity);
                if (subscribeInfo == null) {
                    return;
                }
                try {
                    // The main activity is fetched again because the one captured earlier may have
                    // finished while the request was pending.
                    final Activity activity = ActivityHelper.getMainActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (subscribeInfo.subscribePlan) {
                        ActivityUtil.next(activity, TalentPlanContentActivity.class);
                    } else {
                        Intent intent = new Intent(activity, TalentPlanIntroduceActivity.class);
                        // The introduction screen gets this flag as false.
                        intent.putExtra("INTENT_KEY_TALENTPLAN_OPEN", false);
                        activity.startActivity(intent);
                    }
                } catch (Throwable throwable) {
                    // Navigation errors are only logged, never rethrown into the API's callback
                    // code.
                    LogHelper.printStackTrace(throwable);
                }
            }

            @Override
            public void onException(String msg) {
                super.onException(msg);
                // On failure the dialog closes and no screen is opened.
                customDialogManager.dismissDialog(activity);
            }
        };
        // Created on the first call and reused afterwards.
        if (getSubscribeInfoStrongRef == null) {
            getSubscribeInfoStrongRef = new StrongReference<>();
        }
        getSubscribeInfoStrongRef.set(getSubscribeInfocallback);
        TalentPlanAPI.getSubscribeInfo(getSubscribeInfoStrongRef);
    }
}
