/*
 * Drives MainActivity's Scan tab under Robolectric with a stubbed Vuforia. After the init task
 * ends, the tab stays in its loading state until initComplete is called; only then do scanning,
 * the torch toggle and help work. The second test serves a target's main image and a scan-record
 * endpoint from a local HttpServer and presents the target through TargetFinder. It follows the
 * overlay from loading to the shown image, its action buttons, dispose, loss and recognition
 * again. Config.scanCounterUrl and ArMainActivity.arMainActivity are static, so tearDown restores
 * the URL, stops the server and resets the support state.
 */
package com.peltevan.cyberversal.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltevan.ar.AppTestSupport;
import com.peltevan.ar.MainActivity;
import com.peltevan.cyberversal.Config;
import com.peltevan.cyberversal.R;
import com.peltevan.cyberversal.ar.gallery.SimpleImageActivity;
import com.peltevan.cyberversal.ar.model.ArActionBase;
import com.peltevan.cyberversal.ar.model.ArActionBase.ArActionType;
import com.sun.net.httpserver.HttpServer;
import com.vuforia.ObjectTracker;
import com.vuforia.TargetFinder;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Scan tab: Vuforia's licence check, then (behind it) scanning, a recognised target, its
 * overlay modes and actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ArScanTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ArMainActivity ar;
	private HttpServer server;
	/**
	 * Captured when the test instance is built, before any test changes it, so tearDown can put
	 * Config's static URL back for later tests.
	 */
	private final String counterUrl = Config.scanCounterUrl;

	@After
	public void tearDown() {
		// Restored first, because the image test points this static URL at its local server.
		Config.scanCounterUrl = counterUrl;
		// Only the image test starts a server; in the licence test this field stays null.
		if (server != null) {
			server.stop(0);
		}
		AppTestSupport.reset();
	}

	/** MainActivity with its Scan tab, once the Vuforia init task has ended. */
	private void start() throws Exception {
		controller = AppTestSupport.startMain();
		main = controller.get();
		// The Scan tab's activity is read from its static field, so it must come after startMain
		// has built MainActivity.
		ar = ArMainActivity.arMainActivity;
		// When the task has ended, the tab is still loading and AR has not started (the first test
		// checks this), so tests that need scanning call passLicenceCheck next.
		AppTestSupport.waitFor(() -> ar.mVuforia.initTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Behind the licence check: what the init task does after a successful init. */
	private void passLicenceCheck() {
		// Called directly to stand for a successful init; idling the main looper then runs the UI
		// work it posts, so the overlay can be checked right after.
		ar.mVuforia.initComplete();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private View view(int id) {
		return ar.findViewById(id);
	}

	private boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	private int tabButtonsVisibility() {
		// Tab index 1 is the Scan tab; its button is hidden while a target's image shows and is
		// visible again while scanning.
		return main.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_layout_button).getVisibility();
	}

	private static TargetFinder finder() {
		// The object tracker's TargetFinder; the tests read isRequesting from it to see whether
		// recognition is running.
		return ((ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType())).getTargetFinder();
	}

	private static int flashIcon(View flash) {
		// The resource id the drawable was created from, read through its shadow, so the torch
		// icon can be compared by id.
		return shadowOf(((ImageView) flash).getDrawable()).getCreatedFromResId();
	}

	private Intent nextStarted() {
		// Pops the next started-activity intent recorded on the application, so successive calls
		// see successive starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void licenceRefusedThenScanModeWithHelpAndFlash() throws Exception {
		start();
		assertTrue(ar.isLoading());
		assertTrue(shown(R.id.ar_overlay_loading));
		assertEquals(0, ((ViewGroup) view(R.id.ar_gl_container)).getChildCount());
		assertFalse(ar.mVuforia.isArStarted());
		// The icon is compared with itself before and after a tap, since nothing may change before
		// AR has started.
		int flashBefore = flashIcon(view(R.id.ar_overlay_flash_toggle));
		view(R.id.ar_overlay_flash_toggle).performClick();
		assertEquals("no camera, no torch", flashBefore, flashIcon(view(R.id.ar_overlay_flash_toggle)));

		passLicenceCheck();
		assertFalse(ar.isLoading());
		assertTrue(shown(R.id.ar_overlay_scan_hint));
		assertTrue(shown(R.id.ar_overlay_help));
		assertTrue(shown(R.id.ar_overlay_flash_toggle));
		assertFalse(shown(R.id.ar_overlay_loading));
		// Once AR starts, the GL container holds two child views where it held none.
		assertEquals(2, ((ViewGroup) view(R.id.ar_gl_container)).getChildCount());
		assertTrue(finder().isRequesting());

		view(R.id.ar_overlay_flash_toggle).performClick();
		assertEquals(R.drawable.ic_nav_flashbulb_off, flashIcon(view(R.id.ar_overlay_flash_toggle)));
		view(R.id.ar_overlay_flash_toggle).performClick();
		assertEquals(R.drawable.ic_nav_flashbulb_on, flashIcon(view(R.id.ar_overlay_flash_toggle)));

		view(R.id.ar_overlay_help).performClick();
		assertEquals(ArExplanationActivity.class.getName(), nextStarted().getComponent().getClassName());

		// While the explanation shows, the camera is stopped; back on the Scan tab it scans again
		controller.pause();
		// A target presented while the activity is paused must not start loading on the next
		// frame, since the camera is stopped.
		TargetFinder.present("target-1", "{}", 300, 4);
		Vuforia.runFrame();
		assertFalse(ar.isLoading());
		controller.resume();
		// After resume, the next frame sees the still-presented target and loading begins.
		Vuforia.runFrame();
		assertTrue(ar.isLoading());
	}

	@Test
	public void recognisedTargetShowsArImageActionsAndReturnsToScanning() throws Exception {
		// Counts requests for the main image, so later steps can tell a fresh download (count
		// rises) from reuse of what is loaded (count unchanged).
		final AtomicInteger imageRequests = new AtomicInteger();
		final byte[] png = AppTestSupport.png(600, 400);
		// Only /ar.png is served and counted; every other path gets null from this map.
		server = AppTestSupport.serve(new HashMap<String, byte[]>() {
			@Override
			public byte[] get(Object path) {
				if ("/ar.png".equals(path)) {
					imageRequests.incrementAndGet();
					return png;
				}
				return null;
			}
		});
		String base = AppTestSupport.url(server);
		// Main image plus three jobs: a Photo job with two media, a Movie job with one, and a
		// Movie job with a three-number Button and no Medias. Only two action buttons are found
		// later, so the third job yields none.
		String metadata = "{\"MainImage\":\"" + base + "/ar.png\",\"Jobs\":["
				+ "{\"Type\":\"Photo\",\"Button\":[10,10,100,50],\"Medias\":[\"" + base + "/1.png\",\"" + base + "/2.png\"]},"
				+ "{\"Type\":\"Movie\",\"Button\":[10,100,100,50],\"Medias\":[\"" + base + "/v.mp4\"]},"
				+ "{\"Type\":\"Movie\",\"Button\":[10,100,100]}]}";
		final List<String> scanRecords = Collections.synchronizedList(new ArrayList<String>());
		// Records each scan report as method plus body, so the test can check that exactly one
		// POST with the app and target ids arrived.
		server.createContext("/ar/v1/VuforiaScanRecord", exchange -> {
			scanRecords.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		// Set before start, so the report sent on recognition reaches the context above.
		Config.scanCounterUrl = base;
		start();
		passLicenceCheck();

		// A named target: its scan is reported to the counter server
		TargetFinder.present("target-1", "{\"TargetName\":\"poster-7\"," + metadata.substring(1), 300, 4);
		Vuforia.runFrame();
		assertTrue(ar.isLoading());
		// While the image downloads, the overlay shows loading and recognition is stopped.
		assertFalse(finder().isRequesting());
		// The dispose control appearing marks the end of the download; by then the image has been
		// fetched once and the scan reported once.
		AppTestSupport.waitFor(() -> shown(R.id.ar_overlay_dispose_ar));
		assertFalse(ar.isLoading());
		assertEquals(1, imageRequests.get());
		assertEquals(Arrays.asList("POST AppId=com.peltevan.ar&TargetId=poster-7"), scanRecords);
		assertNotNull(((ImageView) view(R.id.ar_overlay_main_image)).getDrawable());
		ArrayList<View> buttons = new ArrayList<View>();
		ViewGroup container = (ViewGroup) view(R.id.ar_main_image_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			// Only children tagged with ar_action_tag are action buttons; the tag holds the
			// ArActionBase each one was built from.
			if (container.getChildAt(i).getTag(R.id.ar_action_tag) != null) {
				buttons.add(container.getChildAt(i));
			}
		}
		assertEquals(2, buttons.size());
		View gallery = buttons.get(0), video = buttons.get(1);
		assertEquals(ArActionType.PhotoGallery, ((ArActionBase) gallery.getTag(R.id.ar_action_tag)).getType());
		assertEquals(ArActionType.Video, ((ArActionBase) video.getTag(R.id.ar_action_tag)).getType());
		// Action buttons stay gone until the main image is shown.
		assertEquals(View.GONE, gallery.getVisibility());

		// A tap on the AR view shows the main image with its buttons, the tabs hidden
		view(R.id.ar_overlay_container).performClick();
		// Idled so the UI changes posted by the click are applied before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(R.id.ar_overlay_main_image));
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(View.INVISIBLE, tabButtonsVisibility());

		gallery.performClick();
		Intent intent = nextStarted();
		assertEquals(SimpleImageActivity.class.getName(), intent.getComponent().getClassName());
		// The gallery receives both Photo media URLs, in job order, as a serializable list.
		assertEquals(Arrays.asList(base + "/1.png", base + "/2.png"),
				intent.getSerializableExtra(SimpleImageActivity.AR_IMAGE_URLS));
		video.performClick();
		intent = nextStarted();
		assertEquals(ArVideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(base + "/v.mp4", intent.getStringExtra(ArVideoActivity.AR_VIDEO_URL));

		// Dispose: back to scanning, tabs shown, recognition restarted
		view(R.id.ar_overlay_dispose_ar).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(R.id.ar_overlay_scan_hint));
		assertEquals(View.VISIBLE, tabButtonsVisibility());
		assertTrue(finder().isRequesting());

		// Found again after dispose, without a name: a new download, no report; then lost: Main mode
		TargetFinder.present("target-1", metadata, 300, 4);
		Vuforia.runFrame();
		AppTestSupport.waitFor(() -> shown(R.id.ar_overlay_dispose_ar));
		assertEquals(2, imageRequests.get());
		assertEquals(1, scanRecords.size());
		// Called directly for a lost target: with the image loaded, the overlay falls back to the
		// main image, not to scanning.
		ar.mVuforia.onTargetLost();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(R.id.ar_overlay_main_image));
		assertEquals(View.INVISIBLE, tabButtonsVisibility());

		// The same target again resumes what is loaded: no Loading, no download
		TargetFinder.present("target-1", metadata, 300, 4);
		Vuforia.runFrame();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(ar.isLoading());
		assertTrue(shown(R.id.ar_overlay_main_image));
		// The sleep gives any stray download time to reach the server before the count is checked
		// again.
		Thread.sleep(200);
		assertEquals(2, imageRequests.get());

		// Tapping Scan while on it returns AR to scanning
		main.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_layout_button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(R.id.ar_overlay_scan_hint));
		assertEquals(View.VISIBLE, tabButtonsVisibility());
		assertTrue(finder().isRequesting());
	}
}
