package com.peltevan.cyberversal.ar.gallery.gestureimageview;

/**
 * x and y in onTouch are event coordinates, while onPosition and onScale report where the image
 * ended up.
 */
public interface GestureImageViewListener {

    /**
     * Call back when a touch event occurred
     * 
     * @param x
     *            of the event
     * @param y
     *            of the event
     */
    public void onTouch(float x, float y);

    /**
     * Call back after fling completed
     * 
     * @param x
     *            end coordination of the image
     * @param y
     *            end coordination of the y
     */
    public void onPosition(float x, float y);

    /**
     * Call back after zoom completed
     * 
     * @param newScale
     *            end scaling ratio
     */
    public void onScale(float newScale);

}
