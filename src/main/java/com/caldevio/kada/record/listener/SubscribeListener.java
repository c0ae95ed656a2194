package com.caldevio.kada.record.listener;

/**
 * Receives the choice made in the subscribe prompt: subscribe or cancel.
 */
public interface SubscribeListener {

    void onSubscribe();

    void onCancel();
}
