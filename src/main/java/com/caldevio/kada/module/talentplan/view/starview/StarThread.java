/*
 * Moves every star one step along its own angle each SLEEP_SPIN milliseconds and drops stars that
 * have left the screen. It works on the view's shared starList while the draw thread reads it.
 * When no stars remain it clears its own flag and notifies the view's listener.
 */
package com.caldevio.kada.module.talentplan.view.starview;

import android.content.res.Configuration;

import com.caldevio.kada.android.library.utils.LocalDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StarThread extends Thread {

	private TalentPlanStarView starView;
	public boolean isRunning;
	private final List<TalentPlanStarInfo> removeList;
	/**
	 * Base step length in pixels, scaled per star by its ratio.
	 */
	private final int STAR_SPACE = 7;
	public StarThread(TalentPlanStarView starView) {
		this.starView = starView;
		isRunning = false;
		// Building the thread refills the view's star list, so every new StarThread starts a fresh
		// burst.
		starView.initStars();
		removeList = new ArrayList<TalentPlanStarInfo>();
	}
	
	@Override
	public void run() {
		while (isRunning) {

			CopyOnWriteArrayList<TalentPlanStarInfo> stars = starView.starList;
			int count = stars.size();
			if(count > 0) {
				for (int i = 0; i < count; i++) {
					TalentPlanStarInfo info = stars.get(i);
					if (info == null) {
						continue;
					}

					float degree = info.degree;
					// A star found off screen still takes this step, then goes in the batch
					// removed after the loop.
					if(!isInScreen(info)) {
						removeList.add(info);
					}
					// Example: degree 30° (0.524 rad) and ratio 1.5 give top += 7·1.5·0.866 ≈ 9.09
					// and left -= 7·1.5·0.5 = 5.25 per tick.
					info.top += STAR_SPACE * info.ratio * Math.cos(degree);
					info.left -= STAR_SPACE * info.ratio * Math.sin(degree);
				}
				// Removal happens once per pass, after the index loop, so indices stay valid while
				// iterating; the list is a copy-on-write list, so the draw thread is not
				// disturbed.
				stars.removeAll(removeList);
				removeList.clear();
			}else {
				// An empty list ends the animation: the loop exits after this pass's sleep and the
				// listener is told.
				isRunning = false;
				starView.listener.onStop();
			}
			
			try {
				Thread.sleep(TalentPlanStarView.SLEEP_SPIN);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A star counts as on screen while within 60 px outside each screen edge; both orientations
	 * use the same test, and any other orientation value always counts as on screen.
	 */
	private boolean isInScreen(TalentPlanStarInfo info) {
		if (starView.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(info.left < -60 || info.top <-60 || info.left > LocalDisplay.screenWidthPixels()+60 || info.top > LocalDisplay.screenHeightPixels()+60)
				return false;
		}else if(starView.orientation == Configuration.ORIENTATION_PORTRAIT){
			if(info.left < -60 || info.top <-60 || info.left > LocalDisplay.screenWidthPixels()+60 || info.top > LocalDisplay.screenHeightPixels()+60)
				return false;
		}
		return true;
	}

}
