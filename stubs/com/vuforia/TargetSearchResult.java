/*
 * Stand-in for the Vuforia SDK's cloud search result (com.vuforia.TargetSearchResult): a target
 * the cloud recognised, with the metadata stored for it in the cloud database.
 */
package com.vuforia;

public class TargetSearchResult {

	private final String mUniqueTargetId;
	private final String mMetaData;
	private final float mTargetSize;
	private final short mTrackingRating;

	TargetSearchResult(String uniqueTargetId, String metaData, float targetSize, short trackingRating) {
		mUniqueTargetId = uniqueTargetId;
		mMetaData = metaData;
		mTargetSize = targetSize;
		mTrackingRating = trackingRating;
	}

	public String getUniqueTargetId() {
		return mUniqueTargetId;
	}

	public String getMetaData() {
		return mMetaData;
	}

	/** Width of the target, in the units of the pose. */
	public float getTargetSize() {
		return mTargetSize;
	}

	/** 0 to 5; 0 means the target can't be tracked. */
	public short getTrackingRating() {
		return mTrackingRating;
	}
}
