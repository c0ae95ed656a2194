/*
 * Layout that, on each measure pass, compares its offered height with the display height below the
 * status bar and tells a listener whether the gap suggests a soft keyboard. The callback fires on
 * every successful pass, not only on changes, so it may repeat the same value.
 */
package com.caldevio.kada.android.library.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeThatDetectsSoftKeyboard extends RelativeLayout {

  public RelativeThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
      super(context, attrs);
  }

  private Rect visibleFrame = new Rect();
  private SoftKeyboardListener listener;

  public static interface SoftKeyboardListener {
    public void onSoftKeyboardVisibilityChanged(boolean visible);
  }

  public void setSoftKeyboardVisibleListener(SoftKeyboardListener listener){
      this.listener = listener;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      try {
          int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);

          // The context must be an Activity; otherwise the cast throws, the empty catch swallows
          // it, and no callback is made.
          final Activity activity = (Activity)getContext();
          visibleFrame.set(0,0,0,0);
          activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
          int statusBarHeight = visibleFrame.top;

          // For example, a 1920 display with a 50 status bar gives 1870; an offered height of 1000
          // leaves 870, above 128, so visible is reported.
          int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
          final int heightDifference = screenHeight - proposedheight;
          
          if(listener != null)
          	listener.onSoftKeyboardVisibilityChanged(heightDifference > 128);
      } catch(Exception e) { }
      // Runs outside the try so measuring still happens when detection fails.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);    
  }
}
