/*
 * Stand-in for the Vuforia SDK's two-int vector (com.vuforia.Vec2I).
 */
package com.vuforia;

public class Vec2I {

	private final int[] mData;

	public Vec2I(int x, int y) {
		mData = new int[] { x, y };
	}

	public int[] getData() {
		return mData;
	}
}
