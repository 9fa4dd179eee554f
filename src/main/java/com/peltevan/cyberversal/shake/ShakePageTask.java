/*
 * Runs one page lookup for a beacon scan: doInBackground encodes the beacons and performs the
 * request, and onPostExecute passes the body on.
 */
package com.peltevan.cyberversal.shake;

import android.os.AsyncTask;

import com.peltevan.cyberversal.Config;
import com.peltevan.cyberversal.network.NetworkUtility;
import com.google.gson.Gson;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * Asks the page server for the pages bound to the beacons of one scan, off the UI thread, and
 * hands the answer's body (null on any failure) to ShakeActivity.requestFinish on the UI thread.
 */
public class ShakePageTask extends AsyncTask<Void, Void, String> {

	private ShakeActivity mActivity;
	private Collection<CyberBeaconProxy.CyberBeacon> mBeacons;

	public ShakePageTask(ShakeActivity activity,
			Collection<CyberBeaconProxy.CyberBeacon> beacons) {
		mActivity = activity;
		mBeacons = beacons;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// The beacons go as a JSON array of {"uuid", "major", "minor"} in the "beacons" query
			// parameter of a GET, for example /pages?beacons=[{"uuid":"fda5...","major":"10001",
			// "minor":"1"}].
			String beacons = new Gson().toJson(mBeacons);
			URL url = new URL(Config.pageServerUrl + "/pages?beacons="
					+ URLEncoder.encode(beacons, "UTF-8"));
			return NetworkUtility.request(url);
		} catch (Exception e) {
			// Any failure, from encoding to the request, becomes null, which requestFinish
			// receives as the failed case.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String response) {
		// Runs on the UI thread, so the activity can update its views directly.
		mActivity.requestFinish(response);
	}
}
