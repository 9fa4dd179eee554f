/*
 * Stand-in for the Vuforia SDK's 3x4 matrix (com.vuforia.Matrix34F), row-major.
 */
package com.vuforia;

public class Matrix34F {

	private final float[] mData;

	Matrix34F(float[] data) {
		mData = data;
	}

	public float[] getData() {
		return mData;
	}
}
