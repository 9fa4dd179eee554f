/*
 * Wraps one MediaPlayer so the AR view can show a video on a GL texture, and can lend that player
 * to a fullscreen activity and take it back. The GL thread calls setupSurfaceTexture once, then
 * updateVideoData and getSurfaceTextureTransformMatrix each frame. The UI thread calls load, play,
 * pause and unload. The player's callbacks move mCurrentState to READY, REACHED_END or ERROR. Two
 * locks guard the player and the texture, so init must run first. The statics curVideoPlayerHelper
 * and fullscreenPlayback, shared with the fullscreen activity, tell who holds the player.
 */
package com.peltevan.cyberversal.ar.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;
import android.view.Surface;

import com.peltevan.cyberversal.ar.ArMainActivity;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds one MediaPlayer for one video target. The player renders into a SurfaceTexture that the
 * video renderer draws on the target, or is lent to FullscreenPlayback, which takes it through
 * curVideoPlayerHelper and hands it back with initFromFullScreen.
 */
public class VideoPlayerHelper implements OnPreparedListener,
		OnCompletionListener, OnErrorListener {
	private static final String LOGTAG = "VideoPlayerHelper";

	/** Seek position meaning "keep the current position". */
	public static final int CURRENT_POSITION = -1;

	/** The fullscreen activity showing a player; it sets and clears this itself. */
	public static FullscreenPlayback fullscreenPlayback = null;

	/**
	 * The helper whose player is lent to fullscreen: set by play(true, ...) before
	 * FullscreenPlayback starts, cleared when initFromFullScreen takes the player back.
	 */
	public static VideoPlayerHelper curVideoPlayerHelper = null;

	/**
	 * Playback states. NOT_READY lasts from the load until the player is prepared (and after an
	 * unload); ERROR follows a player error.
	 */
	public enum MEDIA_STATE {
		REACHED_END,
		PAUSED,
		STOPPED,
		PLAYING,
		READY,
		NOT_READY,
		ERROR
	}

	private MediaPlayer mMediaPlayer = null;

	private SurfaceTexture mSurfaceTexture = null;

	/** The player's output over mSurfaceTexture, from a load until the unload */
	private Surface mSurface = null;

	/**
	 * Only start, pause, load, unload and the callbacks change it; seekTo leaves it as it is.
	 */
	private MEDIA_STATE mCurrentState = MEDIA_STATE.NOT_READY;

	/** Whether the video starts by itself once prepared, and from where. */
	private boolean mShouldPlayImmediately = false;
	private int mSeekPosition = CURRENT_POSITION;

	/** The activity that starts FullscreenPlayback */
	private Activity mParentActivity = null;

	// The player is reached from the UI thread, the GL thread and the player's callbacks
	private ReentrantLock mMediaPlayerLock = null;
	private ReentrantLock mSurfaceTextureLock = null;

	/** Creates the locks; must run before any other call. */
	public void init() {
		mMediaPlayerLock = new ReentrantLock();
		mSurfaceTextureLock = new ReentrantLock();
	}

	/** Releases the player and drops the surface texture. */
	public void deinit() {
		unload();

		// The unload above already released the Surface that wraps this texture, so nothing
		// renders into it when it is dropped.
		mSurfaceTextureLock.lock();
		mSurfaceTexture = null;
		mSurfaceTextureLock.unlock();
	}

	public void setActivity(Activity activity) {
		mParentActivity = activity;
	}

	/**
	 * Creates the SurfaceTexture the player renders into, over the given GL texture of type
	 * GL_TEXTURE_EXTERNAL_OES. Runs on the GL thread, before any load.
	 */
	public void setupSurfaceTexture(int textureID) {
		mSurfaceTextureLock.lock();
		mSurfaceTexture = new SurfaceTexture(textureID);
		mSurfaceTextureLock.unlock();
	}

	/**
	 * Latches the newest video frame into the GL texture. Runs on the GL thread.
	 */
	public void updateVideoData() {
		mSurfaceTextureLock.lock();
		// There is no texture before setupSurfaceTexture or after deinit, so the frame update then
		// does nothing.
		if (mSurfaceTexture != null)
			mSurfaceTexture.updateTexImage();
		mSurfaceTextureLock.unlock();
	}

	/** Gives the texture coordinate transform of the latched frame. */
	public void getSurfaceTextureTransformMatrix(float[] mtx) {
		mSurfaceTextureLock.lock();
		if (mSurfaceTexture != null)
			mSurfaceTexture.getTransformMatrix(mtx);
		mSurfaceTextureLock.unlock();
	}

	/**
	 * Loads a video URL to play on the surface texture, dropping any video loaded before. The
	 * player prepares asynchronously: the state is NOT_READY until onPrepared, which starts it at
	 * seekPosition when playImmediately is set.
	 */
	public void load(String url, boolean playImmediately, int seekPosition) {
		// Unloading first releases any earlier player and Surface, so a second load does not leave
		// them open.
		unload();

		mMediaPlayerLock.lock();
		// Both locks are held while the Surface is built, so the GL thread can't replace or drop
		// mSurfaceTexture during it; the player lock is always taken before the texture lock.
		mSurfaceTextureLock.lock();
		try {
			mShouldPlayImmediately = playImmediately;
			mSeekPosition = seekPosition;

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setDataSource(url);
			// mSurfaceTexture must already exist from setupSurfaceTexture.
			mSurface = new Surface(mSurfaceTexture);
			mMediaPlayer.setSurface(mSurface);
			// prepareAsync returns at once; onPrepared runs later, on the player's callback
			// thread.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(LOGTAG, "Error while creating the MediaPlayer: " + e.toString());
			// After a failure no player remains, so isPlayableOnTexture is false and the state
			// stays ERROR until the next load.
			mCurrentState = MEDIA_STATE.ERROR;
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mSurfaceTextureLock.unlock();
		mMediaPlayerLock.unlock();
	}

	/** Releases the player and its surface; the state goes back to NOT_READY. */
	public void unload() {
		mMediaPlayerLock.lock();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// The state is reset even when nothing was loaded, so an ERROR is also cleared here.
		mCurrentState = MEDIA_STATE.NOT_READY;
		mMediaPlayerLock.unlock();
	}

	/** True while a video is loaded on the texture, from the load until an unload or an error. */
	public boolean isPlayableOnTexture() {
		return mMediaPlayer != null;
	}

	public MEDIA_STATE getStatus() {
		return mCurrentState;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/** Starts or resumes playback at the current position. */
	public void start() {
		mMediaPlayerLock.lock();
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
			mCurrentState = MEDIA_STATE.PLAYING;
		}
		mMediaPlayerLock.unlock();
	}

	/** Pauses playback; does nothing unless the video is playing. */
	public void pause() {
		mMediaPlayerLock.lock();
		// The isPlaying check keeps READY or REACHED_END from being turned into PAUSED.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = MEDIA_STATE.PAUSED;
		}
		mMediaPlayerLock.unlock();
	}

	public void seekTo(int position) {
		mMediaPlayerLock.lock();
		if (mMediaPlayer != null)
			mMediaPlayer.seekTo(position);
		mMediaPlayerLock.unlock();
	}

	/**
	 * Plays from seekPosition (CURRENT_POSITION keeps the position): on the texture, or, with
	 * fullScreen, by lending the player to FullscreenPlayback. ArMainActivity.isToFullScreen keeps
	 * its onPause from pausing the video on the way there.
	 */
	public void play(boolean fullScreen, int seekPosition) {
		// Example: play(false, 5000) seeks to 5000 ms and then starts; play(false,
		// CURRENT_POSITION) only starts.
		if (seekPosition != CURRENT_POSITION)
			seekTo(seekPosition);

		if (fullScreen) {
			// Set before the activity starts, so FullscreenPlayback can find this helper when it
			// comes up.
			curVideoPlayerHelper = this;
			ArMainActivity.isToFullScreen = true;

			Intent intent = new Intent(mParentActivity, FullscreenPlayback.class);
			mParentActivity.startActivity(intent);
		} else {
			start();
		}
	}

	/**
	 * Takes the player back from FullscreenPlayback: it renders into the surface texture again,
	 * in whatever state fullscreen left it.
	 */
	public void initFromFullScreen() {
		mMediaPlayerLock.lock();
		curVideoPlayerHelper = null;
		if (mMediaPlayer != null)
			mMediaPlayer.setSurface(mSurface);
		mMediaPlayerLock.unlock();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayerLock.lock();
		// The identity check ignores callbacks from a player that an unload or a reload has
		// already replaced.
		if (mp == mMediaPlayer) {
			mCurrentState = MEDIA_STATE.READY;
			// play takes the player lock again through start, which works because the lock is
			// reentrant.
			if (mShouldPlayImmediately)
				play(false, mSeekPosition);
		}
		mMediaPlayerLock.unlock();
	}

	/** True while FullscreenPlayback shows this helper's player. */
	private boolean isInFullScreen() {
		return curVideoPlayerHelper == this && fullscreenPlayback != null;
	}

	/** At the end in fullscreen, fullscreen closes and the player renders on the texture again. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mMediaPlayerLock.lock();
		if (mp == mMediaPlayer)
			mCurrentState = MEDIA_STATE.REACHED_END;
		mMediaPlayerLock.unlock();
		// Checked after the lock is released: the fullscreen activity is told first, then the
		// player returns to the texture.
		if (isInFullScreen()) {
			fullscreenPlayback.onCompletion(mp);
			initFromFullScreen();
		}
	}

	/**
	 * Drops the player after an error; the state stays ERROR until the next load. Fullscreen, if
	 * it shows the player, closes first.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Read before the player is released, so fullscreen is handled as it stood when the error
		// came.
		boolean fullScreen = isInFullScreen();
		if (fullScreen)
			fullscreenPlayback.onError(mp, what, extra);
		boolean result = false;
		mMediaPlayerLock.lock();
		if (mp == mMediaPlayer) {
			Log.e(LOGTAG, "Error while playing the video (" + what + ", " + extra + ")");
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = MEDIA_STATE.ERROR;
			// Returning true tells MediaPlayer the error was handled, so it does not also call
			// onCompletion.
			result = true;
		}
		mMediaPlayerLock.unlock();
		if (fullScreen)
			initFromFullScreen();
		return result;
	}
}
