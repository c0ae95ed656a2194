/*
 * Opens a payment-success screen for one order and hands the order details to a PaySucceedFragment
 * hosted by the base fragment activity. The static launcher packs the collect id, order id, order
 * type and pay channel into Intent extras. getFragment copies them into the fragment's argument
 * Bundle under the same four keys, so both sides must keep using these constants.
 */
package com.caldevio.kada.main.ui.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.logger.LogHelper;

public  class PaySucceedActivity extends BaseFromFragmentActivity {

    public static final String KEY_COLLECT_ID = "KEY_COLLECT_ID";
    public static final String KEY_ORDER_ID = "KEY_ORDER_ID";
    public static final String KEY_ORDER_TYPE = "KEY_ORDER_TYPE";
    public static final String KEY_PAY_CHANNEL = "KEY_PAY_CHANNEL";

    /**
     * Any exception from building the Intent or starting the activity is logged and swallowed, so
     * the caller gets no return value or rethrow to tell whether the screen opened.
     */
    public static void startActivity(Context context, long collectId, String orderId, int orderType, int payChannel) {
        try {
            Intent intent = new Intent(context, PaySucceedActivity.class);
            intent.putExtra(KEY_COLLECT_ID, collectId);
            intent.putExtra(KEY_ORDER_ID, orderId);
            intent.putExtra(KEY_ORDER_TYPE, orderType);
            intent.putExtra(KEY_PAY_CHANNEL, payChannel);
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
    }

    @Override
    protected Fragment getFragment() {

        PaySucceedFragment paySucceedFragment = new PaySucceedFragment();
        Intent intent = this.getIntent();
        // Missing numeric extras become 0 and a missing order id becomes null. If there is no
        // Intent at all, the fragment is returned with no arguments set.
        if (intent != null) {
            Bundle bundle = new Bundle();
            bundle.putLong(KEY_COLLECT_ID, intent.getLongExtra(KEY_COLLECT_ID,0));
            bundle.putString(KEY_ORDER_ID, intent.getStringExtra(KEY_ORDER_ID));
            bundle.putInt(KEY_ORDER_TYPE, intent.getIntExtra(KEY_ORDER_TYPE,0));
            bundle.putInt(KEY_PAY_CHANNEL, intent.getIntExtra(KEY_PAY_CHANNEL,0));
            paySucceedFragment.setArguments(bundle);
        }

        return paySucceedFragment;
    }
}
