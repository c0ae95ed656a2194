/*
 * Repeatedly locks the holder's canvas, has the star view draw onto it, sleeps
 * TalentPlanStarView.MIN_SPEED milliseconds, then posts the canvas, for as long as running stays
 * true.
 */
package com.caldevio.kada.module.talentplan.view.starview;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.caldevio.logging.LogHelper;

/**
 * 星星的绘制线程
 */
class StarDrawThread extends Thread{
	
	/**
	 * 绘制星星的SurfaceHolder
	 */
	SurfaceHolder holder;
	
	/**
	 * Starts false, so it must be set true before start() or run ends at once.
	 */
	boolean running;
	
	/**
	 * 绘制的星星视图
	 */
	TalentPlanStarView starView;

	public StarDrawThread(TalentPlanStarView starView,SurfaceHolder holder){
		this.holder=holder;
		this.starView = starView;
		running=false;
	}
	
	@Override
	public void run() {
		Canvas canvas=null;
		while(running){
			try {
				synchronized (holder) {
					canvas=holder.lockCanvas();
					if(null!=canvas){
						//绘制每个星星
						starView.drawStars(canvas);
						// The sleep happens while the canvas is locked and the holder monitor is
						// held, so each frame is posted only after the pause.
						Thread.sleep(TalentPlanStarView.MIN_SPEED);
					}
				}
			} catch (InterruptedException e) {
				LogHelper.logException(e);
			}finally{
				try {
					if(null!=canvas){
						holder.unlockCanvasAndPost(canvas);
					}
				} catch (Throwable e) {
					LogHelper.logException(e);
				}
			}
		}
	}
}
