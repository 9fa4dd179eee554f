/*
 * Stand-in for the Vuforia SDK's class type (com.vuforia.Type): names a kind of tracker for the
 * TrackerManager.
 */
package com.vuforia;

public class Type {

	Type() {
	}
}
