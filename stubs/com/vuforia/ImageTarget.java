/*
 * Stand-in for the Vuforia SDK's image target (com.vuforia.ImageTarget): the kind of trackable
 * the cloud target finder tracks, a flat picture of known size. The cloud gives only the width,
 * so the stand-in's targets are square.
 */
package com.vuforia;

public class ImageTarget extends Trackable {

	ImageTarget(float size) {
		super(size);
	}

	/** Width, height and depth (0) of the target, in the units of the pose. */
	public Vec3F getSize() {
		return new Vec3F(getWidth(), getWidth(), 0);
	}
}
