/*
 * Stand-in for the Vuforia SDK's renderer (com.vuforia.Renderer): it draws the camera image
 * behind the app's GL content. Its calls come on the GL thread; the drawing itself is the
 * engine's and is not here.
 */
package com.vuforia;

import java.util.ArrayList;

public class Renderer {

	private static final Renderer sInstance = new Renderer();

	private VideoBackgroundConfig mConfig;
	private volatile State mState = new State(new ArrayList<TrackableResult>());

	public static Renderer getInstance() {
		return sInstance;
	}

	public void setVideoBackgroundConfig(VideoBackgroundConfig config) {
		mConfig = config;
	}

	/** Starts drawing a frame; returns the state of the last camera frame. */
	public State begin() {
		return mState;
	}

	public void drawVideoBackground() {
	}

	public void end() {
	}

	void setState(State state) {
		mState = state;
	}
}
