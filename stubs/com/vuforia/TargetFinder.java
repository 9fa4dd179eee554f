/*
 * Stand-in for the Vuforia SDK's cloud target finder (com.vuforia.TargetFinder): cloud
 * recognition can't be had here. It refuses the database keys, as it has no service to check
 * them with; recognition starts and stops as asked; present() plays the cloud's part and hands
 * a recognised target to the next updateSearchResults().
 */
package com.vuforia;

import java.util.ArrayList;
import java.util.List;

public class TargetFinder {

	private static final int INIT_ERROR_SERVICE_NOT_AVAILABLE = -2;

	private static final int UPDATE_NO_MATCH = 0;
	private static final int UPDATE_NO_REQUEST = 1;
	private static final int UPDATE_RESULTS_AVAILABLE = 2;

	private static final List<TargetSearchResult> sPresented = new ArrayList<TargetSearchResult>();

	private int mInitState;
	private volatile boolean mRequesting;
	private final List<TargetSearchResult> mResults = new ArrayList<TargetSearchResult>();
	private final List<Trackable> mTracked = new ArrayList<Trackable>();

	TargetFinder() {
	}

	/**
	 * The cloud recognised a target: the next updateSearchResults() reports it, with the id,
	 * metadata, width and tracking rating (0 to 5) the cloud database holds for it.
	 */
	public static void present(String uniqueTargetId, String metaData, float targetSize, int trackingRating) {
		synchronized (sPresented) {
			sPresented.add(new TargetSearchResult(uniqueTargetId, metaData, targetSize, (short) trackingRating));
		}
	}

	/** No cloud service answers here to confirm the keys, so init ends refused. */
	public boolean startInit(String accessKey, String secretKey) {
		mInitState = INIT_ERROR_SERVICE_NOT_AVAILABLE;
		return true;
	}

	/**
	 * Returns at once, since startInit has already set the final state; Vuforia's call blocks
	 * until initialisation ends.
	 */
	public void waitUntilInitFinished() {
	}

	public int getInitState() {
		return mInitState;
	}

	public boolean startRecognition() {
		mRequesting = true;
		return true;
	}

	public boolean stop() {
		mRequesting = false;
		return true;
	}

	public boolean isRequesting() {
		return mRequesting;
	}

	public int updateSearchResults() {
		synchronized (sPresented) {
			if (!sPresented.isEmpty()) {
				mResults.clear();
				mResults.addAll(sPresented);
				sPresented.clear();
				return UPDATE_RESULTS_AVAILABLE;
			}
		}
		return mRequesting ? UPDATE_NO_MATCH : UPDATE_NO_REQUEST;
	}

	public int getResultCount() {
		return mResults.size();
	}

	public TargetSearchResult getResult(int index) {
		return mResults.get(index);
	}

	/** Starts tracking the result's target; it is in view from the next frame on. */
	public Trackable enableTracking(TargetSearchResult result) {
		Trackable target = new ImageTarget(result.getTargetSize());
		synchronized (mTracked) {
			mTracked.add(target);
		}
		return target;
	}

	public void clearTrackables() {
		synchronized (mTracked) {
			mTracked.clear();
		}
	}

	List<Trackable> getTrackedTargets() {
		synchronized (mTracked) {
			return new ArrayList<Trackable>(mTracked);
		}
	}
}
