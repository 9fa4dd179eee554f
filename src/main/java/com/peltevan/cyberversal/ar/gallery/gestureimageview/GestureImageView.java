/*
 * Keeps the picture's placement in three numbers, a centre in view coordinates and a zoom over the
 * fitted scale, and rebuilds the image matrix from them after every change. Touches go through a
 * scale detector, a fling detector and a drag based on the mean finger position; a fling is
 * stepped by a posted Runnable through FlingAnimation, whose moves come back into moveBy. Every
 * move or zoom is clamped by keepInView before the matrix is set, and a change of picture or size
 * refits, recentres and drops the zoom.
 */
package com.peltevan.cyberversal.ar.gallery.gestureimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view whose picture the user drags, flings and pinches to zoom. A new picture starts
 * fitted into the view and centred. It can't be zoomed out below that nor dragged away: along a
 * side where it is smaller than the view it stays centred, otherwise its edges stay at or beyond
 * the view's edges.
 */
public class GestureImageView extends ImageView {

	/** Largest zoom, over the fitted size. */
	private static final float MAX_SCALE = 4f;
	/** Time between two steps of a fling. */
	private static final long FRAME_MILLIS = 16;

	// Size of the picture, and the scale that fits it into the view; 0 until both are known.
	private float imageWidth, imageHeight;
	private float fitScale;
	// The user's zoom on top of fitScale, from 1 to MAX_SCALE.
	private float scale = 1f;
	// Centre of the picture, in view coordinates.
	private float centerX, centerY;

	// Mean position of the fingers down at the last touch event.
	private float lastTouchX, lastTouchY;
	/**
	 * Uptime of the last fling step, so each step is given the real time elapsed, not the nominal
	 * frame time.
	 */
	private long lastStepTime;

	/**
	 * Holds the fling's velocity between steps; update is given the view and the elapsed time and
	 * returns whether the fling goes on.
	 */
	private final FlingAnimation flingAnimation = new FlingAnimation();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	/**
	 * Steps the fling every frame until FlingAnimation says it is done, telling it the time since
	 * the last step.
	 */
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			boolean more = flingAnimation.update(GestureImageView.this, now - lastStepTime);
			lastStepTime = now;
			if (more) {
				// postDelayed on the view runs the next step on the UI thread, alongside the touch
				// handling.
				postDelayed(this, FRAME_MILLIS);
			}
		}
	};

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With MATRIX the view draws using the matrix applyMatrix sets rather than fitting the
		// picture itself.
		setScaleType(ScaleType.MATRIX);

		flingAnimation.setListener(new FlingAnimationListener() {
			@Override
			public void onMove(float dX, float dY) {
				// Fling moves go through the same clamp as drags, so a fling can't carry the
				// picture out of bounds.
				moveBy(dX, dY);
			}

			@Override
			public void onComplete() {
				// The animator stops by itself when update returns false.
			}
		});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flingAnimation.setVelocityX(velocityX);
				flingAnimation.setVelocityY(velocityY);
				// Reset before the first step, so its elapsed time counts from this fling.
				lastStepTime = SystemClock.uptimeMillis();
				postDelayed(animator, FRAME_MILLIS);
				return true;
			}
		});

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The zoom is clamped to 1..MAX_SCALE and ratio is the step actually taken.
				// Example: at 3.5 a factor of 1.5 would give 5.25, clamped to 4, a ratio of about
				// 1.14.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float ratio = newScale / scale;
				// The point of the picture between the fingers stays between them.
				centerX = detector.getFocusX() + (centerX - detector.getFocusX()) * ratio;
				centerY = detector.getFocusY() + (centerY - detector.getFocusY()) * ratio;
				scale = newScale;
				// Clamped before drawing, since zooming out about an off-centre point can leave a
				// gap at an edge.
				keepInView();
				applyMatrix();
				return true;
			}
		});
	}

	/**
	 * setImageBitmap comes here too. The new picture starts fitted and centred.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// fitImage changes nothing until the view has a size, so a picture set before layout is
		// fitted by onSizeChanged.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize refits, dropping the user's zoom and position.
		fitImage();
	}

	/**
	 * One finger drags; two drag by their mean position and zoom by their spread; a fling goes
	 * on moving the picture after the fingers leave. A new touch stops a running fling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event before the drag handling, so a pinch zooms and also drags
		// by its moving mean.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		int action = event.getActionMasked();
		// A finger going up no longer counts, so the mean doesn't jump when it leaves.
		int upIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float sumX = 0, sumY = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != upIndex) {
				sumX += event.getX(i);
				sumY += event.getY(i);
				count++;
			}
		}
		// Example: fingers at x 100 and 300 give a mean of 200; on the second one's POINTER_UP the
		// mean is the first alone, 100, so the next move measures from 100 and does not jump.
		float touchX = sumX / count;
		float touchY = sumY / count;

		if (action == MotionEvent.ACTION_DOWN) {
			// A new touch stops the fling where it is.
			removeCallbacks(animator);
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Only a move drags; on other actions the mean is just stored, so the next move
			// measures from it.
			moveBy(touchX - lastTouchX, touchY - lastTouchY);
		}
		lastTouchX = touchX;
		lastTouchY = touchY;
		// The event is always consumed, so the view keeps getting the rest of the gesture.
		return true;
	}

	/**
	 * A parent ViewPager asks this before it takes a drag: it turns the page only once the
	 * picture's edge on that side is in view.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		// Example: a picture 800 px wide at fitScale 0.5 and zoom 2 is 800 px on screen; centred
		// at 400 in a 400 px view it spans 0 to 800, so it can scroll in the positive direction
		// but not the negative. Rounding lets a sub-pixel remainder at a clamped edge count as no
		// scroll left.
		float halfWidth = imageWidth * fitScale * scale / 2;
		if (direction < 0) {
			return Math.round(centerX - halfWidth) < 0;
		}
		return Math.round(centerX + halfWidth) > getWidth();
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		// Without a drawable of real size, or before layout gives the view a size, nothing is
		// fitted and the old values stay.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| getWidth() == 0 || getHeight() == 0) {
			return;
		}
		imageWidth = drawable.getIntrinsicWidth();
		imageHeight = drawable.getIntrinsicHeight();
		// The smaller ratio makes the whole picture fit. Example: 1000 by 500 in a 500 by 500 view
		// gives min(0.5, 1) = 0.5, so the picture shows as 500 by 250.
		fitScale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
		scale = 1f;
		centerX = getWidth() / 2f;
		centerY = getHeight() / 2f;
		applyMatrix();
	}

	private void moveBy(float dX, float dY) {
		centerX += dX;
		centerY += dY;
		keepInView();
		applyMatrix();
	}

	private void keepInView() {
		centerX = limit(centerX, imageWidth * fitScale * scale, getWidth());
		centerY = limit(centerY, imageHeight * fitScale * scale, getHeight());
	}

	/**
	 * The centre along one side: the view's middle when the picture is smaller, else the nearest
	 * centre that leaves no gap at either edge.
	 */
	private static float limit(float center, float size, float viewSize) {
		if (size <= viewSize) {
			return viewSize / 2f;
		}
		float half = size / 2f;
		// Example: size 800 in a 400 view has half 400, so the centre is kept within 0..400; a
		// centre of 500 becomes 400, putting the left edge at the view's left.
		return Math.max(viewSize - half, Math.min(half, center));
	}

	private void applyMatrix() {
		float totalScale = fitScale * scale;
		Matrix matrix = new Matrix();
		// The picture's centre goes to the origin, is scaled about it, then moves to centerX,
		// centerY; in this order scaling leaves the centre where it is.
		matrix.setTranslate(-imageWidth / 2f, -imageHeight / 2f);
		matrix.postScale(totalScale, totalScale);
		matrix.postTranslate(centerX, centerY);
		setImageMatrix(matrix);
	}
}
