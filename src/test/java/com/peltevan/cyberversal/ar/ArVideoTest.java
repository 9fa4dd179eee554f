/*
 * Tests AR video at three levels. VideoPlayerHelper is tested alone against Robolectric's
 * ShadowMediaPlayer. A video target on the Scan tab is driven by taps and by loss, which hand the
 * same MediaPlayer to FullscreenPlayback and back. ArVideoActivity is tested with its VideoView.
 * The renderer is read by reflection and its surface and draw callbacks are called by hand, in a
 * fixed order: Vuforia.runFrame updates tracking and onDrawFrame acts on it. The static hand-off
 * state shared by helper, renderer and fullscreen activity is cleared in tearDown.
 */
package com.peltevan.cyberversal.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController.MediaPlayerControl;

import com.peltevan.ar.AppTestSupport;
import com.peltevan.cyberversal.R;
import com.peltevan.cyberversal.WebActivity;
import com.peltevan.cyberversal.ar.video.FullscreenPlayback;
import com.peltevan.cyberversal.ar.video.VideoPlaybackRenderer;
import com.peltevan.cyberversal.ar.video.VideoPlayerHelper;
import com.peltevan.cyberversal.ar.video.VideoPlayerHelper.MEDIA_STATE;
import com.vuforia.ObjectTracker;
import com.vuforia.TargetFinder;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * AR video: the player helper's states, a video target played on the target (taps, the hand-off
 * to fullscreen and back), and ArVideoActivity. The video renderer's GL frames are called here as
 * the GL thread would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class ArVideoTest {

	/**
	 * Never fetched: playback comes from the media info registered for this source in setUp.
	 */
	private static final String VIDEO = "http://127.0.0.1:9/v.mp4";
	/**
	 * Video length in milliseconds; idling this long plays the video to its end from any earlier
	 * position.
	 */
	private static final int LENGTH = 60000;

	private ArMainActivity ar;

	@Before
	public void setUp() {
		// Registers the URL with the shadow player as a LENGTH-ms video before any player loads
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new MediaInfo(LENGTH, 0));
	}

	@After
	public void tearDown() {
		AppTestSupport.reset();
		// These statics carry the fullscreen hand-off and would otherwise leak into the next test.
		VideoPlayerHelper.curVideoPlayerHelper = null;
		ArMainActivity.isToFullScreen = false;
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms, running posted callbacks and the shadow player's
		// timed events; idle(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void helperStatesThroughLoadPlayPauseEndAndRestart() {
		VideoPlayerHelper helper = new VideoPlayerHelper();
		helper.init();
		helper.setupSurfaceTexture(1);
		// init and a surface texture come before load; preparing completes on the looper, so the
		// status stays NOT_READY until idle runs.
		helper.load(VIDEO, false, 0);
		assertEquals(MEDIA_STATE.NOT_READY, helper.getStatus());
		idle(0);
		assertEquals(MEDIA_STATE.READY, helper.getStatus());
		assertTrue(helper.isPlayableOnTexture());

		helper.start();
		assertEquals(MEDIA_STATE.PLAYING, helper.getStatus());
		idle(1000);
		helper.pause();
		assertEquals(MEDIA_STATE.PAUSED, helper.getStatus());
		assertFalse(helper.getMediaPlayer().isPlaying());
		helper.start();
		// Resumed at about 1 s, a full LENGTH of idling passes the end, so the status becomes
		// REACHED_END.
		idle(LENGTH);
		assertEquals(MEDIA_STATE.REACHED_END, helper.getStatus());
		helper.pause();
		assertEquals("pause after the end changes nothing", MEDIA_STATE.REACHED_END, helper.getStatus());
		// From REACHED_END, play(false, 0) starts over: the position is back near zero.
		helper.play(false, 0);
		assertEquals(MEDIA_STATE.PLAYING, helper.getStatus());
		assertTrue(helper.getMediaPlayer().getCurrentPosition() < 100);

		// A video that can't be opened: the error state, nothing to play
		String bad = "http://127.0.0.1:9/bad.mp4";
		// The shadow throws this IOException when the source is set, so load ends in ERROR at
		// once, without idling.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("no video"));
		helper.load(bad, true, 0);
		assertEquals(MEDIA_STATE.ERROR, helper.getStatus());
		assertFalse(helper.isPlayableOnTexture());
		helper.deinit();
		assertEquals(MEDIA_STATE.NOT_READY, helper.getStatus());
	}

	/** MainActivity's Scan tab past the licence check, showing a target whose first action is VIDEO. */
	private VideoPlaybackRenderer startVideoTarget() throws Exception {
		AppTestSupport.startMain();
		ar = ArMainActivity.arMainActivity;
		AppTestSupport.waitFor(() -> ar.mVuforia.initTask.getStatus() == AsyncTask.Status.FINISHED);
		ar.mVuforia.initComplete();
		// The renderer is a private field; its surface callbacks get nulls because no GL context
		// exists, and the size is set to 320 by 470.
		VideoPlaybackRenderer renderer = ReflectionHelpers.getField(ar, "videoRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);

		// The metadata has an H5Url page and one Movie job; the page is what ArVideoActivity later
		// opens on completion.
		TargetFinder.present("video-1", "{\"H5Url\":\"http://127.0.0.1:9/page\",\"Jobs\":[{\"Type\":\"Movie\","
				+ "\"Button\":[0,0,10,10],\"Medias\":[\"" + VIDEO + "\"]}]}", 300, 4);
		Vuforia.runFrame();
		// The first frame starts loading and the mode turns to video once the metadata is handled;
		// a second frame and a draw then start playback.
		AppTestSupport.waitFor(() -> ar.getArMode() == ArMainActivity.AR_MODE_VIDEO);
		Vuforia.runFrame();
		renderer.onDrawFrame(null);
		idle(0);
		return renderer;
	}

	private VideoPlayerHelper helper() {
		// The activity keeps its helpers in an array; this target's helper is at index 0.
		return ((VideoPlayerHelper[]) ReflectionHelpers.getField(ar, "mVideoPlayerHelper"))[0];
	}

	/** The target leaves the camera's view: a frame without it, then a GL frame. */
	private static void loseTarget(VideoPlaybackRenderer renderer) {
		((ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType()))
				.getTargetFinder().clearTrackables();
		// With the trackables cleared, the frame sees no target, and the draw that follows is
		// where the renderer reacts to the loss.
		Vuforia.runFrame();
		renderer.onDrawFrame(null);
	}

	/** A single tap on the overlay, at a fraction of the camera view across and down. */
	private void tap(float across, float down) {
		int[] viewport = ar.mVuforia.getViewport();
		// The viewport holds x, y, width and height; for example, with {0, 0, 320, 470}, (0.5,
		// 0.5) maps to (160, 235).
		float x = viewport[0] + across * viewport[2], y = viewport[1] + down * viewport[3];
		View overlay = ar.findViewById(R.id.ar_overlay_container);
		long now = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up comes 50 ms after down at the same point, which makes a tap; idling 500 ms afterwards
		// runs any delayed handling before the status is read.
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(500);
	}

	@Test
	public void tapsInsideTheTargetPauseResumeAndRestartOutsideNothing() throws Exception {
		startVideoTarget();
		VideoPlayerHelper helper = helper();
		assertEquals("plays at once", MEDIA_STATE.PLAYING, helper.getStatus());

		// A point at 0.1 across is outside the target's area, so the tap changes nothing; taps
		// near the middle toggle between pause and play.
		tap(0.1f, 0.5f);
		assertEquals(MEDIA_STATE.PLAYING, helper.getStatus());
		tap(0.5f, 0.5f);
		assertEquals(MEDIA_STATE.PAUSED, helper.getStatus());
		tap(0.6f, 0.4f);
		assertEquals(MEDIA_STATE.PLAYING, helper.getStatus());
		idle(LENGTH);
		assertEquals(MEDIA_STATE.REACHED_END, helper.getStatus());
		// After the end, a tap inside the target restarts playback.
		tap(0.5f, 0.5f);
		assertEquals(MEDIA_STATE.PLAYING, helper.getStatus());
	}

	@Test
	public void targetLostWhilePlayingGoesFullscreenAndFoundAgainComesBack() throws Exception {
		VideoPlaybackRenderer renderer = startVideoTarget();
		VideoPlayerHelper helper = helper();
		loseTarget(renderer);

		// Losing the target while playing starts FullscreenPlayback and publishes the helper
		// through the static curVideoPlayerHelper.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FullscreenPlayback.class.getName(), intent.getComponent().getClassName());
		assertTrue(ArMainActivity.isToFullScreen);
		assertSame(helper, VideoPlayerHelper.curVideoPlayerHelper);
		// A second draw with the target still gone must not start fullscreen again.
		renderer.onDrawFrame(null);
		assertNull("handed over once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		FullscreenPlayback fullscreen = Robolectric.buildActivity(FullscreenPlayback.class, intent).setup().get();
		assertSame(fullscreen, VideoPlayerHelper.fullscreenPlayback);
		// Fullscreen plays on the helper's own MediaPlayer, so the position carries over; once it
		// is set up, the isToFullScreen flag is cleared.
		assertSame(helper.getMediaPlayer(), ReflectionHelpers.getField(fullscreen, "mMediaPlayer"));
		assertFalse(ArMainActivity.isToFullScreen);

		// The target in view again: fullscreen closes, the video plays on
		TargetFinder.present("video-1", "{}", 300, 4);
		// After two frames with the target back, fullscreen is finishing, both statics are null
		// and the helper's video keeps playing.
		Vuforia.runFrame();
		Vuforia.runFrame();
		assertTrue(fullscreen.isFinishing());
		assertNull(VideoPlayerHelper.fullscreenPlayback);
		assertNull(VideoPlayerHelper.curVideoPlayerHelper);
		assertEquals(MEDIA_STATE.PLAYING, helper.getStatus());

		// Lost again, and the video ends in fullscreen: fullscreen closes, the player is the
		// helper's again, and a tap on the target plays it from the start
		loseTarget(renderer);
		fullscreen = Robolectric.buildActivity(FullscreenPlayback.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		// Idling LENGTH plays past the end inside fullscreen; completion closes it and leaves the
		// helper in REACHED_END.
		idle(LENGTH);
		assertTrue(fullscreen.isFinishing());
		assertEquals(MEDIA_STATE.REACHED_END, helper.getStatus());
		assertNull(VideoPlayerHelper.curVideoPlayerHelper);
		TargetFinder.present("video-1", "{}", 300, 4);
		Vuforia.runFrame();
		Vuforia.runFrame();
		// A draw after the target is back lets the renderer track it again before the centre tap
		// restarts the video.
		renderer.onDrawFrame(null);
		tap(0.5f, 0.5f);
		assertEquals(MEDIA_STATE.PLAYING, helper.getStatus());
	}

	@Test
	public void fullscreenControlsOutliveAPlayerThatRefuses() throws Exception {
		VideoPlaybackRenderer renderer = startVideoTarget();
		// The shadow is taken before release so its invalid-state behaviour can still be set.
		ShadowMediaPlayer player = shadowOf(helper().getMediaPlayer());
		loseTarget(renderer);
		FullscreenPlayback fullscreen = Robolectric.buildActivity(FullscreenPlayback.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

		// The controller's play, seek and pause on a player that has been released: each fails
		// alone, and the controller stays usable
		player.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		helper().getMediaPlayer().release();
		MediaPlayerControl control = ReflectionHelpers.getField(fullscreen, "player_interface");
		control.start();
		control.seekTo(1000);
		control.pause();
		// The lock is free afterwards, so each failing call let it go; a held lock would block
		// every later controller call.
		assertFalse(((ReentrantLock) ReflectionHelpers.getField(fullscreen, "mMediaPlayerLock")).isLocked());
	}

	@Test
	public void arVideoActivityPlaysItsUrlThenOpensThePage() throws Exception {
		startVideoTarget();
		// startVideoTarget runs first, so the page from the target's H5Url is what opens when this
		// video completes.
		Intent intent = new Intent(ar, ArVideoActivity.class).putExtra(ArVideoActivity.AR_VIDEO_URL, VIDEO);
		ArVideoActivity activity = Robolectric.buildActivity(ArVideoActivity.class, intent).setup().get();
		ShadowVideoView video = shadowOf(activity.video);
		assertEquals(VIDEO, video.getVideoURIString());

		// Fired by hand to stand for the VideoView becoming prepared.
		video.getOnPreparedListener().onPrepared(null);
		assertTrue(activity.video.isPlaying());
		assertEquals("not moving yet: buffering", View.VISIBLE, activity.loading.getVisibility());
		activity.video.seekTo(1000);
		// Once seekTo moves the position, 300 ms of idling is enough for a posted check to hide
		// the loading view.
		idle(300);
		assertEquals(View.GONE, activity.loading.getVisibility());

		// Completion opens the target's page in WebActivity and finishes the video activity.
		video.getOnCompletionListener().onCompletion(null);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:9/page", page.getStringExtra(WebActivity.WEB_URL));
		assertTrue(activity.isFinishing());
	}
}
