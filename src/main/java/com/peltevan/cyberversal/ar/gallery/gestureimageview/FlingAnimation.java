package com.peltevan.cyberversal.ar.gallery.gestureimageview;

/**
 * Each step moves by the current velocity, then decays it. For example, 1000 px/s over 16 ms gives
 * dX 16, and the velocity then drops to 950.
 */
public class FlingAnimation implements Animation {
    private float factor = 0.95f;
    private float threshold = 10f;
    private FlingAnimationListener listener;

    private float velocityX, velocityY;

    /**
     * Update the state of an animation
     * 
     * @param view view object render the animation
     * @param interval amount of time elapsed for the current animation step
     * @return true if more steps of animation is required
     */
    @Override
    public boolean update(GestureImageView view, long interval) {

        boolean ret = true;

        // calculate the amount of process
        float intervalInSecond = ((float) interval) / 1000;
        float dX = velocityX * intervalInSecond;
        float dY = velocityY * intervalInSecond;
        velocityX *= factor;
        velocityY *= factor;

        // too slow, quit the animation
        if (Math.abs(velocityX) <= threshold || Math.abs(velocityY) <= threshold) {
            ret = false;
        }
        if (listener != null) {
            listener.onMove(dX, dY);
            // onComplete follows the last onMove, so the final displacement is still applied.
            if (!ret)
                listener.onComplete();
        }
        return ret;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
