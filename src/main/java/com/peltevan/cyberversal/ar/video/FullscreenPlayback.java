package com.peltevan.cyberversal.ar.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.RelativeLayout;

import com.peltevan.cyberversal.R;
import com.peltevan.cyberversal.ar.ArMainActivity;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Fullscreen activity that borrows the MediaPlayer held by VideoPlayerHelper.curVideoPlayerHelper,
 * renders it into a TextureView and drives it through a MediaController. It also rotates itself
 * from gravity readings.
 */
public class FullscreenPlayback extends Activity implements OnPreparedListener, OnVideoSizeChangedListener, OnErrorListener, OnCompletionListener ,SurfaceTextureListener{
	private static final String LOGTAG = "FullscreenPlayback";
	
	/**
	 * Set by the sensor listener whenever it requests a new orientation, and cleared by a
	 * background thread 3000 ms later.
	 */
	public boolean isChangingOrientation;

	// Sensors
	private SensorManager sensorManager;
	private Sensor gravity;
	private MySensorEventListener listener;
	// Texture view for getting surface texture and onSurfaceTextureAvailable method
	private TextureView mVideoView = null;

	// Video playback selected from the parent activity
	private VideoPlayerHelper mediaPlayerHelper;

	// Media player object of the video playback
	
	private MediaPlayer mMediaPlayer = null;

	// This is the abstract media controller class android provides for
	// communication between the media player and the UI controls
	private MediaController mMediaController = null;

	private ImageView ivPlay;

	private GestureDetector mGestureDetector = null;

	private SimpleOnGestureListener mSimpleListener = null;

	// Used to lock the access to the media player object
	private ReentrantLock mMediaPlayerLock = null;

	// Used to lock the access to the media controller object
	private ReentrantLock mMediaControllerLock = null;
	
	// Used to lock the access to the sensor listener
	private ReentrantLock mListenerLock = null;
	
	/**
	 * When true, prepareForTermination leaves playback running. onDestroy resets it to false, so
	 * the next instance pauses on exit by default.
	 */
	public static boolean continuePlayVideo = false;

	private Surface mSurface;

	/**
	 * The video is sized here only for the first surface. Later rotations are resized in
	 * onConfigurationChanged.
	 */
	boolean isFirst = true;

	protected void prepareViewForMediaPlayer()
	{
		setContentView(R.layout.fullscreen_layout);
		mVideoView = (TextureView) findViewById(R.id.texture_view);
		ivPlay = (ImageView) findViewById(R.id.iv_play);
		// The player only gets its output surface once onSurfaceTextureAvailable fires on this
		// activity.
		mVideoView.setSurfaceTextureListener(this);
	}
	

	// Called when the activity is first created
	@Override
	protected void onCreate(Bundle bundle)
	{
		Log.d(LOGTAG, "Fullscreen.onCreate");
		super.onCreate(bundle);
		ArMainActivity.isToFullScreen = false;
		
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null when the device has no gravity sensor.
		gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		listener = new MySensorEventListener();

		// The helper comes from a static that the caller must have set before starting this
		// activity.
		mediaPlayerHelper = VideoPlayerHelper.curVideoPlayerHelper;

		// Create the media controller and media controller lock objects
		mMediaControllerLock = new ReentrantLock();
		mMediaPlayerLock = new ReentrantLock();
		// All locks must exist before prepareViewForMediaPlayer, because the surface callback
		// takes mMediaPlayerLock.
		mListenerLock = new ReentrantLock();
		
		
		prepareViewForMediaPlayer();
		
		
		mSimpleListener = new SimpleOnGestureListener();

		mGestureDetector = new GestureDetector(getApplicationContext(),mSimpleListener);

		// Set the double tap listener
		mGestureDetector.setOnDoubleTapListener(new OnDoubleTapListener()
		{
			// Handle the single tap
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				boolean result = false;

				// Get the ownership for media controller object
				mMediaControllerLock.lock();

				// Toggle the visibility of the media controller
				if (mMediaController != null)
				{
					// If the media controller is visible hide it, otherwise
					// show it
					if (mMediaController.isShowing())
						mMediaController.hide();
					else
						mMediaController.show();

					// We handled the event
					result = true;
				}

				// Release the media controller lock
				mMediaControllerLock.unlock();

				// Return the result
				return result;
			}

			// Handle the double tap
			public boolean onDoubleTap(MotionEvent e)
			{
				return false;
			}

			// Handle the events in the double tap
			public boolean onDoubleTapEvent(MotionEvent e)
			{
				return false;
			}
		});

	
		// Runs last, so the view, the locks and the gesture detector are already in place when the
		// controller is attached.
		createMediaPlayer();
	}
	
	/**
	 * Both locks are held while onPrepared runs. They are reentrant, so onPrepared locking them
	 * again on this thread does not block.
	 */
	private void createMediaPlayer() {
		// Obtain the media player and media controller locks
		mMediaPlayerLock.lock();
		mMediaControllerLock.lock();
		try {
			// Take the media player object from the helper
			mMediaPlayer = mediaPlayerHelper.getMediaPlayer();
			mMediaController = new MediaController(this);
			// Lets the helper reach this activity. onDestroy sets it back to null.
			VideoPlayerHelper.fullscreenPlayback = this;
			// Called directly instead of waiting for a prepared callback; this is what attaches
			// the controller to the view.
			onPrepared(mMediaPlayer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMediaControllerLock.unlock();
		mMediaPlayerLock.unlock();
	}

	// Used to handle touch events
	public boolean onTouchEvent(MotionEvent event)
	{
		// Send the event to the gesture detector
		return mGestureDetector.onTouchEvent(event);
	}

	// Custom player control class the extends the android media player control
	// interface
	private MediaPlayerControl player_interface = new MediaPlayerControl()
	{
		// Start the video playback
		public void start()
		{
			// Obtain the media player lock
			mMediaPlayerLock.lock();

			// Safety check
			if (mMediaPlayer != null)

			{
				try
				{
					// Request video playback resume
					mediaPlayerHelper.start();
					// The play overlay is hidden while playing and shown again on pause.
					ivPlay.setVisibility(View.INVISIBLE);
				} catch (Exception e)
				{
					Log.e(LOGTAG, "Could not start playback");
				}
				

			}
			// Release the media player lock
			mMediaPlayerLock.unlock();
		}

		@Override
		public int getAudioSessionId()
		{
			return 0;
		}

		// Reporting 100 makes the controller's seek bar show the whole track as buffered.
		@Override
		public int getBufferPercentage()
		{
			// Return a hardcoded value
			return 100;
		}

		@Override
		public int getCurrentPosition()
		{
			int result = 0;

			// Obtain the media player lock
			mMediaPlayerLock.lock();

			// Make sure we've been initialized
			if (null != mMediaPlayer)
			{
				// Get the current position
				result = mMediaPlayer.getCurrentPosition();
			}

			// Release the media player lock
			mMediaPlayerLock.unlock();

			// Return the result
			return result;
		}

		@Override
		public int getDuration()
		{
			int result = 0;

			// Obtain the media player lock
			mMediaPlayerLock.lock();

			// Make sure we've been initialized
			if (null != mMediaPlayer)
			{
				// Get the duration
				result = mMediaPlayer.getDuration();
			}

			// Release the media player lock
			mMediaPlayerLock.unlock();

			// Return the result
			return result;
		}

		@Override
		public boolean isPlaying()
		{
			boolean result = false;

			// Obtain the media player lock
			mMediaPlayerLock.lock();

			// Make sure we've been initialized
			if (null != mMediaPlayer)
			{
				// Get the playback state
				result = mMediaPlayer.isPlaying();
			}

			// Release the media player lock
			mMediaPlayerLock.unlock();

			// Return the result
			return result;
		}

		// The controller always offers pause and seeking in both directions.
		@Override
		public boolean canPause()
		{
			return true;
		}

		@Override
		public boolean canSeekBackward()
		{
			return true;
		}

		@Override
		public boolean canSeekForward()
		{
			return true;
		}

		// Pause the video playback
		public void pause()
		{
			// Obtain the media player lock
			mMediaPlayerLock.lock();

			// Safety check
			if (mMediaPlayer != null)
			{
				try
				{
					// Request video playback pause
					mediaPlayerHelper.pause();
					ivPlay.setVisibility(View.VISIBLE);
				} catch (Exception e)
				{
					Log.e(LOGTAG, "Could not pause playback");
				}

			}


			// Release the media player lock
			mMediaPlayerLock.unlock();
		}

		// Seek the media player to a specific position
		public void seekTo(int pos)
		{
			// Obtain the media player lock
			mMediaPlayerLock.lock();

			// Safety check
			if (mMediaPlayer != null)
			{
				try
				{
					// Request video seek to the desired position
					mediaPlayerHelper.seekTo(pos);
				} catch (Exception e)
				{
					Log.e(LOGTAG, "Could not seek to position");
				}

			}
			// Release the media player lock
			mMediaPlayerLock.unlock();
		}
	};

	// Called when the media player is done preparing.
	public void onPrepared(MediaPlayer mediaplayer)
	{
		// Handle the media controller

		mMediaControllerLock.lock();
		// Lock order here is controller, then player. The controller is attached only if the
		// TextureView is in a view hierarchy, and it is then shown for 5000 ms.
		mMediaPlayerLock.lock();

		// Set the media player control interface so that we are in full control
		// of the video playback

		if (mMediaController != null && 
				mVideoView != null
				&& mMediaPlayer != null)
		{
			// Make sure that the TextureView and MediaController are ready for
			// use
			if (mVideoView.getParent() != null)
			{
				// Set the media player for the media controller
				mMediaController.setMediaPlayer(player_interface);

				// Get the root view
				View anchorView = mVideoView.getRootView();

			
				// Set the media controller to be anchored to the root view
				mMediaController.setAnchorView(anchorView);

				// Set the media controller visibility
				mMediaController.setEnabled(true);

				// Show the media controller
				mMediaController.show(5000);

			}
		}

		// Release the media player lock
		mMediaPlayerLock.unlock();

		// Release the media controller lock
		mMediaControllerLock.unlock();
		
	}


	// Releases the media controller
	private void destroyMediaPlayer()
	{
		// Obtain the media controller lock
		mMediaControllerLock.lock();

		// Destroy the media controller
		if (mMediaController != null)
		{
			// Once this is null, a single tap is no longer handled and returns false.
			mMediaController.removeAllViews();
			mMediaController = null;
		}

		// Release the media controller lock
		mMediaControllerLock.unlock();

	}
	
	private void destroyView()
	{
		mVideoView = null;
		
	}

	// Gets called when the activity is shut down
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Destroy the media player
		destroyMediaPlayer();		

		// Set the media player lock and media controller lock to null for GC
		mMediaPlayerLock = null;
		mMediaControllerLock = null;
		// Unregisters from the helper so it stops referring to this finished activity.
		VideoPlayerHelper.fullscreenPlayback = null;
		continuePlayVideo = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Gravity events are received only between onResume and onPause.
		sensorManager.registerListener(listener, gravity, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
		// re-align the screen with video ratio after rotation 
		DisplayMetrics metrics = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(metrics); 
        final int screenWidth = metrics.widthPixels; 
        final int screenHeight = metrics.heightPixels;

        final float videoWidth = mMediaPlayer.getVideoWidth(); 
        final float videoHeight = mMediaPlayer.getVideoHeight(); 
        final float videoProportion = videoHeight / videoWidth;
        
        // Fit to screen width, else to height. For a 640x480 video (0.75) on a 1920x1080 screen,
        // height 1440 exceeds 1080, so the view becomes 1440x1080, centered.
        float width = screenWidth; 
        float height = width * videoProportion; 
        
        if (height > screenHeight) { 
            height = screenHeight; 
            width = height / videoProportion; 
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) width, (int) height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mVideoView.setLayoutParams(lp);
        
	}
	
	private void prepareForTermination()
	{
		// Obtain the media controller lock
		mMediaControllerLock.lock();

		if (mMediaController != null)
		{
			mMediaController.hide();
		}

		// relinquish the media controller lock
		mMediaControllerLock.unlock();

		// Obtain the media player lock
		mMediaPlayerLock.lock();

		// Pauses only when playback is running and continuePlayVideo is false. The play overlay is
		// shown again.
		if (mMediaPlayer != null && !continuePlayVideo)
		{
			if (mMediaPlayer.isPlaying())
			{
				try
				{
					// Request video playback pause
					mediaPlayerHelper.pause();
					ivPlay.setVisibility(View.VISIBLE);
				} catch (Exception e)
				{
					Log.e(LOGTAG, "Could not pause playback");
				}

			}
		}
		// Release the media player lock
		mMediaPlayerLock.unlock();
	}

	// When we go back from the fullscreen video playback we pause the playback
	@Override
	public void onBackPressed()
	{
		prepareForTermination();
		// Hands the player back to the helper before the activity closes.
		mediaPlayerHelper.initFromFullScreen();


		super.onBackPressed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		sensorManager.unregisterListener(listener, gravity);
		prepareForTermination();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height)
	{
		
	}
	

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Returning true tells MediaPlayer the error was handled, so it does not go on to call the
		// completion listener. Errors from any other player return false.
		boolean result = false;

		// Check which media player object has generated the error
		if (mp == mMediaPlayer)
		{
			String errorDescription;

			// Translate error id into a description
			switch (what)
			{
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			{
				errorDescription = "Media server died";
				break;
			}

			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			{
				errorDescription = "Unspecified media player error";
				break;
			}

			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			{
				errorDescription = "The video is streamed and its container is not valid for progressive playback";
				break;
			}

			default:
			{
				errorDescription = "Unknown error " + what;
			}
			}

			Log.e(LOGTAG, "Error while opening the file for fullscreen." + " Unloading the media player" + " ("
					+ errorDescription + ", " + extra + ")");

			// Set the result
			result = true;

			// Release all the resources used by the media player
			prepareForTermination();
			destroyMediaPlayer();

			// Close the activity
			finish();
		}

		return result;
	}

	// Called when the video playback is over
	public void onCompletion(MediaPlayer mediaplayer)
	{
		prepareForTermination();
		finish();
	}
	

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int textureWidth, int textureHeight) {
		mMediaPlayerLock.lock();
		// The player renders into a new Surface over this texture, released with the texture.
		// Playback restarts here only if the helper reports PLAYING; otherwise the play overlay
		// stays visible.
		try {
			// Set the media player surface texture
			mSurface = new Surface(surface);
			mMediaPlayer.setSurface(mSurface);
			
			// Resume playback if the helper is playing
			if (mediaPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
				mMediaPlayer.start();
				ivPlay.setVisibility(View.INVISIBLE);
			}
			else {
				ivPlay.setVisibility(View.VISIBLE);
			}

			
		} catch (Exception e) {
			e.printStackTrace();
			// Pause the video
			mMediaPlayer.pause();
			ivPlay.setVisibility(View.VISIBLE);
		}
		mMediaPlayerLock.unlock();

		// Same sizing as onConfigurationChanged, done once for the first surface.
		if (isFirst) {
			isFirst = false;

			// re-align the screen with video ratio
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			final int screenWidth = metrics.widthPixels;
			final int screenHeight = metrics.heightPixels;

			final float videoWidth = mMediaPlayer.getVideoWidth();
			final float videoHeight = mMediaPlayer.getVideoHeight();
			final float videoProportion = videoHeight / videoWidth;

			float width = screenWidth;
			float height = width * videoProportion;

			if (height > screenHeight) {
				height = screenHeight;
				width = height / videoProportion;
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) width, (int) height);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mVideoView.setLayoutParams(lp);
		}

	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// Returning true lets TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Requests one of four fixed orientations from the gravity vector.
	 */
	class MySensorEventListener implements SensorEventListener{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			mListenerLock.lock();
			try {
				// Values are in m/s²: [0] x, [1] y, [2] z.
				float[] gravity = event.values;
				// 取得各方向的重力
				float x = gravity[0];
				float y = gravity[1];
				float z = gravity[2];

				// Only acts when |z| is at most 4, i.e. the device is held near upright. A device
				// lying flat changes nothing.
				if (-4 <= z && z <= 4) {

					// 7.5 is most of the ~9.81 of gravity on one axis. x is checked before y, so
					// landscape wins when both exceed it. Each branch skips an orientation that is
					// already requested.
					if (x > 7.5 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						isChangingOrientation = true;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else if (x < -7.5 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
						isChangingOrientation = true;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
					else if (y < -7.5 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
						isChangingOrientation = true;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					}
					else if (y > 7.5 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						isChangingOrientation = true;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					// The flag is cleared after 3000 ms even if the sleep is interrupted.
					if (isChangingOrientation) {
						// Clear the flag again after a short delay
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								} finally {
									isChangingOrientation = false;
								}
							}
						}).start();

					}
				}
			} catch (Exception e) {
			}
			mListenerLock.unlock();
		}

	}
}
