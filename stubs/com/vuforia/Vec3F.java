/*
 * Stand-in for the Vuforia SDK's three-float vector (com.vuforia.Vec3F).
 */
package com.vuforia;

public class Vec3F {

	private final float[] mData;

	public Vec3F(float x, float y, float z) {
		mData = new float[] { x, y, z };
	}

	public float[] getData() {
		return mData;
	}
}
