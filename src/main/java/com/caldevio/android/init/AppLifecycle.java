package com.caldevio.android.init;

/**
 * Hands flows to AppInitializer: the process flow, or a flow for a given slot
 * (IConstants.INIT_FLOW_PROCESS or INIT_FLOW_ACTIVITY).
 */
public class AppLifecycle {

    public static void setFlow(InitFlow flow) {
        AppInitializer.setInitFlow(flow);
    }

    public static void setFlowForSlot(InitFlow flow, int slot) {
        AppInitializer.setInitFlow(flow, slot);
    }
}
