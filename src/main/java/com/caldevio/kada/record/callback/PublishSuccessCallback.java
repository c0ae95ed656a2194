/*
 * Listener for the three ways a post-publish dialog can end: join, share, or close.
 */
package com.caldevio.kada.record.callback;

public interface PublishSuccessCallback {

    //点击加入比赛按钮
    void onJoinClick();

    //点击分享
    void onShareClick();

    //不做操作，直接关闭
    void onDismissClick();
}
