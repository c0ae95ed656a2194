/*
 * When a broadcast with the listen-destroy action arrives, this receiver starts ListenService2
 * through the application context. It passes the listen services action and the extras type 1,
 * index 0 and listenPosition 0.
 */
package com.caldevio.kada.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.listen.ListenService2;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if(intent.getAction().equals("com.caldevio.listen.destroy")){
            Context c = KaDaApplication.getInstance();
            Intent i = new Intent(c, ListenService2.class);
            i.setAction("com.caldevio.kada.listen.services");
            i.putExtra("type", 1);
            i.putExtra("index",0);
            i.putExtra("listenPosition", 0);
            KaDaApplication.getInstance().startService(i);
        }
    }
}
