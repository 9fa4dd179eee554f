package com.peltevan.cyberversal.ar.gallery.gestureimageview;

/**
 * Each onMove carries that step's displacement, and onComplete comes once, after the final onMove.
 */
public interface FlingAnimationListener {

    /**
     * Notify an animation step to move
     * 
     * @param dX
     *            movement on x
     * @param dY
     *            movement on y
     */
    public void onMove(float dX, float dY);

    /**
     * Notify completion of fling animation
     */
    public void onComplete();
}
