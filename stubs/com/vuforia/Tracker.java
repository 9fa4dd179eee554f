/*
 * Stand-in for the Vuforia SDK's tracker base class (com.vuforia.Tracker).
 */
package com.vuforia;

public abstract class Tracker {

	private volatile boolean mStarted;

	public boolean start() {
		mStarted = true;
		return true;
	}

	public void stop() {
		mStarted = false;
	}

	boolean isStarted() {
		return mStarted;
	}
}
