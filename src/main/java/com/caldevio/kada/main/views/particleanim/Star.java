/*
 * Holds one particle: its start point, velocity per axis in pixels per second, radius and birth
 * time in milliseconds, from which StarUpdater derives the current position.
 */
package com.caldevio.kada.main.views.particleanim;

public class Star {

	/**
	 * 初始X坐标
	 */
	int startX;
	/**
	 * 初始Y坐标
	 */
	int startY;
	
	/** 当前X坐标 */
	int currentX;
	
	/** 当前Y坐标 */
	int currentY;
	
	/** 垂直方向速度 */
	double velocityY; 
	
	/** 水平方向速度 */
	double velocityX;
	
	/** 半径 */
	float radius;
	
	/** 出生时间 */
	double birthTime;
	
	public Star(float radius, double velY, double velX, int startX, int startY, double birth) {
		this.radius = radius;
		this.velocityY = velY;
		this.velocityX = velX;
		this.currentX = startX;
		this.currentY = startY;
		this.birthTime = birth;
		
		this.startX = startX;
		this.startY = startY;
	}
	
}
