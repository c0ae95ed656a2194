/*
 * Launches the shopping cart screen through the fragment-holder activity. Both helpers build an
 * Intent that names StoreShopCartFragment under "Class_Name" and, when a record id is given, add
 * it under "Param_Data". The one-argument form takes its context from FragmentNavigator and does
 * nothing when no context is current.
 */
package com.caldevio.kada.store.ui.shoppingcart;

import android.content.Context;
import android.content.Intent;

import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.kada.main.common.FragmentNavigator;

public class ShopCartActivity extends FragmentHolderActivity {

    public static void startShopCart(String recId) {
        Context context = FragmentNavigator.getCurrentContext();
        if (context == null)
            return;
        Intent intent = new Intent(context, ShopCartActivity.class);
        intent.putExtra("Class_Name", StoreShopCartFragment.class.getName());
        if (recId != null)
            intent.putExtra("Param_Data", recId);
        if (context != null)
            context.startActivity(intent);
    }

    /**
     * Same Intent as the navigator-based variant, but the caller supplies the context; a null
     * recId just leaves out the "Param_Data" extra.
     */
    public static void startShopCart(Context context, String recId) {
        Intent intent = new Intent(context, ShopCartActivity.class);
        intent.putExtra("Class_Name", StoreShopCartFragment.class.getName());
        if (recId != null)
            intent.putExtra("Param_Data", recId);
        if (context != null)
            context.startActivity(intent);
    }
}
