/*
 * Shows a two-step guide that touching outside the window cannot close; taps on the touch area
 * advance it. The first tap swaps in the second image and reports tag 1 to confirmListener. The
 * second tap dismisses and reports tag 0, so the listener can tell the steps apart by the clicked
 * view's tag.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.R;

public class StoryGuideDialog extends BaseDialog {
	
	private View.OnClickListener confirmListener;

	private View touchOutside;
	
	private ImageView contentImage;
	
	private ImageView knowImage;
	
	/**
	 * Becomes true after the first tap and is never reset, so one instance shows the first step
	 * only once.
	 */
	private boolean secondStepShown = false;
	
	public View.OnClickListener getConfirmListener() {
		return confirmListener;
	}

	public void setConfirmListener(View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public StoryGuideDialog(Context context) {
		super(context, R.style.popup_dialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dia_story_guide);
		initViews();
	}
	

	@Override
	protected void initViews() {
		setCanceledOnTouchOutside(false);
		contentImage = (ImageView) findViewById(R.id.iv_content);
		knowImage = (ImageView) findViewById(R.id.iv_know);
		touchOutside = (View) findViewById(R.id.touch_outside);
		touchOutside.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(secondStepShown) {
					v.setTag(0);
					dismiss();
					if (confirmListener != null) {
						confirmListener.onClick(v);
					}
				}else{
					v.setTag(1);
					if (confirmListener != null) {
						confirmListener.onClick(v);
					}
					contentImage.setImageResource(R.drawable.story_guide2);
					secondStepShown = true;
				}
				
			}
		});
	}

	@Override
	public void applyEffect(Effectstype effect) {
		
	}

}
