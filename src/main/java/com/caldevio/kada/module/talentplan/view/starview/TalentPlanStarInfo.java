/*
 * Holds one star's travel angle in radians, speed multiplier and current left/top pixel position,
 * which the mover thread changes in place.
 */
package com.caldevio.kada.module.talentplan.view.starview;

import java.io.Serializable;

public class TalentPlanStarInfo implements Serializable{
	public float degree;
	public double ratio;
	public double left;
	public double top;
	
	public TalentPlanStarInfo(float degree, double ratio, double left, double top) {
		super();
		this.degree = degree;
		this.ratio = ratio;
		this.left = left;
		this.top = top;
	}
	
}
