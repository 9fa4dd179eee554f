/*
 * Holds the service settings as plain statics: two server addresses that tasks read when they send
 * requests, the Vuforia keys, and a page link built from the page server address.
 */
package com.peltevan.cyberversal;

/**
 * Settings of the services the app talks to.
 */
public class Config {

	/**
	 * Address of the page server that ShakePageTask asks for the pages bound to the beacons found.
	 * It points at this machine, where the stub page server runs; a test or the start may set it.
	 */
	public static String pageServerUrl = "http://127.0.0.1:8088";

	/**
	 * Address of the counter server that GetArMainImageTask reports each scan of a named target
	 * to. It points at this machine, where the stub server also counts scans; a test may set it.
	 */
	public static String scanCounterUrl = "http://127.0.0.1:8088";

	/**
	 * Vuforia licence key. None is held, so Vuforia's licence check refuses the init.
	 */
	public static String getVuforiaLicenseKey() {
		return "";
	}

	/**
	 * Access key of the Vuforia cloud target database. None is held.
	 */
	public static String getVuforiaDbAccessKey() {
		return "";
	}

	/**
	 * Secret key of the Vuforia cloud target database. None is held.
	 */
	public static String getVuforiaDbSecret() {
		return "";
	}

	/**
	 * The page with more AR examples that the explanation screen links to.
	 */
	public static String getArExplanationUrl() {
		// Built on every call from the current pageServerUrl, so a test or start-up code that
		// changes that field changes this link too.
		return pageServerUrl + "/web/ar-examples.html";
	}
}
