package com.caldevio.android.init;

/**
 * One init step added with InitFlow.addJob; it runs as an IInitJob.
 */
public interface InitAction {
    void run();
}
