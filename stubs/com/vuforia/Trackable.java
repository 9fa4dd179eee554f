/*
 * Stand-in for the Vuforia SDK's trackable (com.vuforia.Trackable): a target the engine tracks,
 * here one that the cloud target finder enabled.
 */
package com.vuforia;

public class Trackable {

	private final float mSize;

	Trackable(float size) {
		mSize = size;
	}

	/** Width of the target, in the units of the pose. */
	float getWidth() {
		return mSize;
	}
}
