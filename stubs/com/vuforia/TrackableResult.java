/*
 * Stand-in for the Vuforia SDK's tracking result (com.vuforia.TrackableResult): a target's pose
 * in one camera frame.
 */
package com.vuforia;

public class TrackableResult {

	private final Trackable mTrackable;
	private final Matrix34F mPose;

	/**
	 * The stand-in camera sees the target face on, centred, at twice its width: it fills about half
	 * the view across.
	 */
	TrackableResult(Trackable trackable) {
		mTrackable = trackable;
		// Set once here and never updated, unlike Vuforia's pose, which follows the camera each
		// frame.
		mPose = new Matrix34F(new float[] {
				1, 0, 0, 0,
				0, 1, 0, 0,
				0, 0, 1, 2 * trackable.getWidth() });
	}

	public Trackable getTrackable() {
		return mTrackable;
	}

	/** Row-major 3x4 pose of the target in camera coordinates (x right, y down, z forward). */
	public Matrix34F getPose() {
		return mPose;
	}
}
