/*
 * Stand-in for the Vuforia SDK's camera calibration (com.vuforia.CameraCalibration): the device
 * camera's intrinsics, which Tool.getProjectionGL reads.
 */
package com.vuforia;

/**
 * Holds no intrinsics, unlike Vuforia's, which reports the focal length, principal point and size.
 */
public class CameraCalibration {

	CameraCalibration() {
	}
}
