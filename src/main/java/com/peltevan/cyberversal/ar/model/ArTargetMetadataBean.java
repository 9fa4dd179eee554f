/*
 * Holds the metadata for one AR target as Gson reads it from JSON, plus a bitmap and a target size
 * that callers set later. The main image URL resolves to the alternate field when that is
 * non-empty and CyberUtility.isInChina() is true. downloadArImageFailed clears both URLs.
 * getActions filters the parsed jobs down to valid ones and caches the result until setActions
 * swaps the list.
 */
package com.peltevan.cyberversal.ar.model;

import android.graphics.Bitmap;

import com.peltevan.cyberversal.CyberUtility;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model bean for information of AR Targets
 */
public class ArTargetMetadataBean {

    @SerializedName("Version")
    private String mVersion;

    @SerializedName("H5Url")
    private String mUrl;

    @SerializedName("TargetName")
    private String mTargetId;

    @SerializedName("MainImage")
    private String mArImageUrl;

    @SerializedName("MainImageCn")
    private String mArImageUrlCn;

    @SerializedName("MainImageHeight")
    private int mImageHeight;

    @SerializedName("MainImageWidth")
    private int mImageWidth;

    /**
     * Supplied through setArImage; hasArImageBitmap reports whether it is set.
     */
    private Bitmap mArImage;

    @SerializedName("Jobs")
    private List<ArActionBase> mActions;

    /**
     * Valid subset of mActions, built lazily by getActions; null means not built yet.
     */
    List<ArActionBase> mValidActions;

    /**
     * Not annotated; set and read through setTargetSize and getTargetSize.
     */
    private float mTargetSize;

    public void setArImage(Bitmap arImage) {
        mArImage = arImage;
    }

    public String getArImageUrl() {
        // With MainImageCn null or empty, MainImage is returned even when isInChina() is true.
        if (mArImageUrlCn != null && !mArImageUrlCn.isEmpty() && CyberUtility.isInChina()) {
            return mArImageUrlCn;
        }
        return mArImageUrl;
    }

    public void setTargetSize(float mTargetSize) {
        this.mTargetSize = mTargetSize;
    }

    public float getTargetSize() {
        return mTargetSize;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public boolean hasArImage() {
        final String img = getArImageUrl();
        return img != null && !img.isEmpty();
    }

    /**
     * After this, getArImageUrl returns null and hasArImage returns false.
     */
    public void downloadArImageFailed() {
        mArImageUrlCn = null;
        mArImageUrl = null;
    }

    public boolean hasArImageBitmap() {
        return mArImage != null;
    }

    /**
     * Synchronized so the cache is built only once for each list setActions gives. Null entries
     * and invalid actions are dropped. With no jobs, a new empty list is returned on each call and
     * nothing is cached.
     */
    public synchronized List<ArActionBase> getActions() {
        if (mActions == null) {
            return new ArrayList<>();
        } else {
            if (mValidActions == null) {
                mValidActions = new ArrayList<>();
                for (ArActionBase action : mActions) {
                    if (action != null && action.isValid()) {
                        mValidActions.add(action);
                    }
                }
            }
            return mValidActions;
        }
    }

    public void setActions(List<ArActionBase> actions) {
        mActions = actions;
        // Dropping the cache makes the next getActions rebuild it from the new list.
        mValidActions = null;
    }

    public Bitmap getArImage() {
        return mArImage;
    }

    public String getUrl() {
        return mUrl;
    }
}
