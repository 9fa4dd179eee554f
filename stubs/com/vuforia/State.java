/*
 * Stand-in for the Vuforia SDK's frame state (com.vuforia.State): the trackables the engine
 * tracks in one camera frame.
 */
package com.vuforia;

import java.util.List;

public class State {

	private final List<TrackableResult> mResults;

	State(List<TrackableResult> results) {
		mResults = results;
	}

	public int getNumTrackableResults() {
		return mResults.size();
	}

	public TrackableResult getTrackableResult(int index) {
		return mResults.get(index);
	}
}
