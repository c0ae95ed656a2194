/*
 * Repeatedly locks the surface canvas, has the star view paint one frame onto it, waits SLEEP_SPIN
 * milliseconds and posts the canvas, for as long as isRunning stays true. The view sets the flag
 * before start() and clears it to end the loop.
 */
package com.caldevio.kada.module.talentplan.view.starview;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.caldevio.logger.LogHelper;

class DrawThread extends Thread {

	SurfaceHolder surfaceHolder;
	TalentPlanStarView starView;
	boolean isRunning;
	public DrawThread(TalentPlanStarView starView, SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
		this.starView = starView;
		isRunning = false;
	}

	@Override
	public void run() {
		Canvas canvas = null;
		while (isRunning) {
			try {
				synchronized (surfaceHolder) {
					canvas = surfaceHolder.lockCanvas();
					if (canvas != null) {
						starView.doDrawStar(canvas);
						Thread.sleep(TalentPlanStarView.SLEEP_SPIN);
					}
				}
			} catch (InterruptedException e) {
				LogHelper.printStackTrace(e);
			} finally {
				// Posts only when a lock succeeded; posting errors are logged so the loop keeps
				// running.
				if (canvas != null) {
					try {
						surfaceHolder.unlockCanvasAndPost(canvas);
					} catch (Throwable e) {
						LogHelper.printStackTrace(e);
					}
				}
			}
		}
	}
	
}
