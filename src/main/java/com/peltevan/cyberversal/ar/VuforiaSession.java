/*
 * Runs the Vuforia AR session for one activity. initArSdk records the screen size and starts an
 * InitVuforiaTask, whose outcome comes back through initComplete or initFailed. initComplete
 * registers this object for per-frame updates and marks AR as started. startAR opens and
 * configures the camera, derives the video background viewport and the projection matrix, then
 * asks the callback to start trackers; stopCamera and stopAR undo this, and stopAR also
 * deinitializes trackers and the SDK. Each frame, Vuforia_onUpdate polls the target finder and
 * reports service outages or newly tracked targets to the IVuforiaSessionCallback. The host
 * activity must forward onResume and onPause so the camera is reopened or released.
 */
package com.peltevan.cyberversal.ar;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager.LayoutParams;

import com.peltevan.cyberversal.ar.video.VideoPlayerHelper;
import com.vuforia.CameraDevice;
import com.vuforia.Matrix44F;
import com.vuforia.ObjectTracker;
import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.TargetFinder;
import com.vuforia.TargetSearchResult;
import com.vuforia.Tool;
import com.vuforia.TrackerManager;
import com.vuforia.Vec2I;
import com.vuforia.VideoBackgroundConfig;
import com.vuforia.VideoMode;
import com.vuforia.Vuforia;

public class VuforiaSession implements Vuforia.UpdateCallbackInterface {
	
	/*
	 * 	session parameter
	 * */
	private  boolean mStarted = false;
	private  int mVuforiaFlags = 0;
	/**
	 * Handed to InitVuforiaTask; stopAR holds it while deinitializing trackers and the SDK.
	 */
	private  Object  mShutdownLock = new Object();
	/**
	 * True from initComplete until stopAR; onResume and onPause use it to decide whether to reopen
	 * or release the camera.
	 */
	private boolean mArStarted = false;
	/**
	 * Last camera index given to startAR, reused by onResume to reopen the same camera.
	 */
	private int mCamera = 0;
	/**
	 * Set only once the camera has started and trackers were requested; startAR refuses a second
	 * start and stopCamera and toggleCameraFlash do nothing while it is false.
	 */
	private boolean mCameraRunning = false;
	/**
	 * Display size in pixels taken in initArSdk; configureVideoBackground sizes the background
	 * from it, so initArSdk must run before startAR.
	 */
	private int mScreenWidth = 0, mScreenHeight = 0;
	
	private Activity mActivity;
    /**
     * Holds x, y, width and height of the video background in screen pixels, rebuilt on every
     * configureVideoBackground call; null until the camera first starts.
     */
    private int[] mViewport;
    private Matrix44F mProjectionMatrix;
    
	/*
	 * session callback interface
	 * */
	private IVuforiaSessionCallback mCallback;

	public VuforiaSession(IVuforiaSessionCallback callback) {
		mCallback = callback;
	}
	
	public void onResume() {
		//call vuforia
		Vuforia.onResume();
		
		// The camera is reopened only when init has completed; Vuforia is resumed first.
		if (mArStarted) {
			startAR(mCamera);
		}
	}
	
	/**
	 * Reverses onResume: the camera is released before Vuforia pauses.
	 */
	public void onPause() {
		if (mArStarted) {
			stopCamera();
		}
		
		//call vuforia
		Vuforia.onPause();
	}
	
	public boolean isArStarted() {
		return mArStarted;
	}
	
	//method shutdown Vuforia
	public void stopAR() {
		// A still-running init task is cancelled, and the field is cleared in every case so a
		// later initArSdk starts a fresh task.
		if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED) {
			initTask.cancel(true);
			initTask = null;
		}
		
		initTask = null;
		mArStarted = false;
		
		stopCamera();
		
		// Trackers are deinitialized before the SDK itself.
		synchronized (mShutdownLock) {
			deinitTrackers();
			Vuforia.deinit();
		}
	}
	
	//method to stop camera
	public void stopCamera() {
    	// Does nothing when the camera is not running, so calling it from both onPause and stopAR
    	// is fine.
    	if (mCameraRunning) {
    		stopTrackers();
            CameraDevice.getInstance().stop();
    		CameraDevice.getInstance().deinit();
    		
            mCameraRunning = false;
		}
	}
	
	// Manages the camera flash torch
	public boolean toggleCameraFlash(boolean on) {
		// Returns false without touching the torch when the camera is closed; true only means the
		// request was issued.
		boolean result = false;
		if (mCameraRunning) {
    		final CameraDevice cameraDevice = CameraDevice.getInstance();
			cameraDevice.setFlashTorchMode(on);
			result = true;
		}
		return result;
	}
	
	// method to stop tracker
	private boolean stopTrackers() {
		// Returns false only when no ObjectTracker exists; otherwise it stops the tracker, then
		// the target finder, and clears the finder's enabled trackables.
		boolean result = true;
		
		TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager .getTracker(ObjectTracker.getClassType());
        if (objectTracker != null) {
            objectTracker.stop();

            TargetFinder targetFinder = objectTracker.getTargetFinder();
            targetFinder.stop();
            targetFinder.clearTrackables();
        } else {
        	result = false;
        }

		return result;
	}
	
	// method to shutdown tracker
	public boolean deinitTrackers() {
		// Returns true regardless of the deinitTracker outcome.
		boolean result = true;
		
		TrackerManager tManager = TrackerManager.getInstance();
		tManager.deinitTracker(ObjectTracker.getClassType());
		
		return result;
	}
	
	/**
	 * Set by initArSdk and cleared by stopAR; while non-null, initArSdk does not start another
	 * task.
	 */
	InitVuforiaTask initTask;
	
	/**
	 * Called by Vuforia after initComplete registers this session.
	 */
	@Override
	public void Vuforia_onUpdate(State state) {
	    ARUpdateState updateState = ARUpdateState.Unknown;
	    TargetSearchResult trackResult = null;
	    
        TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager.getTracker(ObjectTracker.getClassType());
        
        TargetFinder finder = objectTracker.getTargetFinder();
        
	    // The activity is cast to ArMainActivity here, so initArSdk must have been given one.
	    if( VideoPlayerHelper.fullscreenPlayback != null ) {
            if( state.getNumTrackableResults() > 0 ) {
                // a target is tracked while fullscreen playback is shown: leave fullscreen
                if( ((ArMainActivity)mActivity).getArMode() == ArMainActivity.AR_MODE_VIDEO ) {
                    ((ArMainActivity)mActivity).backFromFullScreen();
                }
            }
        }
        
        int resultCode = finder.updateSearchResults();
        // Of the negative codes, only -3 and -4 reach the callback, as ServiceUnavaliable with a
        // null result; any other negative code returns silently.
        if (resultCode < 0) {
	        int UPDATE_ERROR_NO_NETWORK_CONNECTION = -3;
	        int UPDATE_ERROR_SERVICE_NOT_AVAILABLE = -4;
	        boolean serviceUnavailable;
	        serviceUnavailable = (resultCode == UPDATE_ERROR_NO_NETWORK_CONNECTION || resultCode == UPDATE_ERROR_SERVICE_NOT_AVAILABLE);
	    	if (serviceUnavailable) {
	    		updateState = ARUpdateState.ServiceUnavaliable;
	    		mCallback.onQCARResult(updateState, trackResult);
	    	}
        } else if (resultCode == 2 && finder.getResultCount() > 0) {
            // new search results are available
        	trackResult = finder.getResult(0);
            // Only the first result is used, and it is reported only if its rating is nonzero and
            // enableTracking returns a trackable; a rating of 0 produces no callback.
            short trackingRating = trackResult.getTrackingRating();
            if (trackingRating != 0 && finder.enableTracking(trackResult) != null) {
	            updateState = ARUpdateState.TargetResultAvailable;
	            mCallback.onQCARResult(updateState, trackResult);
            }
        }
	}
	
	/**
	 * Not raised by Vuforia_onUpdate; callers invoke it directly.
	 */
	public void onTargetLost() {
		mCallback.onQCARResult(ARUpdateState.TargetLost, null);
	}
	
	/**
	 * Must run before startAR, since it stores the activity and screen size that
	 * configureVideoBackground and Vuforia_onUpdate read.
	 */
	@SuppressWarnings("deprecation")
	public void initArSdk(Activity activity){
		
		mActivity = activity;
		
		//resolution control init
	    DisplayMetrics metrics = new DisplayMetrics();
	    mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    mScreenWidth = metrics.widthPixels;
	    mScreenHeight = metrics.heightPixels;
	    
		activity.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
	    // init Vuforia flags (GL_20)
		mVuforiaFlags = 2;
        if (initTask == null) {
            initTask = new InitVuforiaTask(activity, this, mShutdownLock);
            initTask.execute();
        }
	}
	
	/**
	 * Registers for frame updates before setting mArStarted and notifying the callback; from here
	 * on onResume reopens the camera.
	 */
	public void initComplete() {
		System.gc();
		//register session to Vuforia as callback handler
    	Vuforia.registerCallback(this);
        mArStarted = true;
        mCallback.onInitComplete();
	}
	
	public void initFailed() {
		mCallback.onInitFailed();
	}
	
	/**
	 * Returns false if the camera already runs or any step fails; a failure after init
	 * deinitializes the camera so a later call can retry. The video mode is selected before
	 * configureVideoBackground reads it, and the projection matrix is built only after the camera
	 * starts.
	 */
	public boolean startAR(int camera) {
	    boolean result = true;
	    //check if started already
        if (mCameraRunning) 
            return false;
	    
		String error;
		mCamera = camera;
        CameraDevice cameraDevice = CameraDevice.getInstance();
        if (!cameraDevice.init(camera)) {
            error = "Unable to open camera device: " + camera;
            result = false;
        } else if (!cameraDevice.selectVideoMode(CameraDevice.MODE.MODE_DEFAULT)) {
        	cameraDevice.deinit();
        	result = false;
        } else {
	        configureVideoBackground();
		
	        if (!cameraDevice.start()) {
	            error = "Unable to start camera device: " + camera;
	            cameraDevice.deinit();
	            result = false;
	        } else {
	        	setProjectionMatrix();
				
	        	mCallback.doStartTrackers();
				mCameraRunning = true;

	            //camera auto focus setting
	            if(! cameraDevice.setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO) ) {
	                // If trigger auto focus also fails, normal focus is tried; none of these
	                // outcomes changes result.
	                if(! cameraDevice.setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_TRIGGERAUTO)) {
	                    cameraDevice.setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_NORMAL);
	                }
	            } 
	        }
        }
        return result;
	}
	
	public void setProjectionMatrix(){
	    // Near plane 10 and far plane 5000; geometry outside that depth range is clipped.
	    mProjectionMatrix = Tool.getProjectionGL(CameraDevice.getInstance().getCameraCalibration(), 10.0f, 5000.0f);
	}
	
	/**
	 * The camera frame is treated as portrait, its height mapped to screen width. It is scaled to
	 * the screen height, or to the screen width if that is too narrow, so it covers the screen.
	 * Example: a 1280x720 mode on a 1080x1920 screen gives 720*1.5=1080 by 1920; on a 1200x1920
	 * screen 1080<1200, so the size becomes 1200 by 1200*1280/720=2133.
	 */
	private void configureVideoBackground() {
	    VideoMode vm = CameraDevice.getInstance().getVideoMode(CameraDevice.MODE.MODE_DEFAULT);
	
	    VideoBackgroundConfig config = new VideoBackgroundConfig();
	    config.setEnabled(true);
	    config.setPosition(new Vec2I(0, 0));
	    
	    int xSize = (int)(vm.getHeight() * (mScreenHeight/(float)vm.getWidth()));
	    int ySize = mScreenHeight;
	    
	    if (xSize < mScreenWidth) {
	        xSize = mScreenWidth;
	        ySize = (int) (mScreenWidth * (vm.getWidth() / (float) vm.getHeight()));
	    }
	
	    config.setSize(new Vec2I(xSize, ySize));
	    
	    mViewport = new int[4];
	    // Centres the background; overflow gives negative offsets, e.g. (1920-2133)/2 = -106 in
	    // the 1200-wide case.
	    mViewport[0] = (mScreenWidth - xSize) / 2 + config.getPosition().getData()[0];
	    mViewport[1] = (mScreenHeight - ySize) / 2 + config.getPosition().getData()[1];
	    mViewport[2] = xSize;
	    mViewport[3] = ySize;
	    
	    Renderer.getInstance().setVideoBackgroundConfig(config);
	}
	
	public int[] getViewport() {
		return mViewport;
	}
	
	public Matrix44F getProjectionMatrix() {
		return mProjectionMatrix;
	}
	
	/**
	 * Unknown is only the starting value in Vuforia_onUpdate and is never sent to onQCARResult.
	 */
	public enum ARUpdateState {
		Unknown,
		ServiceUnavaliable,
		TargetResultAvailable,
		TargetLost
	}
	
	/**
	 * startAR calls doStartTrackers after the camera starts and ignores its return value;
	 * onInitComplete fires after the update callback is registered.
	 */
	public interface IVuforiaSessionCallback {
        public void onInitFailed();
        public void onInitComplete();
        public void onQCARResult(ARUpdateState updateState, TargetSearchResult result);
        public boolean doStartTrackers();
    }
}
