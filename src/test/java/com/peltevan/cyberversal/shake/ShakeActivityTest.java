/*
 * Drives ShakeActivity inside MainActivity's tab host under Robolectric. A simulated accelerometer
 * shake starts a beacon scan, beacon lists are pushed to the BeaconManager's ranging notifiers,
 * and the activity asks the page server for those beacons' pages. Each test points
 * Config.pageServerUrl at a fresh PageServer on a free local port and clears the
 * ShakePageRepository singleton, so stored history doesn't carry over between tests; tearDown
 * stops the server and restores the URL. The tests cover the inline single page, the list for
 * several beacons, an empty answer, the Bluetooth and LE alerts, cleanup on leaving, and the
 * history screen.
 */
package com.peltevan.cyberversal.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevan.ar.AppTestSupport;
import com.peltevan.ar.MainActivity;
import com.peltevan.cyberversal.Config;
import com.peltevan.cyberversal.R;
import com.peltevan.cyberversal.WebActivity;
import com.peltevan.stubserver.PageServer;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {

	/**
	 * Kept so tearDown can restore the static URL that every test overwrites.
	 */
	private final String serverUrl = Config.pageServerUrl;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
	private HttpServer server;
	private ShakeActivity shake;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		// Clears the repository singleton by reflection, so the next getInstance call can't hand
		// back the instance an earlier test filled, and storedIds starts empty.
		ReflectionHelpers.setStaticField(ShakePageRepository.class, "instance", null);
		// Port 0 picks a free port, so test runs don't clash over a fixed one.
		server = PageServer.start(0);
		Config.pageServerUrl = AppTestSupport.url(server);
		// Robolectric's sensor manager has no accelerometer until one is added; until then
		// getDefaultSensor(TYPE_ACCELEROMETER), which shakeDevice uses, returns null.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@After
	public void tearDown() {
		server.stop(0);
		Config.pageServerUrl = serverUrl;
		AppTestSupport.reset();
	}

	/** ShakeActivity as MainActivity's Shake tab runs it. */
	private void openShakeTab(boolean le, boolean bluetoothOn) {
		// Both values are set before MainActivity starts, so the Shake tab sees them when it is
		// created.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, le);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		main = AppTestSupport.startMain();
		// Clicking the first tab's button switches MainActivity to ShakeActivity; idling the main
		// looper lets the switch finish before getCurrentActivity is read.
		main.get().getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_layout_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shake = (ShakeActivity) main.get().getCurrentActivity();
	}

	private void shakeDevice() {
		// Two readings a quarter second apart (timestamps are nanoseconds, so 250000000 is 0.25
		// s), each 14 m/s² on x, well above gravity's 9.81; the tests expect the detector to take
		// this pair as one shake.
		for (long t : new long[] { 0, 250000000L }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { 14, 0, 0 }).setTimestamp(t).build());
		}
	}

	/** Shakes, then the scan finds the beacons (minors of major 10001) as the library reports them. */
	private void shakeAndFind(String... minors) {
		openShakeTab(true, true);
		shakeDevice();
		// The searching hint shows the shake was detected and the scan started before any beacon
		// is reported.
		assertEquals(View.VISIBLE, view(R.id.shake_searching_hint));
		List<Beacon> beacons = new ArrayList<>();
		for (String minor : minors) {
			// Every beacon has the same UUID and major 10001 and differs only in minor; PageServer
			// matches all three against the bindings in its pages.json.
			beacons.add(new Beacon.Builder().setId1("fda50693-a4e2-4fb1-afcf-c6eb07647825")
					.setId2("10001").setId3(minor).build());
		}
		// Calls every registered ranging notifier directly with the built list, as the library
		// would after a scan; the region's null identifiers match any beacon. With no minors
		// given, the list is empty.
		for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
			notifier.didRangeBeaconsInRegion(beacons, new Region("PelteVan", null, null, null));
		}
	}

	private int view(int id) {
		return shake.findViewById(id).getVisibility();
	}

	private List<Integer> storedIds() {
		List<Integer> ids = new ArrayList<>();
		for (ShakePageBean page : ShakePageRepository.getInstance(app).getAll()) {
			ids.add(page.getPageId());
		}
		return ids;
	}

	/** The URL of the WebActivity the last start opened. */
	private String openedUrl() {
		// getNextStartedActivity also removes the intent from Robolectric's queue, so each call
		// sees the next start.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra(WebActivity.WEB_URL);
	}

	@Test
	public void oneBeaconShowsItsPageInlineAndStoresIt() throws Exception {
		shakeAndFind("1");
		// The page comes back from the server asynchronously, so the test waits for the view
		// instead of checking it at once.
		AppTestSupport.waitFor(() -> view(R.id.shake_single_beacon_container) == View.VISIBLE);
		assertEquals(View.INVISIBLE, view(R.id.shake_searching_hint));
		// The title and the URL below come from the page PageServer's bindings give minor 1.
		assertEquals("Museum entrance", ((TextView) shake.findViewById(R.id.shake_single_beacon_title)).getText());
		assertEquals(Collections.singletonList(1), storedIds());
		shake.findViewById(R.id.shake_single_beacon_container).performClick();
		// The binding's page URL starts with "/", so PageServer prefixed it with its own address,
		// which matches Config.pageServerUrl.
		assertEquals(Config.pageServerUrl + "/web/museum-entrance.html", openedUrl());
	}

	@Test
	public void twoBeaconsOpenTheListOfTheirThreePages() throws Exception {
		shakeAndFind("1", "2");
		// With more than one beacon, the test expects ShakePageListActivity to be started instead
		// of an inline page, and waits for that start.
		AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ShakePageListActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric doesn't launch started activities by itself, so the list activity is built
		// from the captured intent.
		ShakePageListActivity list = Robolectric.buildActivity(ShakePageListActivity.class, intent).setup().get();
		ListView pages = (ListView) list.findViewById(R.id.shake_page_list);
		// Three pages from two beacons means at least one binding holds more than one page; index
		// 2 is the third page.
		assertEquals(3, pages.getAdapter().getCount());
		View item = pages.getAdapter().getView(2, null, pages);
		assertEquals("Audio guide", ((TextView) item.findViewById(R.id.shake_page_item_title)).getText());
		shadowOf(pages).performItemClick(2);
		assertEquals(Config.pageServerUrl + "/web/audio-guide.html", openedUrl());
	}

	@Test
	public void noBeaconsShowNothingFound() {
		// No minors, so the notifiers get an empty list.
		shakeAndFind();
		assertEquals(View.VISIBLE, view(R.id.shake_no_beacon));
		assertEquals(View.INVISIBLE, view(R.id.shake_single_beacon_container));
	}

	@Test
	public void leavingAfterAShakeStopsShakeDetectionAndTheBeaconBinding() {
		shakeAndFind();
		// Read by reflection from the library's private consumers map; the activity is a key while
		// it is bound.
		Map<?, ?> consumers = ReflectionHelpers.getField(BeaconManager.getInstanceForApplication(app), "consumers");
		assertTrue(consumers.containsKey(shake));
		// Pausing, stopping and destroying MainActivity takes its embedded ShakeActivity through
		// the same steps; the test expects that to unregister the sensor listener and unbind from
		// the beacon service.
		main.pause().stop().destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		assertFalse(consumers.containsKey(shake));
	}

	@Test
	public void answerWithoutDataShowsNothingFoundAndStoresNothing() throws Exception {
		// A second server whose /pages answer has a "pages" key and no "data" key, so the activity
		// finds no page data.
		HttpServer other = AppTestSupport.serve(Collections.singletonMap("/pages", "{\"pages\":[]}".getBytes()));
		Config.pageServerUrl = AppTestSupport.url(other);
		try {
			shakeAndFind("1");
			AppTestSupport.waitFor(() -> view(R.id.shake_no_beacon) == View.VISIBLE);
			assertTrue(storedIds().isEmpty());
		} finally {
			// Stopped in finally, so a failing assertion doesn't leave its port bound; tearDown
			// only stops the main server.
			other.stop(0);
		}
	}

	@Test
	public void bluetoothOffOrNoLeShowsTheAlertAndDoesNotScan() {
		// Each row holds the LE feature (1 = present), Bluetooth enabled (1 = on) and the alert
		// view expected: Bluetooth off with LE present shows the switch view, and no LE with
		// Bluetooth on shows the device view.
		int[][] cases = { { 1, 0, R.id.shake_unsable_bluetooth_switch }, { 0, 1, R.id.shake_unsable_device } };
		for (int[] c : cases) {
			// Starts a new MainActivity for each case, with that case's settings.
			openShakeTab(c[0] == 1, c[1] == 1);
			assertEquals(View.VISIBLE, view(R.id.shake_unusable_alert));
			assertEquals(View.VISIBLE, view(c[2]));
			// Shaking must not start a search: the hint stays hidden and no region is ranged.
			shakeDevice();
			assertEquals(View.INVISIBLE, view(R.id.shake_searching_hint));
			assertTrue(BeaconManager.getInstanceForApplication(app).getRangedRegions().isEmpty());
		}
	}

	private static String answer(int... ids) {
		StringBuilder data = new StringBuilder();
		for (int id : ids) {
			// A comma goes before every entry but the first, which is recognised by the builder
			// still being empty.
			data.append(data.length() == 0 ? "" : ",").append("{\"page_id\":").append(id)
					.append(",\"page_url\":\"http://127.0.0.1/p").append(id).append("\"}");
		}
		return "{\"data\":[" + data + "]}";
	}

	@Test
	public void historyListsNewestFirstOnceEachAndDeletesAfterConfirm() {
		openShakeTab(true, true);
		// Answers are fed straight to requestFinish, with no shake or network; page 1 comes twice,
		// so the history must keep it once.
		shake.requestFinish(answer(1));
		shake.requestFinish(answer(2, 3));
		shake.requestFinish(answer(1, 4));
		// Clears the starts queued so far, so the next one read is the start the title button
		// triggers.
		shadowOf(app).clearNextStartedActivities();
		shake.findViewById(R.id.title_right).performClick();
		ShakeHistoryActivity history = Robolectric
				.buildActivity(ShakeHistoryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = (ListView) history.findViewById(R.id.shake_page_list);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((ShakePageBean) list.getAdapter().getItem(i)).getPageId());
		}
		// Expected order: the newest answer (1, 4) adds only 4 on top, because 1 is already stored
		// and keeps its old place; answer (2, 3) follows in its own order; and answer (1) comes
		// last.
		assertEquals(Arrays.asList(4, 2, 3, 1), ids);
		// Item 1 is page 2, whose URL came from answer(2, 3).
		shadowOf(list).performItemClick(1);
		assertEquals("http://127.0.0.1/p2", openedUrl());

		// Cancel first, then confirm: cancelling must keep the list and its four pages, and
		// confirming hides the list, shows the empty view and empties the repository.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			history.findViewById(R.id.title_right).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(button).performClick();
			// Idles the looper so that work posted by the button has run before the views are
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			boolean kept = button == DialogInterface.BUTTON_NEGATIVE;
			assertEquals(kept ? View.VISIBLE : View.GONE, list.getVisibility());
			assertEquals(kept ? View.GONE : View.VISIBLE,
					history.findViewById(R.id.shake_history_empty_container).getVisibility());
			assertEquals(kept ? 4 : 0, storedIds().size());
		}
	}
}
