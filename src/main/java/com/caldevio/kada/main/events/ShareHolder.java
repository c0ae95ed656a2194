/*
 * Mutable holder for one ShareProvider.JsBridgeShareVO, null until setShare; the getter returns
 * the same object that was set.
 */
package com.caldevio.kada.main.events;

import com.caldevio.kada.share.ShareProvider;

public class ShareHolder {
    private ShareProvider.JsBridgeShareVO share;

    public ShareHolder() {
    }

    public ShareProvider.JsBridgeShareVO getShare() {
        return share;
    }

    public void setShare(ShareProvider.JsBridgeShareVO share) {
        this.share = share;
    }
}
