package com.caldevio.android.init;

/**
 * Decides per process name whether a job added with InitFlow.addJob runs there.
 */
public interface InitCondition {
    boolean accepts(String processName);
}
