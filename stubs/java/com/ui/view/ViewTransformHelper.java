// Stand-in for the in-house view library's com.ui.view.ViewTransformHelper (not published): sets a
// view's scale/rotation pivot as a fraction of its current size.
package com.ui.view;

import android.view.View;

public class ViewTransformHelper {
    public static void setPivotXRatio(View view, float ratio) {
        view.setPivotX(view.getWidth() * ratio);
    }

    public static void setPivotYRatio(View view, float ratio) {
        view.setPivotY(view.getHeight() * ratio);
    }
}
