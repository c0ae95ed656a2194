package com.caldevio.android.init;

/**
 * Activity-scoped flow: run on the first activity, torn down after the last one.
 */
public class DestroyFlow extends LifecycleInitFlow {

    public void setFlowName(String name) {
        setName(name);
    }
}
