package com.peltevan.ar;

public class PreferenceKeys {

	/**
	 * Set to true when the start view on the last intro page is clicked.
	 */
	public static String PREFS_FIRST_TIME_CLICKED = "com.peltevan.ar.PREFS_FIRST_INSTALL_CLICKED";

	/**
	 * The shake history: the stored pages as a JSON list, newest first.
	 */
	public static String PREFS_SHAKE_HISTORY = "com.peltevan.ar.PREFS_SHAKE_HISTORY";

}
