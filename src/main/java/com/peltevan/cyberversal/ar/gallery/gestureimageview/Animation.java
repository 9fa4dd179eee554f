package com.peltevan.cyberversal.ar.gallery.gestureimageview;

/**
 * Basic interface for animation
 */
public interface Animation {

    /**
     * Update the state of an animation
     * 
     * @param view view object render the animation
     * @param interval amount of time elapsed for the current animation step
     * @return true if more steps of animation is required
     */
    public boolean update(GestureImageView view, long interval);
}
