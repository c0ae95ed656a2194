/*
 * Owns the star list shared by the particle threads and appends new stars to it, each starting at
 * a given origin with a random velocity.
 */
package com.caldevio.kada.main.views.particleanim;

import android.content.Context;
import android.graphics.Color;

import com.caldevio.kada.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * 生成新粒子
 */
public class StarGenerator {
	
	int moveDistance;
	
	Context context;
	
	Random random;
	
	ArrayList<Star> stars;

	public StarGenerator(Context context) {
		this.context = context;
		this.stars = new ArrayList<Star>();
		this.random = new Random();
		moveDistance = (int) context.getResources().getDimension(R.dimen.star_move_distance);
	}
	
	/**
	 * 创建粒子
	 */
	public void addStars(int originX, int originY, int count, double birthTime) {
		for (int i = 0; i < count; i++) {
			float radius = context.getResources().getDimension(R.dimen.star_small_R);
			// nextInt(2 * d) yields 0 to 2d - 1, so each axis speed lies in -d + 1 to d; with d =
			// 50, -49 to 50. d must be positive or nextInt throws.
			double velY = moveDistance - random.nextInt(moveDistance * 2);
			double velX = moveDistance - random.nextInt(moveDistance * 2);
			Star s = new Star(radius, velY, velX, originX, originY, birthTime);
			stars.add(s);
		}
	}
	
	/**
	 * 按序号选取粒子颜色
	 */
	public int pickColor(int index) {
		// index % 4 gives red, green, yellow and gray for 0 to 3; negative indexes fall to the
		// default red.
		int color = Color.RED;
		switch (index % 4) {
		case 1:
			color = Color.GREEN;
			break;
		case 2:
			color = Color.YELLOW;
			break;
		case 3:
			color = Color.GRAY;
			break;
		default:
			break;
		}
		return color;
	}
	
	
	

}
