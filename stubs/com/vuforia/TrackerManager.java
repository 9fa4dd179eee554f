/*
 * Stand-in for the Vuforia SDK's tracker manager (com.vuforia.TrackerManager): holds the one
 * object tracker from initTracker to deinitTracker.
 */
package com.vuforia;

public class TrackerManager {

	private static final TrackerManager sInstance = new TrackerManager();

	private volatile ObjectTracker mObjectTracker;

	public static TrackerManager getInstance() {
		return sInstance;
	}

	/** Each init starts with a new object tracker, its finder holding no targets. */
	public Tracker initTracker(Type type) {
		if (type != ObjectTracker.getClassType()) {
			return null;
		}
		mObjectTracker = new ObjectTracker();
		return mObjectTracker;
	}

	public Tracker getTracker(Type type) {
		return type == ObjectTracker.getClassType() ? mObjectTracker : null;
	}

	public boolean deinitTracker(Type type) {
		if (type == ObjectTracker.getClassType()) {
			mObjectTracker = null;
		}
		return true;
	}
}
