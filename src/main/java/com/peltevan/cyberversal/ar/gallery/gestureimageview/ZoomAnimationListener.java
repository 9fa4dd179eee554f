/*
 * Callback contract for zoom steps, with their focus point, and zoom completion.
 */
package com.peltevan.cyberversal.ar.gallery.gestureimageview;

public interface ZoomAnimationListener {

    public void onZoom(float scale, float focusX, float focusY);

    public void onComplete();
}
