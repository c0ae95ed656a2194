/*
 * Scale pulse: grows the target view to mScale on both axes and then back to 1 by playing two
 * animators together.
 */
package com.caldevio.kada.main.views.animator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class ScaleAnimator extends BaseViewAnimator {
	private float mScale;
	
	public ScaleAnimator(float mScale){
		this.mScale = mScale;
	}
	
	@Override
	protected void prepare(View target) {
		 ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1f, mScale);  
	        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1f, mScale);  
	        
	        // REVERSE with a repeat count of 1 gives two passes, from 1 to mScale and then from
	        // mScale back to 1.
	        scaleX.setRepeatMode(ValueAnimator.REVERSE);
	        scaleY.setRepeatMode(ValueAnimator.REVERSE);
	        scaleX.setRepeatCount(1);
	        scaleY.setRepeatCount(1);
	        
	        
	        getAnimatorAgent().play(scaleX).with(scaleY);  
				
	}
}
