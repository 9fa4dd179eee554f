/*
 * Stand-in for the Vuforia SDK's video background configuration
 * (com.vuforia.VideoBackgroundConfig): where the renderer draws the camera image.
 */
package com.vuforia;

public class VideoBackgroundConfig {

	private boolean mEnabled;
	private Vec2I mPosition = new Vec2I(0, 0);
	private Vec2I mSize = new Vec2I(0, 0);

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void setPosition(Vec2I position) {
		mPosition = position;
	}

	public Vec2I getPosition() {
		return mPosition;
	}

	public void setSize(Vec2I size) {
		mSize = size;
	}
}
