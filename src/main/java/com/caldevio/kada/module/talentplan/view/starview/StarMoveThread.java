/*
 * Each pass moves every star in the view's shared list along its angle by MAX_SPEED times its
 * ratio, then removes the stars found off screen; once the list is empty it stops and calls the
 * view's listener. The constructor calls initStars on the view.
 */
package com.caldevio.kada.module.talentplan.view.starview;

import android.content.res.Configuration;

import com.caldevio.kada.android.library.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 移动画布星星的基础线程
 */
public class StarMoveThread extends Thread {

	public boolean running;

	private TalentPlanStarView starView;

	/**
	 * 移动的速度
	 */
	private final int speed = TalentPlanStarView.MAX_SPEED;

	/**
	 * 记录出界的星数据
	 */
	private final List<TalentPlanStarInfo> deadStars;

	public StarMoveThread(TalentPlanStarView starView) {
		this.starView = starView;
		running = false;
		this.starView.initStars();
		deadStars = new ArrayList<TalentPlanStarInfo>();
	}

	@Override
	public void run() {
		while (running) {
			CopyOnWriteArrayList<TalentPlanStarInfo> stars = starView.stars;
			int len = stars.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					TalentPlanStarInfo info = stars.get(i);
					if (info != null) {
						float degree = info.degree;
						// 确认出界
						boolean isOutOfBound = !isOnScreen(info);
						// 出界记录
						if (isOutOfBound) {
							// The bound test uses the position before this pass's move, so an
							// off-screen star still moves once before it is removed.
							TalentPlanStarInfo deadStar = info;
							deadStars.add(deadStar);
						}
						// For example, with degree 0 the cosine is 1 and the sine is 0, so top
						// grows by speed times ratio and left stays the same.
						info.top += speed * info.ratio * Math.cos(degree);
						info.left -= speed * info.ratio * Math.sin(degree);
					}
				}
				// 移除死掉的数据
				stars.removeAll(deadStars);
				deadStars.clear();
				
			} else {
				// 星星全部出界，结束移动并通知
				running = false;
				// The flag is cleared first, so the loop ends after this pass's sleep and the
				// listener is called only once.
				starView.listener.onFinished();
			}
			try {
				sleep(TalentPlanStarView.MIN_SPEED);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isOnScreen(TalentPlanStarInfo info) {
		if (starView.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, screenHeight bounds left and screenWidth bounds top, each with a
			// 60-unit margin past every edge.
			return !((info.left < -60) || (info.top < -60) || (info.left > DensityUtils.screenHeight + 60)|| (info.top > DensityUtils.screenWidth + 60));
		} else if (starView.orientation != Configuration.ORIENTATION_PORTRAIT) {
			// Any other orientation counts every star as on screen, so none are removed.
			return true;
		} else {
			return !((info.left < -60) || (info.top < -60) || (info.left > DensityUtils.screenWidth + 60) || (info.top > DensityUtils.screenHeight + 60));
		}
	}

}
