package com.peltevan.cyberversal.ar.gallery.gestureimageview;

/**
 * dX and dY are per-step amounts of movement, not absolute positions.
 */
public interface MoveAnimationListener {

    /**
     * Called to notify movement of animation
     * 
     * @param dX
     *            amount of movement of x coordination
     * @param dY
     *            amount of movement of y coordination
     */
    public void onMove(float dX, float dY);
}
