/*
 * Runs app start-up work in two phases: a process-wide flow started by waitInit, and an
 * activity-lifecycle flow driven by local broadcasts. setInitFlow stores each flow in a static
 * field by flow type. For the activity type it also creates one receiver, and
 * registerLifyCycleCallback registers that receiver. So setInitFlow with INIT_FLOW_ACTIVITY must
 * come before registerLifyCycleCallback, or nothing is registered. When the first activity is
 * created the receiver runs the activity flow; when the last one is destroyed it calls onDestroy,
 * but only if that flow is a LifecycleInitFlow.
 */
package com.caldevio.android.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.caldevio.android.broadcast.KdBroadcastManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppInitializer {

    private static InitFlow mInitFlow;

    private static InitFlow mFirstActivityLoadFlow;

    private static BroadcastReceiver mActivityCallback;

    /**
     * Set to true once waitInit has run, so the process flow runs at most once per process.
     */
    private static AtomicBoolean inited = new AtomicBoolean(false);

    public static void setInitFlow(InitFlow flow) {
        // The single-argument form always targets the process-wide flow.
        setInitFlow(flow, IConstants.INIT_FLOW_PROCESS);
    }

    public static void setInitFlow(InitFlow flow, int flowType) {
        switch (flowType) {
            case IConstants.INIT_FLOW_PROCESS:
                mInitFlow = flow;
                break;
            case IConstants.INIT_FLOW_ACTIVITY:
                mFirstActivityLoadFlow = flow;
                // The receiver is created only once; later calls only replace the stored flow. The
                // receiver reads the field when a broadcast arrives, so it runs whatever flow is
                // stored at that moment.
                if(mFirstActivityLoadFlow != null && mActivityCallback == null){
                    mActivityCallback = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if ("action_first_activity_created".equals(intent.getAction())) {
                                if (mFirstActivityLoadFlow != null) {
                                    mFirstActivityLoadFlow.execute();
                                }
                            } else if("action_last_activity_destroyed".equals(intent.getAction())) {
                                // A plain InitFlow has no teardown, so only LifecycleInitFlow
                                // reacts to the last activity being destroyed.
                                if (mFirstActivityLoadFlow instanceof LifecycleInitFlow) {
                                    ((LifecycleInitFlow)mFirstActivityLoadFlow).onDestroy();
                                }
                            }
                        }
                    };
                }
                break;
            default:
                break;
        }
    }

    /**
     * 同步等待
     */
    public synchronized static void waitInit() {
        // Because the method is synchronized, a second caller blocks until the first run finishes
        // and then returns here.
        if(inited.get()){
            return;
        }
        if (mInitFlow != null) {
            mInitFlow.execute();
        }
        // This is set even when no process flow was set, so a flow passed to setInitFlow after the
        // first waitInit is never run by it.
        inited.set(true);
    }

    public static void registerLifyCycleCallback(){
        // This stays null until setInitFlow has been given a non-null flow of type
        // INIT_FLOW_ACTIVITY.
        if(mActivityCallback != null){
            IntentFilter filter = new IntentFilter("action_first_activity_created");
            filter.addAction("action_last_activity_destroyed");
            KdBroadcastManager.registerLocalReceiver(mActivityCallback, filter);
        }
    }
}
