/*
 * A GLSurfaceView with one setup call that picks an OpenGL ES 2.0 context and a colour format
 * depending on whether the surface should let things behind it show through.
 */
package com.peltevan.cyberversal.ar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the AR renderers draw on. init must run before setRenderer.
 */
public class ArGLSurfaceView extends GLSurfaceView {

	public ArGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Asks for an OpenGL ES 2.0 context and an RGB config with the given depth and stencil sizes;
	 * a translucent surface gets an alpha channel too (RGBA 8888), an opaque one RGB 565.
	 */
	public void init(boolean translucent, int depth, int stencil) {
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}

		// The renderers' shaders need ES 2.0, and GLSurfaceView takes this setting only before
		// setRenderer.
		setEGLContextClientVersion(2);

		if (translucent) {
			setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
		} else {
			setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
		}
	}
}
