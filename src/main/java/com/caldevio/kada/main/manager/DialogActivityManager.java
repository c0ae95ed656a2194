/*
 * Queues dialog-style activities so that only one shows at a time. Each factory method builds an
 * Intent with FLAG_ACTIVITY_NEW_TASK and tags it with its own hashCode as an identifier.
 * showDialog adds an intent to an insertion-ordered map and starts it only if it is the sole
 * entry. dismissDialog removes an entry and starts the oldest one still queued. The instance comes
 * from the service proxy rather than from this class.
 */
package com.caldevio.kada.main.manager;

import android.content.Intent;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.model.DialogConfigInfo;
import com.caldevio.kada.main.ui.dialog.ActivityDialogActivity;
import com.caldevio.kada.main.ui.dialog.CoinDialogActivity;
import com.caldevio.kada.main.ui.dialog.MedalGainedDialogActivity;
import com.caldevio.kada.main.ui.dialog.MedalUnGainDialogActivity;
import com.caldevio.kada.main.ui.dialog.PermissionDialogActivity;
import com.caldevio.kada.main.ui.dialog.SubscribeGuideDialogActivity;
import com.caldevio.kada.module.medal.MedalDetailVO;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DialogActivityManager {

    /**
     * Keyed by the INTENT_KEY_IDENTIFIER extra; insertion order makes the first value the oldest
     * queued dialog, which is the one showing.
     */
    private LinkedHashMap<Integer, Intent> dialogActivityManagerMap = new LinkedHashMap<>();

    public static DialogActivityManager getInstance() {
        return (DialogActivityManager) ServiceProxyFactory.getProxy().getService("dialog_activity_manager");
    }

    public Intent getCoinDialogIntent(String coinNum) {
        Intent intent = new Intent(KaDaApplication.instance, CoinDialogActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INTENT_KEY_COIN", coinNum);
        // This value is the queue key; showDialog ignores any intent whose identifier is already
        // queued.
        intent.putExtra("INTENT_KEY_IDENTIFIER", intent.hashCode());
        return intent;
    }

    public Intent getMedalDialogIntent(MedalDetailVO medalVO, boolean autoShow, boolean isGained) {
        // A null result is ignored by showDialog.
        if (medalVO == null) {
            return null;
        }
        Intent intent;
        // The gained dialog is chosen only when isGain is 1 and the caller passes isGained false;
        // every other combination opens the un-gained dialog.
        if (medalVO.isGain == 1 && !isGained) {
            intent = new Intent(KaDaApplication.instance, MedalGainedDialogActivity.class);
        } else {
            intent = new Intent(KaDaApplication.instance, MedalUnGainDialogActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INTENT_KEY_MEDAL", medalVO);
        intent.putExtra("INTENT_KEY_MEDAL_AUTO_SHOW", autoShow);
        intent.putExtra("INTENT_KEY_IDENTIFIER", intent.hashCode());
        return intent;
    }

    public Intent getActivityDialogIntent(ArrayList<Integer> requestCouponList, DialogConfigInfo dialogConfigInfo, float translationX, float translationY) {
        Intent intent = new Intent(KaDaApplication.instance, ActivityDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INTENT_KEY_ACTIVITY_SHOW_ID_LIST", requestCouponList);
        intent.putExtra("INTENT_KEY_ACTIVITY_CONFIG_INFO", dialogConfigInfo);
        intent.putExtra("INTENT_KEY_ACTIVITY_ANIM_TRANSLATION_X", translationX);
        intent.putExtra("INTENT_KEY_ACTIVITY_ANIM_TRANSLATION_Y", translationY);
        intent.putExtra("INTENT_KEY_IDENTIFIER", intent.hashCode());
        return intent;
    }

    public Intent getSubscribeGuideDialogIntent() {
        Intent intent = new Intent(KaDaApplication.instance, SubscribeGuideDialogActivity.class);
        intent.putExtra("INTENT_KEY_IDENTIFIER", intent.hashCode());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    public Intent getPermissionDialogIntent(int permissionType) {
        Intent intent = new Intent(KaDaApplication.instance, PermissionDialogActivity.class);
        intent.putExtra("INTENT_KEY_PERMISSION_TYPE", permissionType);
        intent.putExtra("INTENT_KEY_IDENTIFIER", intent.hashCode());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * A new intent joins the queue, but it is started right away only if nothing else is queued;
     * otherwise it waits for dismissDialog.
     */
    public void showDialog(Intent intent) {
        if (intent == null || containsDialog(intent)) {
            return;
        }
        // An intent without the extra is keyed 0.
        int identifier = intent.getIntExtra("INTENT_KEY_IDENTIFIER", 0);
        dialogActivityManagerMap.put(identifier, intent);
        if (!ActivityHelper.isMainActivityLaunch()) {
            // When the main activity is not launched, the whole queue is cleared, including this
            // intent, and nothing is shown.
            destroy();
            return;
        }
        // A size of 1 means this intent is the only entry, so no other dialog is showing.
        if (dialogActivityManagerMap.size() == 1) {
            try {
                KaDaApplication.instance.startActivity(intent);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
                // A failed start removes the entry so it does not block later dialogs.
                dismissDialog(intent);
            }
        }
    }

    public void dismissDialog(Intent intent) {
        if (intent == null) {
            return;
        }
        int identifier = intent.getIntExtra("INTENT_KEY_IDENTIFIER", 0);
        // An intent that is not queued is ignored.
        if (containsDialog(intent)) {
            dialogActivityManagerMap.remove(identifier);
            // Only the new head is started; the others wait for their own dismissal.
            if (dialogActivityManagerMap.size() > 0) {
                // 只展示队列中的下一个弹窗
                Iterator<Intent> iterator = dialogActivityManagerMap.values().iterator();
                if (iterator.hasNext()) {
                    Intent value = iterator.next();
                    if (value != null) {
                        try {
                            KaDaApplication.instance.startActivity(value);
                        } catch (Exception e) {
                            LogHelper.printStackTrace(e);
                            // The recursion removes each intent that fails to start and moves on
                            // to the next.
                            dismissDialog(value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Membership is decided by the identifier extra alone.
     */
    private boolean containsDialog(Intent intent) {
        if (intent == null)
            return false;
        int identifier = intent.getIntExtra("INTENT_KEY_IDENTIFIER", 0);
        return dialogActivityManagerMap.containsKey(identifier);
    }

    public void destroy() {
        // This only empties the queue; it does not close a dialog that is already showing.
        dialogActivityManagerMap.clear();
    }
}
