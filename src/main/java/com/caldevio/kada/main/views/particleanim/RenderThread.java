/*
 * Repeatedly locks the view's surface canvas, has ParticleView.drawFrame paint it under the
 * holder's lock, posts it and sleeps 15 ms, until running is set false.
 */
package com.caldevio.kada.main.views.particleanim;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.caldevio.logging.LogHelper;

public class RenderThread extends Thread {
	ParticleView view;
	SurfaceHolder holder;
	/** 控制线程停止 */
	boolean running = false;
	
	int frameDelay = 15;
	
	
	public RenderThread(ParticleView view, SurfaceHolder holder) {
		this.view = view;
		this.holder = holder;
		running = true;
	}
	
	@Override
	public void run() {
		Canvas canvas = null;
		while (running) {
			try {
				canvas = holder.lockCanvas();
				synchronized (holder) {
					view.drawFrame(canvas);
				}
				
			} catch(Exception e) {
				LogHelper.logException(e);
			} finally {
				// Posts only a canvas that was obtained; a failed draw is logged and the canvas is
				// still posted.
				if (canvas != null) {
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch(Exception e) {
						LogHelper.logException(e);
					}
				}
			}

			
			try {
				Thread.sleep(frameDelay);
			} catch(Exception e) {
				LogHelper.logException(e);
			}
		}
	}
}
