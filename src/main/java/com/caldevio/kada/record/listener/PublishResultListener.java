/*
 * Callbacks for the publish success dialog: share, view work, dismiss.
 */
package com.caldevio.kada.record.listener;

public interface PublishResultListener {

    void onShare();

    void onViewWork();

    void onDismiss();

}
