package com.caldevio.kada.main.event;

import com.caldevio.kada.share.ShareProvider.JsBridgeShareVO;

/**
 * The web page set what its share posts.
 */
public class JsBridgeShareInfoEvent {
    private JsBridgeShareVO shareVO;

    public JsBridgeShareVO getShareVO() {
        return shareVO;
    }

    public void setShareVO(JsBridgeShareVO shareVO) {
        this.shareVO = shareVO;
    }
}
