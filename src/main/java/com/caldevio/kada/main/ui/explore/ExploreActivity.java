/*
 * Hosts an ExploreFragment and, while the user is authorized, asks the medal service for one newly
 * granted medal for this screen on each resume and coin update. ShowMedalDialogEvent instances
 * tagged with this class's simple name then open a medal dialog. Bus registration spans onCreate
 * to onDestroy.
 */
package com.caldevio.kada.main.ui.explore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.AuthService;
import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.coin.event.CoinUpdateEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.ShowMedalDialogEvent;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.medal.MedalManager;

public class ExploreActivity extends BaseFromFragmentActivity {

    /**
     * Runs 500 ms after being posted and skips the fetch if the activity is no longer visible by
     * then. The simple name it passes is the tag that the event handler below compares against.
     */
    private Runnable mDisplayMedalRunnable = new Runnable() {
        @Override
        public void run() {
            if(isVisible()){
                ((MedalManager)ServiceProxyFactory.getProxy()
                        .getService("medal_manager"))
                        .fetchOneNewGrantedMealForDisplay(ExploreActivity.class.getSimpleName());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventCenter.register(this);
    }

    @Override
    protected Fragment getFragment() {
        return new ExploreFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        doCheckIfNeedDisplayMedal();
    }

    private void doCheckIfNeedDisplayMedal() {
        AuthService authService = (AuthService) ServiceProxyFactory.getProxy().getService("auth_service");
        if(authService.isAuthorized()){
            // Removing before posting keeps at most one fetch pending, so a resume followed
            // quickly by a coin update sends a single request.
            getHandler().removeCallbacks(mDisplayMedalRunnable);
            getHandler().postDelayed(mDisplayMedalRunnable,500);
        }
    }

    public void onEventMainThread(CoinUpdateEvent event){
        doCheckIfNeedDisplayMedal();
    }

    public void onEventMainThread(ShowMedalDialogEvent event){
        // Events tagged for other screens are ignored here.
        if(TextUtils.equals(event.className,ExploreActivity.class.getSimpleName())){
            // A null medal shows a toast instead of a dialog.
            if (event.medalDetailVO != null ) {
                DialogActivityManager dialogActivityManager = DialogActivityManager.getInstance();
                Intent intent = dialogActivityManager.getMedalDialogIntent(event.medalDetailVO,event.auto,false);
                dialogActivityManager.showDialog(intent);
            }else{
                ToastUtils.showToast("网络不太好哦");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events from reaching the destroyed activity.
        EventCenter.unregister(this);
    }

}
