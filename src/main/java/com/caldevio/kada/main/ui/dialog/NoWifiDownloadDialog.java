/*
 * Common dialog variant that changes only its message, asking whether to keep downloading when the
 * network is not WiFi.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.Context;

public class NoWifiDownloadDialog extends CommonDialog {


    public NoWifiDownloadDialog(Context context) {
        super(context);
    }

    public NoWifiDownloadDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void doSpecialNeeds() {
        content.setText("当前网络不是WiFi环境\n是否继续下载?");
    }
}
