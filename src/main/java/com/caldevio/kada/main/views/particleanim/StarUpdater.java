/*
 * Thread that every 80 ms recomputes each star's position and radius from its age and drops stars
 * older than 1000 ms; spawnInBounds adds one star at a random point inside the given bounds.
 */
package com.caldevio.kada.main.views.particleanim;

import com.caldevio.logging.LogHelper;

import java.util.ArrayList;
import java.util.Random;

public class StarUpdater extends Thread {
	
	ParticleView view; 
	boolean running;
	int maxX = 0;
	int maxY = 0;
	int minX = 0;
	int minY = 0;
	Random random;
	
	/** 计算粒子每步的间隔时间 */
	int updateInterval = 80;
	
	double decay = 0.15;
	
	public StarUpdater(ParticleView view) {
		this.view = view;
		running = true;
		this.random = new Random(); 
	}
	
	public void spawnInBounds(int minX, int minY, int maxX, int maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		int x = (int) (random.nextDouble() * (maxX - minX) + minX);
		int y = (int) (random.nextDouble() * (maxY - minY) + minY);
		view.starGenerator.addStars(x, y, 1, System.currentTimeMillis());
	}
	
	public void run(){
		while (running) {
			ArrayList<Star> stars = view.starGenerator.stars;
			int i = 0;
			int count = stars.size();
			// After a removal, i stays put because the next star has shifted into slot i, and
			// count is re-read so the loop ends at the new size.
			while(i < count) {
				Star s = stars.get(i);
				if (s != null) {
					double age = System.currentTimeMillis() - s.birthTime;
					// Shrinking compounds per pass: at 500 ms of age a pass removes a quarter of
					// the current radius.
					s.radius -= (age / 2000) * s.radius;
					// 计算移动距离
					double distX = s.velocityX * (age / 1000);
					double distY = s.velocityY * (age / 1000);
					s.currentX = (int) (s.startX + distX);
					s.currentY = (int) (s.startY + distY);
					if (age > 1000) {
						stars.remove(s);
						count = stars.size();
						continue;
					}
				}
				i ++;
			}
			try {
				Thread.sleep(updateInterval);
			} catch (Exception e) {
				LogHelper.logException(e);
			}
		}
	}

}
