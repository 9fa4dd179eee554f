/*
 * Runs one-shot beacon ranging scans through an AltBeacon BeaconManager for a single region keyed
 * by a fixed UUID, and hands the decoded beacons to a listener. The constructor configures and
 * binds the manager. onBeaconServiceConnect installs the range notifier, so it must run before
 * results can arrive. startRanging starts a scan, and the notifier stops ranging on its first
 * callback and reports the collected list through scanComplete. The rangingBeacons flag and
 * timeMillis are shared by startRanging, isRangingBeacons and that callback to keep scans from
 * overlapping.
 */
package com.peltevan.cyberversal.shake;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class CyberBeaconProxy implements BeaconConsumer {

	/**
	 * Gson-mapped form of one beacon, with major and minor held as decimal strings; major 1 is
	 * stored as "1".
	 */
	public class CyberBeacon {
		@SerializedName("uuid")
		private String uuid;

		@SerializedName("major")
		private String major;

		@SerializedName("minor")
		private String minor;

		public CyberBeacon(UUID uuid, int major, int minor) {
			this.uuid = uuid.toString();
			this.major = String.valueOf(major);
			this.minor = String.valueOf(minor);
		}

		/**
		 * Parses the stored string back, so it yields a UUID equal to the one given to the
		 * constructor.
		 */
		public UUID getUuid() {
			return UUID.fromString(uuid);
		}
	}

	private boolean rangingBeacons = false;
	/**
	 * Start time of the current scan in milliseconds. It is 0 until markRanging runs, and
	 * unmarkRanging sets it back to 0.
	 */
	long timeMillis;

	public interface IBeaconProxyListener {
		public void scanComplete(Collection<CyberBeacon> beacons);
	}

	private IBeaconProxyListener mListener;
	private Region mCyberRegion;
	private BeaconManager mBeaconManager;
	private BeaconConsumer mConsumer;
	private Context mContext;
	/**
	 * Foreground scan period in milliseconds; isRangingBeacons treats twice this value, 3000 ms,
	 * as the longest a scan is assumed to take.
	 */
	private static long SCAN_PERIOD = 1500;

	public CyberBeaconProxy(BeaconConsumer oConsumer,
			IBeaconProxyListener oListener, Context oContext) {
		mListener = oListener;
		mContext = oContext;
		
		UUID cyberUuid = UUID.fromString("fda50693-a4e2-4fb1-afcf-c6eb07647825");
		Identifier cyberIdentifier = Identifier.fromUuid(cyberUuid);
		// Only the first identifier is set, so with null major and minor the region matches any
		// beacon carrying the fixed UUID.
		mCyberRegion = new Region("PelteVan", cyberIdentifier,
				null, null);
		
		BeaconManager.setsManifestCheckingDisabled(true);
		mBeaconManager = BeaconManager.getInstanceForApplication(oContext);
		BeaconManager.setDebug(true);
		mBeaconManager.setForegroundScanPeriod(SCAN_PERIOD);
		mConsumer = oConsumer;
		// The layout declares a matcher and three identifiers, which the range callback reads back
		// as UUID, major and minor.
		mBeaconManager
				.getBeaconParsers()
				.add(new BeaconParser()
						.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
		// Binding this proxy leads to onBeaconServiceConnect once the service connects; the
		// bindService and unbindService overrides below route the binding through the application
		// context.
		mBeaconManager.bind(this);
	}

	public void onDestroy() {
		mBeaconManager.unbind(this);
		mBeaconManager.unbind(mConsumer);
	}

	@Override
	public void onBeaconServiceConnect() {
		mBeaconManager.setRangeNotifier(new RangeNotifier() {

			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> beacons,
					Region region) {
				try {
					// Ranging stops on the first callback, which makes each startRanging a single
					// scan; a RemoteException here is only logged, and the results are still
					// delivered.
					mBeaconManager.stopRangingBeaconsInRegion(mCyberRegion);
					Log.i("BeaconManager", "stopRangingBeaconsInRegion called!");
				} catch (RemoteException e) {
					Log.i("BeaconManager", "stopRangingBeaconsInRegion RemoteException!");
				}
				
				List<CyberBeacon> result = new ArrayList<CyberBeacon>();
				if (beacons.size() > 0) {
					Log.i("BeaconManager", "first beacon:" + beacons.iterator().next().getId1());
					for (Beacon beacon : beacons) {
						// A beacon whose identifiers fail to convert is logged and skipped, so the
						// result can be shorter than beacons.
						try {
							UUID uuid = beacon.getId1().toUuid();
							int major = beacon.getId2().toInt();
							int minor = beacon.getId3().toInt();
							result.add(new CyberBeacon(uuid, major, minor));
						} catch (Exception e) {
							Log.e("BeaconManager", "parse beacon exception");
						}

					}

				}
				// The flag is cleared before the listener runs, but timeMillis is left as set, so
				// isRangingBeacons keeps reporting true until 3000 ms after markRanging.
				rangingBeacons = false;
				if (mListener != null) {
					mListener.scanComplete(result);
				}
			}

		});

	}

	/**
	 * Does nothing while isRangingBeacons is true. Otherwise it binds the supplied consumer, marks
	 * the scan and starts ranging; a RemoteException undoes the mark so that a later call can
	 * retry at once.
	 */
	public void startRanging() {
		try {
			if (!isRangingBeacons()) {
				mBeaconManager.bind(mConsumer);
				markRanging();
				mBeaconManager.startRangingBeaconsInRegion(mCyberRegion);
				Log.i("BeaconManager", "startRangingBeaconsInRegion");
			}

		} catch (RemoteException e) {
			Log.i("BeaconManager", "startRangingBeaconsInRegion RemoteException");
			unmarkRanging();
		}
	}

	/**
	 * True while the flag is set or while at most 2 * SCAN_PERIOD has passed since markRanging.
	 * Example: marked at t=10000 and the flag cleared at 11500; at 12000 the duration 2000 is not
	 * over 3000, so it is true; at 13001 it is false. With timeMillis at 0 the duration is the
	 * whole clock value, so only the flag counts.
	 */
	public boolean isRangingBeacons() {
		long duration = System.currentTimeMillis() - timeMillis;
		boolean hanged = duration > SCAN_PERIOD * 2;
		return rangingBeacons || !hanged;
	}

	private void markRanging() {
		rangingBeacons = true;
		timeMillis = System.currentTimeMillis();
	}

	private void unmarkRanging() {
		rangingBeacons = false;
		timeMillis = 0;
	}

	/**
	 * The BeaconConsumer binding calls go to the application context rather than to the context
	 * passed in.
	 */
	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int mode) {
		return mContext.getApplicationContext().bindService(service, conn, mode);
	}

	@Override
	public Context getApplicationContext() {
		return mContext.getApplicationContext();
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		mContext.getApplicationContext().unbindService(conn);
	}

}
