/*
 * Hosts StorePayFragment and sends the hardware back key to the order-state page. start packs the
 * fragment class name and the order into the intent, and onKeyDown reads the order back through
 * getParamData.
 */
package com.caldevio.kada.store.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.store.model.OrderModel;
import com.caldevio.kada.store.ui.state.StoreStateFragment;

//支付方式页面
public class StorePayActivity extends FragmentHolderActivity {


    /**
     * Does nothing when FragmentNavigator has no current context; a null order is just left out of
     * the intent.
     */
    public static void start(OrderModel orderModel) {
        Context context = FragmentNavigator.getCurrentContext();
        if (context == null) return;
        Intent intent = new Intent(context, StorePayActivity.class);
        intent.putExtra("Class_Name", StorePayFragment.class.getName());
        if (orderModel != null) {
            intent.putExtra("Param_Data", orderModel);
        }
       if (context != null) {
            context.startActivity(intent);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Only an OrderModel param opens StoreStateFragment for its order id and finishes this
            // activity; the key event still goes to super either way.
            if(getParamData()!= null&&getParamData() instanceof OrderModel){
                FragmentNavigator.startFragment(StoreStateFragment.class,((OrderModel) getParamData()).getOrder_id(),true);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
