/*
 * Stand-in for the Vuforia SDK (com.vuforia.Vuforia): the AR engine can't be had here. It keeps
 * the licence check in force (no key can be checked, so init reports a licence error) and gives
 * a run one way in: runFrame() delivers a camera frame to the registered update callback.
 */
package com.vuforia;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Vuforia {

	/** The licence key is missing. */
	private static final int INIT_LICENSE_ERROR_MISSING_KEY = -4;
	/** The licence key could not be confirmed. */
	private static final int INIT_LICENSE_ERROR_INVALID_KEY = -5;

	public interface UpdateCallbackInterface {
		void Vuforia_onUpdate(State state);
	}

	private static String sLicenseKey;
	private static UpdateCallbackInterface sCallback;

	public static void setInitParameters(Activity activity, int flags, String licenseKey) {
		sLicenseKey = licenseKey;
	}

	/**
	 * The engine checks its licence key before anything else; there is no licence server here to
	 * confirm one, so every key is refused.
	 */
	public static int init() {
		if (sLicenseKey == null || sLicenseKey.isEmpty()) {
			return INIT_LICENSE_ERROR_MISSING_KEY;
		}
		return INIT_LICENSE_ERROR_INVALID_KEY;
	}

	public static void deinit() {
		sCallback = null;
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	/** The camera image needs no alpha channel from the GL surface. */
	public static boolean requiresAlpha() {
		return false;
	}

	public static void registerCallback(UpdateCallbackInterface callback) {
		sCallback = callback;
	}

	/** Called on the GL thread when the surface (and its GL context) is created. */
	public static void onSurfaceCreated() {
	}

	/** Called on the GL thread when the surface changes size. */
	public static void onSurfaceChanged(int width, int height) {
	}

	/**
	 * One camera frame, as the engine would deliver it: while the camera runs, the registered
	 * callback gets a State holding a result for each target the started object tracker tracks.
	 * The same State is what Renderer.begin() returns to the renderers.
	 */
	public static void runFrame() {
		if (!CameraDevice.getInstance().isStarted() || sCallback == null) {
			return;
		}
		List<TrackableResult> results = new ArrayList<TrackableResult>();
		ObjectTracker tracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
		if (tracker != null && tracker.isStarted()) {
			for (Trackable target : tracker.getTargetFinder().getTrackedTargets()) {
				results.add(new TrackableResult(target));
			}
		}
		State state = new State(results);
		Renderer.getInstance().setState(state);
		sCallback.Vuforia_onUpdate(state);
	}
}
