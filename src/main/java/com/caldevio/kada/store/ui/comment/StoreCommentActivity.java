/*
 * Hosts the store comment screen and routes picked-image and camera results back to it. `start`
 * builds an intent that names `StoreCommentFragment` as the fragment to show and carries the order
 * to review. `onActivityResult` forwards successful results for request codes 10001 and 10000 to
 * every `StoreCommentFragment` currently held by the support fragment manager.
 */
package com.caldevio.kada.store.ui.comment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.store.model.OrderModel;

import java.util.ArrayList;

public class StoreCommentActivity extends FragmentHolderActivity {

    /**
     * Opens the screen from whatever context `FragmentNavigator` reports as current, and returns
     * without doing anything when there is none. A null order is simply left out of the extras.
     */
    public static void start(OrderModel orderModel) {
        final Context context = FragmentNavigator.getCurrentContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, StoreCommentActivity.class);
        intent.putExtra("Class_Name", StoreCommentFragment.class.getName());
        if (orderModel != null) {
            intent.putExtra("Param_Data", orderModel);
        }
        if (context != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not `RESULT_OK`, such as a cancelled pick, are dropped here, so the
        // fragment never sees them.
        if (resultCode == RESULT_OK) {
            // 10001: images picked from the gallery, 10000: photo taken with the camera
            if (requestCode == 10001) {
                // The fragment ignores a null list, so a result without "select_result" leaves the
                // current selection unchanged.
                ArrayList<String> list = data.getStringArrayListExtra("select_result");
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof StoreCommentFragment) {
                        ((StoreCommentFragment) fragment).onImagesSelected(list);
                    }
                }
            } else if (requestCode == 10000) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof StoreCommentFragment) {
                        ((StoreCommentFragment) fragment).onCameraResult();
                    }
                }
            }
        }
    }
}
