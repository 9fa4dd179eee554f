/*
 * Stand-in for the Vuforia SDK's matrix tools (com.vuforia.Tool).
 */
package com.vuforia;

public class Tool {

	/**
	 * A perspective projection for the stand-in camera (focal length 2: a target twice its width
	 * away spans half the view across), taking camera coordinates with y down and z forward to GL
	 * clip space. Column-major.
	 */
	public static Matrix44F getProjectionGL(CameraCalibration calibration, float near, float far) {
		// The calibration is ignored, unlike Vuforia, which builds the projection from the
		// camera's intrinsics.
		float f = 2.0f;
		return new Matrix44F(new float[] {
				f, 0, 0, 0,
				0, -f, 0, 0,
				0, 0, (far + near) / (far - near), 1,
				0, 0, -2 * far * near / (far - near), 0 });
	}

	/** Turns a row-major 3x4 pose into a column-major 4x4 model-view matrix. */
	public static Matrix44F convertPose2GLMatrix(Matrix34F pose) {
		float[] p = pose.getData();
		float[] m = new float[16];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 4; col++) {
				m[col * 4 + row] = p[row * 4 + col];
			}
		}
		m[15] = 1;
		return new Matrix44F(m);
	}
}
