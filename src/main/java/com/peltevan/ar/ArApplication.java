/*
 * Sets up the shared image loader once with its default settings when the process starts, so every
 * later getInstance call finds it ready.
 */
package com.peltevan.ar;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Configures the image loader once, before any activity calls ImageLoader.getInstance().
 */
public class ArApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
