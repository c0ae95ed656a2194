/*
 * Hosts StoreResultFragment for a PayResult and sends the hardware back key to the order-state
 * page. start puts the fragment class name and the PayResult into the intent, and onKeyDown reads
 * them back through getParamData.
 */
package com.caldevio.kada.store.ui.result;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.store.model.PayResult;
import com.caldevio.kada.store.ui.state.StoreStateFragment;

public class StoreResultActivity extends FragmentHolderActivity {


    /**
     * Returns without launching anything when FragmentNavigator has no current context.
     */
    public static void start(PayResult payResult) {
        Context context = FragmentNavigator.getCurrentContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, StoreResultActivity.class);
        intent.putExtra("Class_Name", StoreResultFragment.class.getName());
        if (payResult != null) {
            intent.putExtra("Param_Data", payResult);
        }
        if (context != null) {
            context.startActivity(intent);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Any non-null param data is passed as-is to StoreStateFragment, which means the
            // PayResult object and not an order id, before finishing. super still gets the key.
            if(getParamData()!= null){
                FragmentNavigator.startFragment(StoreStateFragment.class,getParamData(),true);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
