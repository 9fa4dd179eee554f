/*
 * Stand-in for the Vuforia SDK's 4x4 matrix (com.vuforia.Matrix44F), column-major as OpenGL reads
 * it.
 */
package com.vuforia;

public class Matrix44F {

	private final float[] mData;

	Matrix44F(float[] data) {
		mData = data;
	}

	public float[] getData() {
		return mData;
	}
}
