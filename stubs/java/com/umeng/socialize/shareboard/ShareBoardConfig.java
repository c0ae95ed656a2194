// Stand-in for Umeng's com.umeng.socialize.shareboard.ShareBoardConfig (not served): options of the
// share board; here what to call when it closes.
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

public class ShareBoardConfig {
    PopupWindow.OnDismissListener mOnDismissListener;

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public PopupWindow.OnDismissListener getOnDismissListener() {
        return mOnDismissListener;
    }
}
