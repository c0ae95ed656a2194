/*
 * Compound view that inflates the progress_bar layout into itself and forwards its text and color
 * setters to the TextView found inside that layout.
 */
package com.caldevio.kada.android.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.android.library.R;

public class ProgressTextBar extends LinearLayout {
	protected TextView progressText;
	
  public ProgressTextBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public ProgressTextBar(Context context) {
    super(context);
    initView();
  } 

  private void initView() {
    // Passing this as root attaches the inflated views as children, which lets findViewById below
    // find ProgressTextView; setText and setTextColor depend on that lookup.
    LayoutInflater.from(getContext()).inflate(R.layout.progress_bar,this);
    progressText = (TextView)this.findViewById(R.id.ProgressTextView);
  }
  
  public void setText(int resId) {
  	progressText.setText(resId);
  }
  
  public void setTextColor(int color) {
  	progressText.setTextColor(color);
  }
  
}
