/*
 * Stand-in for the Vuforia SDK's object tracker (com.vuforia.ObjectTracker): tracks the targets
 * its cloud target finder enables.
 */
package com.vuforia;

public class ObjectTracker extends Tracker {

	private static final Type sType = new Type();

	private final TargetFinder mTargetFinder = new TargetFinder();

	ObjectTracker() {
	}

	public static Type getClassType() {
		return sType;
	}

	public TargetFinder getTargetFinder() {
		return mTargetFinder;
	}
}
