package com.peltevan.cyberversal.ar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.peltevan.cyberversal.R;
import com.peltevan.cyberversal.WebActivity;
import com.peltevan.cyberversal.ar.OverlayController.IOverlayListener;
import com.peltevan.cyberversal.ar.OverlayController.OverlayMode;
import com.peltevan.cyberversal.ar.VuforiaSession.ARUpdateState;
import com.peltevan.cyberversal.ar.VuforiaSession.IVuforiaSessionCallback;
import com.peltevan.cyberversal.ar.gallery.SimpleImageActivity;
import com.peltevan.cyberversal.ar.model.ArActionBase;
import com.peltevan.cyberversal.ar.model.ArActionGallery;
import com.peltevan.cyberversal.ar.model.ArActionVideo;
import com.peltevan.cyberversal.ar.model.ArTargetMetadataBean;
import com.peltevan.cyberversal.ar.utils.Texture;
import com.peltevan.cyberversal.ar.video.FullscreenPlayback;
import com.peltevan.cyberversal.ar.video.VideoPlaybackRenderer;
import com.peltevan.cyberversal.ar.video.VideoPlayerHelper;
import com.vuforia.CameraDevice;
import com.vuforia.ObjectTracker;
import com.vuforia.TargetFinder;
import com.vuforia.TargetSearchResult;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Main Activity in AR mode.
 */
public class ArMainActivity extends Activity implements
		IVuforiaSessionCallback, IOverlayListener, OnTouchListener {

	public static boolean isToFullScreen = false;

	/** ArMainActivity implement singleton pattern */
	public static ArMainActivity arMainActivity = null;

	/** Number of video targets */
	final int NUM_TARGETS = 1;

	/** Whether a target has been found */
	public Boolean isFindTarget = false;

	/** Boolean for dispose AR */
	public Boolean isClickDispose = false;

	public ArTargetMetadataBean mMetadataBean = null;

	/** AR display modes */
	public static final int AR_MODE_IMAGE = 0;
	public static final int AR_MODE_VIDEO = 1;
	private int arMode = AR_MODE_IMAGE;

	/** Id of the last tracked target */
	private String lastTargetId = "";

	/** Maintain the surface view where products will be rendered on */
	private ViewGroup glContainer;

	/** Maintain the surface view where the AR image texture will be rendered on */
	private ArGLSurfaceView glView;

	/** Our Renderer object where we do all the fun 3d rendering */
	private ArRenderer mRenderer;

	VuforiaSession mVuforia;

	/** Surface view where the video will be rendered on */
	ArGLSurfaceView mGlView;

	/** Overlay controller for the whole activity */
	OverlayController mOverlayController;

	/** Texture of the AR image, which the renderer takes through getProductTexture */
	private Texture mProductTexture;

	private GetArMainImageTask mGetArMainImageTask;

	/** Textures list */
	private Vector<Texture> mTextures;

	/** For video playable in AR */
	private GestureDetector mGestureDetector;

	private SimpleOnGestureListener mSimpleListener;

	private VideoPlaybackRenderer videoRenderer;

	private VideoPlayerHelper[] mVideoPlayerHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else and cleared in onDestroy, so the static reference only points
		// at a live instance.
		arMainActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ar_main_activity_layout);

		ViewGroup overlayContainer = (ViewGroup) findViewById(R.id.ar_overlay_container);
		mOverlayController = new OverlayController(this, overlayContainer, this);

		mOverlayController.setOverlayMode(OverlayMode.Loading);

		mVuforia = new VuforiaSession(this);

		mVuforia.initArSdk(this);

		mTextures = new Vector<Texture>();
		// Textures must be loaded before onInitComplete, because initGLView hands this list to the
		// video renderer.
		loadTextures();

		// Create a gesture detector to handle onTouch messages
		mSimpleListener = new GestureDetector.SimpleOnGestureListener();
		mGestureDetector = new GestureDetector(getApplicationContext(),
				mSimpleListener);

		// create and initialize all video player helpers
		mVideoPlayerHelper = new VideoPlayerHelper[NUM_TARGETS];
		for (int i = 0; i < NUM_TARGETS; i++) {
			mVideoPlayerHelper[i] = new VideoPlayerHelper();
			mVideoPlayerHelper[i].init();
			mVideoPlayerHelper[i].setActivity(this);
		}

		// Set the gesture detector as the double tap
		// listener.
		mGestureDetector
				.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
						return false;
					}

					/**
					 * onSingleTapConfirmed handler
					 * 
					 * @param e
					 *            the tap event
					 * @return True if the method consumed the tap, false
					 *         otherwise.
					 */
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						boolean isSingleTapHandled = false;
						// While videoRenderer is still null (before onInitComplete) no tap is
						// handled and false is returned.
						for (int i = 0; i < NUM_TARGETS; i++) {
							// Verify that the tap happened inside the target
							if (videoRenderer != null
									&& videoRenderer
											.isTapOnScreenInsideTarget(i,
													e.getX(), e.getY())) {
								// Check if it is playable on texture
								if (mVideoPlayerHelper[i].isPlayableOnTexture()) {
									// We can play only if the media is ready,
									// or
									// stopped,
									// or paused, or it has reached the end of
									// playback
									if (mVideoPlayerHelper[i].getStatus() == VideoPlayerHelper.MEDIA_STATE.PAUSED
											|| mVideoPlayerHelper[i].getStatus() == VideoPlayerHelper.MEDIA_STATE.READY) {
										// If it is playable on texture
										// Pass the information to the video
										// helper
										// that it can play the video if needed
										mVideoPlayerHelper[i].start();

									} else if (mVideoPlayerHelper[i].getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
										mVideoPlayerHelper[i].pause();
									} else if (mVideoPlayerHelper[i].getStatus() == VideoPlayerHelper.MEDIA_STATE.REACHED_END
											|| mVideoPlayerHelper[i].getStatus() == VideoPlayerHelper.MEDIA_STATE.STOPPED) {
										// Restart playback from the beginning
										mVideoPlayerHelper[i].play(false, 0);
									}
								}
								// A tap inside the target counts as consumed even when the video
								// cannot play on texture.
								isSingleTapHandled = true;
								break;
							}
						}
						return isSingleTapHandled;
					}
				});
	}

	/** Called when the activity will start interacting with the user. */
	@Override
	protected void onResume() {
		super.onResume();

		mVuforia.onResume();
	}

	/**
	 * Called when the activity loses focus. Pauses the video unless it is
	 * switching to fullscreen playback.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Skipped when switching to fullscreen so playback continues there and the camera can find
		// the target again; only helper 0 exists because NUM_TARGETS is 1. onResume restarts the
		// camera.
		if (!isToFullScreen) {
			mVideoPlayerHelper[0].pause();
			mVuforia.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** The final call you receive before your activity is destroyed. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Failures here are swallowed so the video helpers are still deinitialised and the static
		// reference still cleared.
		try {
			mVuforia.onPause();
			mVuforia.stopAR();
		} catch (Exception e) {

		}
		mVuforia = null;

		for (int i = 0; i < NUM_TARGETS; i++) {
			// deinit video player
			mVideoPlayerHelper[i].deinit();
		}

		System.gc();
		arMainActivity = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(getClass().getSimpleName(), "onActivityResult");
	}

	@Override
	public void onInitComplete() {
		// Add GL view container
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// initGLView creates both surface views and both renderers; changeARMode below needs them
		// all to exist.
		final View glView = initGLView();
		glView.setId(R.id.ar_glview);

		glContainer = (ViewGroup) findViewById(R.id.ar_gl_container);
		glContainer.addView(glView, params);
		glContainer.addView(mGlView, params);

		changeARMode(AR_MODE_IMAGE);
		// If AR fails to start, the overlay stays in the Loading mode set in onCreate.
		if (!mVuforia.startAR(CameraDevice.CAMERA.CAMERA_DEFAULT))
			return;

		mOverlayController.setOverlayMode(OverlayMode.Scan);

		boolean result = CameraDevice.getInstance().setFocusMode(
				CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
		if (!result)
			Log.e("Camera", "Unable to enable continuous autofocus");
	}

	/** Load all video bmp */
	private void loadTextures() {
		// Add video pictures Index 0-1
		mTextures.add(Texture.loadTextureFromApk(
				"VideoPlayback/VuforiaSizzleReel_1.png", getAssets()));
		// List order is the index the renderer reads: 0-1 video pictures, 2 play, 3 busy, 4 error.
		mTextures.add(Texture.loadTextureFromApk(
				"VideoPlayback/VuforiaSizzleReel_2.png", getAssets()));

		// Index 2 - Play Button Texture
		mTextures.add(Texture.loadTextureFromApk("VideoPlayback/play.png",
				getAssets()));
		// Index 3 - Busy Icon Texture
		mTextures.add(Texture.loadTextureFromApk("VideoPlayback/busy.png",
				getAssets()));
		// Index 4 - Error Icon Texture
		mTextures.add(Texture.loadTextureFromApk("VideoPlayback/error.png",
				getAssets()));

	}

	public void onInitFailed() {

	}

	private void removeGlView() {
		ViewGroup glContainer = (ViewGroup) findViewById(R.id.ar_gl_container);
		View glView = glContainer.findViewById(R.id.ar_glview);
		glContainer.removeView(glView);
	}

	/** Creates a surface view and initializes it with parameters */
	private ArGLSurfaceView initGLView() {
		glView = new ArGLSurfaceView(this);

		final int depthSize = 16;
		final int stencilSize = 0;
		final boolean translucent = Vuforia.requiresAlpha();
		glView.init(translucent, depthSize, stencilSize);

		mRenderer = new ArRenderer(mVuforia);
		glView.setRenderer(mRenderer);

		// setup call back from renderer to activity
		mRenderer.mActivity = this;

		float dpiS = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		setDeviceDPIScaleFactor(mRenderer, dpiS);
		initStateVariables(mRenderer);

		mGlView = new ArGLSurfaceView(this);
		mGlView.init(translucent, depthSize, stencilSize);

		videoRenderer = new VideoPlaybackRenderer(this, mVuforia);
		videoRenderer.setTextures(mTextures);
		for (int i = 0; i < NUM_TARGETS; i++) {
			videoRenderer.setVideoPlayerHelper(i, mVideoPlayerHelper[i]);
			videoRenderer.videoPlaybackTextureID[i] = i;
		}

		mGlView.setRenderer(videoRenderer);
		return glView;
	}

	/** Custom function to handle scaling in renderer */
	private void setDeviceDPIScaleFactor(ArRenderer renderer, float dpiSIndicator) {
		renderer.setDPIScaleIndicator(dpiSIndicator);
		// Density 1.0 gives scale 1.6, 1.5 gives 1.3, 2.0 gives 1.0 and 3.0 gives 0.6.
		if (dpiSIndicator <= 1.0f) {
			renderer.setScaleFactor(1.6f);
		} else if (dpiSIndicator <= 1.5f) {
			renderer.setScaleFactor(1.3f);
		} else if (dpiSIndicator <= 2.0f) {
			renderer.setScaleFactor(1.0f);
		} else {
			renderer.setScaleFactor(0.6f);
		}
	}

	/** Initialize GL state variables in renderer */
	private void initStateVariables(ArRenderer renderer) {
		renderer.setRenderState(ArRenderer.RS_SCANNING);
		renderer.setProductTexture(null);
		renderer.setScanningMode(true);
		renderer.isShowing2DOverlay(false);
		renderer.showAnimation3Dto2D(false);
		renderer.stopTransition3Dto2D();
		renderer.stopTransition2Dto3D();
		cleanTargetTrackedId();
	}

	public void cleanTargetTrackedId() {
		synchronized (this) {
			lastTargetId = "";
		}
	}

	public Texture getProductTexture() {
		return mProductTexture;
	}

	public boolean doStartTrackers() {
		boolean result = true;
		TrackerManager trackerManager = TrackerManager.getInstance();
		Tracker tracker;

		tracker = trackerManager.getTracker(ObjectTracker.getClassType());
		((ObjectTracker) tracker).start();
		Log.i("Vuforia", "ObjectTracker.start()");

		// Start scanning if the renderer is in scanning mode
		if (mRenderer.getScanningMode()) {
			TargetFinder targetFinder = ((ObjectTracker) tracker)
					.getTargetFinder();
			targetFinder.startRecognition();

			Log.i("Vuforia", "TargetFinder.startRecognition()");
		}
		return result;
	}

	/*
	 * Handles a target search result: loads the content of a new target or
	 * resumes the content of the last one, and resets tracking when the
	 * target is lost.
	 */
	public void onQCARResult(ARUpdateState state, TargetSearchResult result) {
		switch (state) {

		case TargetResultAvailable:
			// A new target id drops the old texture and video and fetches its content
			// asynchronously; the same id resumes what is already loaded.
			if (result.getUniqueTargetId().equals(lastTargetId) == false) {
				mOverlayController.setOverlayMode(OverlayMode.Loading);
				mRenderer.deleteCurrentProductTexture();
				videoRenderer.resetVideoHelper();
				mRenderer.setRenderState(ArRenderer.RS_LOADING);

				createArMainImageTexture(result.getMetaData(),
						result.getTargetSize());
			} else {
				mRenderer.setRenderState(ArRenderer.RS_NORMAL);

				if (arMode == AR_MODE_VIDEO) {
					mOverlayController.setOverlayMode(OverlayMode.Video);
					enterContentMode();
				}
			}

			// Both branches fall through to here; on the video path enterContentMode therefore
			// runs twice, which only repeats stopping the finder.
			mRenderer.setFramesToSkipBeforeRenderingTransition(10);
			mRenderer.showAnimation3Dto2D(true);
			mRenderer.resetTrackingStarted();

			// Stored only after the comparison above, so the next result with this id takes the
			// resume branch.
			synchronized (this) {
				lastTargetId = result.getUniqueTargetId();
			}

			enterContentMode();
			break;
		case TargetLost:
			// Posted to the UI thread because it changes overlay views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stopTargetTracking();
					mOverlayController.setOverlayMode(OverlayMode.Main);
				}
			});

			break;
		default:
			break;
		}
	}

	public void createArMainImageTexture(final String metadata,
			final float targetSize) {
		if (mProductTexture != null) {
			mProductTexture = null;
			System.gc();
		}
		// The task is kept so onDisposeArClick can cancel it if the user leaves before it
		// finishes.
		mGetArMainImageTask = new GetArMainImageTask(this, metadata, targetSize);
		mGetArMainImageTask.execute();
	}

	public void enterContentMode() {
		TrackerManager trackerManager = TrackerManager.getInstance();
		Tracker tracker = trackerManager.getTracker(ObjectTracker.getClassType());
		TargetFinder targetFinder = ((ObjectTracker) tracker).getTargetFinder();
		targetFinder.stop();
		mRenderer.setScanningMode(false);
	}

	public void enterScanningMode() {
		TrackerManager trackerManager = TrackerManager.getInstance();
		Tracker tracker = trackerManager.getTracker(ObjectTracker.getClassType());

		TargetFinder targetFinder = ((ObjectTracker) tracker)
				.getTargetFinder();
		// Unlike stopTargetTracking, this restarts recognition, then clears what the finder
		// had found.
		targetFinder.startRecognition();
		targetFinder.clearTrackables();

		mRenderer.setScanningMode(true);
		mRenderer.showAnimation3Dto2D(false);
		mRenderer.isShowing2DOverlay(false);
		mRenderer.setRenderState(ArRenderer.RS_SCANNING);

		// Reset the texture for videoRenderer
		videoRenderer.resetVideoHelper();

		// Set the isClickDispose flag to false
		isClickDispose = false;
	}

	public void onMetadataPrepared(ArTargetMetadataBean metadata) {
		mMetadataBean = metadata;

		// Null metadata is stored but changes nothing else on screen.
		if (metadata != null) {

			// Action
			if (metadata.hasArImage() == false) {
				if (metadata.getActions().size() > 0) {
					// Only the first action is used; with no actions and no AR image, control
					// falls through to updateOverlay.
					ArActionBase action = metadata.getActions().get(0);
					switch (action.getType()) {
					case PhotoGallery:
						// Returns to scanning first, but only if the dispose control is visible.
						onDisposeArClick();
						startGalleryActivity((ArActionGallery) action);
						return;

					case Video:
						changeARMode(AR_MODE_VIDEO);

						String url = ((ArActionVideo) action).getVideoUrl();

						videoRenderer.requestLoad(0, url, 0, true);

						mOverlayController.setOverlayMode(OverlayMode.Video);
						enterContentMode();
						return;

					default:
						return;
					}
				}
			}

			// Ar image
			else if (!metadata.hasArImage() || metadata.hasArImageBitmap()) {
				// Reached only when hasArImage() is true, so this runs only when
				// hasArImageBitmap() is also true.
				changeARMode(AR_MODE_IMAGE);
				float vuforiaTargetWidth = metadata.getTargetSize();
				float arImageWidth = metadata.getArImage().getWidth();
				// Example: target width 300 and image width 600 give 0.5, so the image is drawn at
				// the target's size.
				float normalization = vuforiaTargetWidth / arImageWidth;
				float coefficient = getCoefficient();

				mRenderer.setTargetScaleFactor(coefficient * normalization);
				generateGlTexture(metadata.getArImage(),
						metadata.getTargetSize());
			}

			updateOverlay(metadata);
		}
	}

	/*
	 * This method finds the compensated zoom for the running device, based on
	 * its horizontal dpi.
	 */
	private float getCoefficient() {
		float baseCoefficient = 2.4f;

		// Reference device horizontal dpi used for normalization
		float baseDeviceXdpi = 269f;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float runningDeviceXdpi = dm.xdpi;
		// Example: xdpi 269 gives 2.4; xdpi 538 gives 4.8.
		float deviceSpecificAdjustment = runningDeviceXdpi / baseDeviceXdpi;

		return baseCoefficient * deviceSpecificAdjustment;
	}

	/*
	 * This method is used to convert any bitmap to ar image bitmap and apply it
	 * as a GL texture.
	 */
	private void generateGlTexture(Bitmap ar, float targetSize) {
		ArTextureSourceLayout arTextureView = new ArTextureSourceLayout(this);
		arTextureView.setCoverViewFromBitmap(ar);

		// Measure layout
		arTextureView
				.setLayoutParams(new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// Fixed 768x768 canvas, so the texture size does not depend on the source bitmap's size.
		arTextureView.measure(MeasureSpec.makeMeasureSpec(768,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(768,
				MeasureSpec.EXACTLY));
		arTextureView.layout(0, 0, arTextureView.getMeasuredWidth(),
				arTextureView.getMeasuredHeight());

		// Create a ar image from the view
		Bitmap bitmap = Bitmap.createBitmap(768, 768,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		arTextureView.draw(c);

		System.gc();

		// Get the image in int[]
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 768 * 768 = 589,824 ints, about 2.3 MB; the bitmap is recycled right after copying to
		// free its equal-sized buffer.
		int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		bitmap.recycle();
		System.gc();

		// Configure ar image texture
		mProductTexture = Texture.loadTextureFromIntBuffer(data, width, height);

		System.gc();

		productTextureIsCreated();
	}

	private void productTextureIsCreated() {
		mRenderer.setRenderState(ArRenderer.RS_TEXTURE_GENERATED);
	}

	private void updateOverlay(ArTargetMetadataBean metadata) {

		if (metadata != null) {
			if (metadata.hasArImage()) {
				mOverlayController.setMainImage(metadata.getArImage(),
						metadata.getActions());
				mOverlayController.setOverlayMode(OverlayMode.AR);
			} else {
				mOverlayController.setOverlayMode(OverlayMode.AR);
			}
		}
	}

	@Override
	public void onGalleryClick(ArActionGallery action) {
		startGalleryActivity(action);
	}

	private void startGalleryActivity(ArActionGallery action) {
		Intent intent = new Intent(ArMainActivity.this,
				SimpleImageActivity.class);
		intent.putExtra(SimpleImageActivity.AR_IMAGE_URLS,
				(ArrayList) action.getImageUrls());
		startActivity(intent);
	}

	@Override
	public void onVideoClick(ArActionVideo action) {
		startVideoActivity(action);
	}

	private void startVideoActivity(ArActionVideo action) {
		Intent intent = new Intent(ArMainActivity.this, ArVideoActivity.class);
		intent.putExtra(ArVideoActivity.AR_VIDEO_URL, action.getVideoUrl());
		startActivity(intent);
	}

	@Override
	public void onDisposeArClick() {
		// A no-op unless the dispose control is visible.
		if (mOverlayController.isDisposeArVisible() == false)
			return;

		isClickDispose = true;
		isFindTarget = false;
		videoRenderer.resetVideoHelper();
		cleanTargetTrackedId();
		mOverlayController.setOverlayMode(OverlayMode.Scan);
		// Cancels any metadata fetch still running so its result is not applied after returning to
		// scanning.
		if (mGetArMainImageTask != null)
			mGetArMainImageTask.cancel(true);
		enterScanningMode();
	}

	public void onLostTarget() {

	}

	@Override
	public void onExitArClick() {
		removeGlView();
		mVuforia.stopAR();
		super.onBackPressed();
	}

	@Override
	public boolean onToggleCameraFlash(boolean toggledOn) {
		return mVuforia.toggleCameraFlash(toggledOn);
	}

	@Override
	public void onArModeClick() {
		stopTargetTracking();
		mOverlayController.setOverlayMode(OverlayMode.Main);
	}

	private void stopTargetTracking() {
		// Does nothing before AR has started, since tracker and renderer state are not ready.
		if (mVuforia.isArStarted() == false)
			return;

		mRenderer.setScanningMode(true);
		mRenderer.showAnimation3Dto2D(false);
		mRenderer.isShowing2DOverlay(false);
		mRenderer.setRenderState(ArRenderer.RS_SCANNING);

		TrackerManager trackerManager = TrackerManager.getInstance();
		Tracker tracker = trackerManager
				.getTracker(ObjectTracker.getClassType());

		TargetFinder targetFinder = ((ObjectTracker) tracker)
				.getTargetFinder();
		targetFinder.stop();
		targetFinder.clearTrackables();
	}

	@Override
	public void onExplanationClick() {
		startExplanationActivity();
	}

	private void startExplanationActivity() {
		Intent intent = new Intent(ArMainActivity.this,
				ArExplanationActivity.class);
		startActivity(intent);
	}

	public void changeARMode(int mode) {
		// Both renderers are deactivated first so exactly one is active afterwards; an unknown
		// mode leaves both inactive yet is still stored.
		videoRenderer.mIsActive = false;
		mRenderer.mIsActive = false;

		if (mode == AR_MODE_IMAGE) {
			mRenderer.mIsActive = true;

			// Requires initGLView to have run; glView and mGlView are null before that.
			glView.setVisibility(View.VISIBLE);
			mGlView.setVisibility(View.GONE);
		} else if (mode == AR_MODE_VIDEO) {
			videoRenderer.mIsActive = true;

			mGlView.setVisibility(View.VISIBLE);
			glView.setVisibility(View.GONE);
		}
		arMode = mode;
	}

	// Touch video handler
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;

		if (event != null) {
			// Process the Gestures
			result = mGestureDetector.onTouchEvent(event);
			result = true;

		}

		return result;

	}

	public boolean isLoading() {
		return mOverlayController.isLoading();
	}

	public synchronized void backFromFullScreen() {
		if (VideoPlayerHelper.fullscreenPlayback == null)
			return;

		// Ignored while fullscreen is rotating, so the player is not closed mid-change.
		if (VideoPlayerHelper.fullscreenPlayback.isChangingOrientation) {
			return;
		}

		// Set before onBackPressed so the fullscreen player can see it; the static reference is
		// then cleared so a second call returns early.
		FullscreenPlayback.continuePlayVideo = true;
		VideoPlayerHelper.fullscreenPlayback.onBackPressed();
		VideoPlayerHelper.fullscreenPlayback = null;
	}

	public int getArMode() {
		return arMode;
	}

	public void openWebActivity() {
		// Does nothing when there is no metadata or its URL is empty.
		if (mMetadataBean != null
				&& !TextUtils.isEmpty(mMetadataBean.getUrl())) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra(WebActivity.WEB_URL, mMetadataBean.getUrl());
			startActivity(intent);
		}
	}
}
