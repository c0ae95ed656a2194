/*
 * Turns phone broadcasts into payload-free events posted on the default EventBus. An outgoing-call
 * intent posts PhoneStatus.Out at once. Any other intent is resolved through the
 * TelephonyManager's current call state, which maps to Income, Out or Idle.
 */
package com.caldevio.kada.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.caldevio.logger.LogHelper;

import de.greenrobot.event.EventBus;

public class PhoneBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneListener";

    private boolean needRecoverStoryPlay = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            //如果是去电（拨出）
            LogHelper.d(TAG, "拨打电话");
            outCall();
        } else {//其他广播，按当前通话状态处理
            // Other intents are not inspected; only the live call state decides which event to
            // post.
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a telephony service, nothing is posted.
            if(tm != null) {
                // Any state outside these three cases posts nothing.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        LogHelper.d(TAG, "来电");
                        incomeCall();
                        break;
                    // Off-hook also covers an answered incoming call, yet it is reported as Out.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        //接听
                        LogHelper.d(TAG, "拨打电话");
                        outCall();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        LogHelper.d(TAG, "电话状态变为闲置");
                        becomeIdle();
                        break;
                }
            }
        }
    }

    private void becomeIdle() {
        EventBus.getDefault().post(new PhoneStatus.Idle());
    }

    private void incomeCall() {
        EventBus.getDefault().post(new PhoneStatus.Income());
    }

    private void outCall() {
        EventBus.getDefault().post(new PhoneStatus.Out());
    }

}
