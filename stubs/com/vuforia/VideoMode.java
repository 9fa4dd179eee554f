/*
 * Stand-in for the Vuforia SDK's camera video mode (com.vuforia.VideoMode): the size of the
 * camera frames.
 */
package com.vuforia;

public class VideoMode {

	private final int mWidth, mHeight;

	VideoMode(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
