/*
 * Physics step size and iteration count that Circle2DView.logic() passes to World.step.
 */
package com.obvanor.hi7.hi7client.box2d;

public class Constant
{
	//缩放比例
	public static final float RATE = 30f;
	
	//步长
	public static final float stepTime = 1 / 60f;
	
	//迭代次数
	public static final int iteraTions = 20;
	
}
