/*
 * Screen that starts a beacon scan when the phone is shaken, looks up pages for the beacons found
 * and shows them. hearShake checks the pause state, the proxy's busy window and Bluetooth LE
 * before calling startRanging. The proxy reports back through scanComplete, which starts
 * ShakePageTask with the beacons. requestFinish takes a JSON response, stores any pages in the
 * history repository and shows a single page inline or opens ShakePageListActivity for several.
 * The paused flag, set in onPause and cleared in onResume, stops results from being shown while
 * the screen is not in front.
 */
package com.peltevan.cyberversal.shake;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevan.cyberversal.R;
import com.peltevan.cyberversal.WebActivity;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.seismic.ShakeDetector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.BeaconConsumer;

public class ShakeActivity extends Activity implements
		BeaconConsumer, ShakeDetector.Listener, CyberBeaconProxy.IBeaconProxyListener {

	private View noResultContainer;
	private View singleResultContainer;
	private View searchingHint;

	private ImageView title_left;
	private ImageView title_right;
	private TextView title_center;

	private CyberBeaconProxy mProxy;
	private ShakeDetector sd;
	/**
	 * Starts true, so shakes and results are ignored until onResume; each show method checks it
	 * before posting UI work.
	 */
	private boolean paused = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		initView();

		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sd = new ShakeDetector(this);
		sd.start(sensorManager);
		// The activity serves as consumer, listener and context; the proxy binds to the beacon
		// service here, and onBeaconServiceConnect below forwards to the proxy.
		mProxy = new CyberBeaconProxy(this, this, this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Runs on every resume, so a change to the Bluetooth state made elsewhere is picked up;
		// the searching hint is also reset to hidden.
		checkShakability();
		toggleSearching(false);
	}

	private void checkShakability() {
		// The two reason views are only ever made visible here and never hidden again; when both
		// checks pass, only the alert container is hidden.
		if (!supportsBle()) {
			findViewById(R.id.shake_unusable_alert).setVisibility(View.VISIBLE);
			findViewById(R.id.shake_unsable_device).setVisibility(
					View.VISIBLE);
		} else if (!isBluetoothOn()) {
			findViewById(R.id.shake_unusable_alert).setVisibility(View.VISIBLE);
			findViewById(R.id.shake_unsable_bluetooth_switch).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.shake_unusable_alert).setVisibility(View.GONE);
		}
	}

	/**
	 * Check if device supports Bluetooth Low Energy.
	 */
	private boolean supportsBle() {
		return getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
	}

	private boolean isBluetoothOn() {
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter, meaning no Bluetooth on the device, counts as off.
		return bluetooth == null ? false : bluetooth.isEnabled();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops shake detection and unbinds the proxy's beacon service bindings.
		sd.stop();
		mProxy.onDestroy();
	}

	private void initView() {

		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(R.string.shake_title);

		title_left = (ImageView) findViewById(R.id.title_left);
		title_left.setVisibility(View.GONE);
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		title_left.setOnClickListener(new ClickListener());

		title_right = (ImageView) findViewById(R.id.title_right);
		title_right.setVisibility(View.VISIBLE);
		title_right.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_nav_history));
		title_right.setOnClickListener(new HistoryClickListener());

		noResultContainer = findViewById(R.id.shake_no_beacon);
		singleResultContainer = findViewById(R.id.shake_single_beacon_container);
		searchingHint = findViewById(R.id.shake_searching_hint);

	}

	@Override
	public void hearShake() {
		// Ignored while paused, while the proxy reports a scan in progress or within its 3000 ms
		// window, or without Bluetooth LE switched on; otherwise it clears shown results, shows
		// the hint and starts one scan.
		if (!paused && !mProxy.isRangingBeacons() && isBluetoothOn()
				&& supportsBle()) {
			showNothing();
			toggleSearching(true);
			mProxy.startRanging();
		}
	}

	@Override
	public void onBeaconServiceConnect() {
		mProxy.onBeaconServiceConnect();
	}

	@Override
	public void scanComplete(Collection<CyberBeaconProxy.CyberBeacon> beacons) {
		// The hint is hidden first; an empty list shows the no-result view, and any other list
		// goes to a page lookup.
		toggleSearching(false);
		if (!beacons.isEmpty()) {
			httpRequest(beacons);
		} else {
			showNothingFound();
		}

	}

	/**
	 * Posted to the UI thread; INVISIBLE keeps the hint's layout space when hidden.
	 */
	private void toggleSearching(final boolean show) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					searchingHint.setVisibility(View.VISIBLE);
				} else {
					searchingHint.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Does nothing while paused. Otherwise it hides the no-result view, fills in the icon, title
	 * and subtitle, and makes a tap on the container open the page URL in WebActivity.
	 */
	public void showSingleResult(final ShakePageBean page) {
		if (!paused) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					noResultContainer.setVisibility(View.INVISIBLE);

					ImageView iconImage = (ImageView) singleResultContainer
							.findViewById(R.id.shake_single_beacon_image);
					ImageLoader.getInstance().displayImage(
							page.getIconUrl(), iconImage);
					TextView title = (TextView) singleResultContainer
							.findViewById(R.id.shake_single_beacon_title);
					title.setText(page.getTitle());
					TextView subtitle = (TextView) singleResultContainer
							.findViewById(R.id.shake_single_beacon_subtitle);
					subtitle.setText(page.getSubtitle());
					singleResultContainer.setOnClickListener(new MoreInfo(
							page.getPageUrl()));

					singleResultContainer.setVisibility(View.VISIBLE);
					singleResultContainer.invalidate();
				}
			});
		}

	}

	public void showNothingFound() {
		if (!paused) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					singleResultContainer.setVisibility(View.INVISIBLE);
					noResultContainer.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void showNothing() {
		if (!paused) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					singleResultContainer.setVisibility(View.INVISIBLE);
					noResultContainer.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	private void httpRequest(Collection<CyberBeaconProxy.CyberBeacon> beacons) {
		ShakePageTask task = new ShakePageTask(ShakeActivity.this, beacons);
		task.execute();
	}

	/**
	 * A null response, JSON that fails to parse, a document without "data", or an empty list all
	 * end in the no-result view. Example: {"data":[p1]} shows p1 inline, while {"data":[p1,p2]}
	 * opens the list screen with both. While paused nothing happens, so a result arriving in the
	 * background is neither shown nor stored.
	 */
	public void requestFinish(final String response) {
		if (!paused) {
			List<ShakePageBean> all = null;
			if (response != null) {
				try {
					Gson gson = new Gson();
					ResponseData data = gson.fromJson(response,
							ResponseData.class);
					if (data != null) {
						all = data.pages;
					}

				} catch (Exception e) {
					// Unparsable response is treated as no result.
				}
			}

			ShakePageRepository repo = ShakePageRepository
					.getInstance(ShakeActivity.this);
			// Every response with a page list is passed to the history repository before
			// display; a null list stores nothing.
			if (all != null) repo.addAll(all);

			if (all != null && !all.isEmpty()) {
				if (all.size() == 1) {
					showSingleResult(all.get(0));
				} else {
					Intent intent = new Intent(ShakeActivity.this,
							ShakePageListActivity.class);
					Bundle args = new Bundle();
					// Copied into an ArrayList so that the extra has a Serializable type;
					// ShakePageListActivity casts it back to ArrayList.
					ArrayList<ShakePageBean> pages = new ArrayList<ShakePageBean>(
							all);
					args.putSerializable(ShakePageListActivity.SHAKE_PAGES,
							pages);
					intent.putExtras(args);
					startActivity(intent);
				}
			} else {
				showNothingFound();
			}
		}
	}

	/**
	 * Gson target for the response; the page array is read from the "data" key.
	 */
	private static class ResponseData {
		@SerializedName("data")
		public List<ShakePageBean> pages;
	}

	private class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			ShakeActivity.this.onBackPressed();
		}
	}

	private class HistoryClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(ShakeActivity.this,
					ShakeHistoryActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Holds the page URL for the single-result tap and passes it to WebActivity under WEB_URL.
	 */
	private class MoreInfo implements View.OnClickListener {

		private String url;

		public MoreInfo(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShakeActivity.this, WebActivity.class);
			intent.putExtra(WebActivity.WEB_URL, url);
			startActivity(intent);
		}
	}

}
