/*
 * Models one falling coin: it spawns at a random x across the view width, just above the top edge
 * (y = -1), with a random size, speed and heading. The heading is close to straight down.
 * isCoinInside reports whether the truncated y has not yet passed the view height.
 */
package com.caldevio.kada.coin.game.model;

import com.caldevio.kada.coin.game.RandomRange;

public class Coin extends GameObject {
	
	private static final float HALF_PI = (float) (Math.PI / 2);
	
	private static final float FLAKE_SIZE_LOWER = 60;
	private static final float FLAKE_SIZE_UPPER = 150;
	
	private static final float INCREMENT_LOWER = 2;
	private static final float INCREMENT_UPPER = 4;
	
	private static final float ANGE_RANGE = 0.1f;
	private static final float HALF_ANGLE_RANGE = ANGE_RANGE / 2;
	public static final float ANGLE_SEED = 25.0f;
	
	private float size;
	private float speed;
	private float angle;
	
	private int cycleTime;
	
	public Coin(float viewWidth) {
		
		RandomRange random = new RandomRange();
		this.x = random.next(viewWidth);
		this.y = -1;
		
		this.size = random.next(FLAKE_SIZE_LOWER, FLAKE_SIZE_UPPER);
		// The inherited width and height truncate size, so a size of 87.9 gives an 87 by 87 box.
		this.width = (int) size;
		this.height = (int) size;
		
		this.speed = random.next(INCREMENT_LOWER, INCREMENT_UPPER);
		// The angle is π/2 shifted by (r / 25) × 0.1 − 0.05, where r is the random draw. A draw of
		// 12.5 gives exactly π/2, and draws from 0 to 25 span π/2 ± 0.05 radians.
		this.angle = (float) (HALF_PI + (random.next(ANGLE_SEED) / ANGLE_SEED * ANGE_RANGE) - HALF_ANGLE_RANGE);
	}
	
	public int getCycleTime() {
		return cycleTime;
	}
	
	public void setCycleTime(int cycleTime) {
		this.cycleTime = cycleTime;
	}
	
	public float getSize() {
		return size;
	}
	
	public void setSize(float size) {
		this.size = size;
	}
	
	public float getSpeed() {
		return speed;
	}
	
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	
	public float getAngle() {
		return angle;
	}
	
	public void setAngle(float angle) {
		this.angle = angle;
	}

	public boolean isCoinInside(int viewHeight) {
		// The y value -1 set at spawn counts as inside.
		return (int)y <= viewHeight;
	}

}
