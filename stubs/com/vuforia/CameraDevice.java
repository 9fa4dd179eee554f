/*
 * Stand-in for the Vuforia SDK's camera (com.vuforia.CameraDevice): the device camera can't be
 * had here. It opens, starts, stops and switches its torch as asked; frames come from
 * Vuforia.runFrame().
 */
package com.vuforia;

public class CameraDevice {

	public static final class CAMERA {
		public static final int CAMERA_DEFAULT = 0;
	}

	public static final class MODE {
		public static final int MODE_DEFAULT = -1;
	}

	public static final class FOCUS_MODE {
		public static final int FOCUS_MODE_NORMAL = 0;
		public static final int FOCUS_MODE_TRIGGERAUTO = 1;
		public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
	}

	private static final CameraDevice sInstance = new CameraDevice();

	private boolean mOpen;
	private volatile boolean mStarted;

	public static CameraDevice getInstance() {
		return sInstance;
	}

	/**
	 * The camera argument is ignored and opening always succeeds, whereas Vuforia returns false
	 * when the camera can't be opened.
	 */
	public boolean init(int camera) {
		mOpen = true;
		return true;
	}

	public boolean deinit() {
		mOpen = false;
		return true;
	}

	public boolean selectVideoMode(int mode) {
		return mOpen;
	}

	/** Frames of 1280x720, landscape as the sensor gives them. */
	public VideoMode getVideoMode(int mode) {
		// Fixed, whatever the mode, unlike Vuforia.
		return new VideoMode(1280, 720);
	}

	public boolean start() {
		mStarted = mOpen;
		return mStarted;
	}

	public boolean stop() {
		mStarted = false;
		return true;
	}

	boolean isStarted() {
		return mStarted;
	}

	/** The torch can only be switched while the camera runs. */
	public boolean setFlashTorchMode(boolean on) {
		return mStarted;
	}

	public boolean setFocusMode(int focusMode) {
		return mStarted;
	}

	public CameraCalibration getCameraCalibration() {
		return new CameraCalibration();
	}
}
