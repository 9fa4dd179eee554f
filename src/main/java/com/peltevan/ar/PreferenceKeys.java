package com.peltevan.ar;

public class PreferenceKeys {

	/**
	 * Set to true when the start view on the last intro page is clicked.
	 */
	public static String PREFS_FIRST_TIME_CLICKED = "com.peltevan.ar.PREFS_FIRST_INSTALL_CLICKED";

}
