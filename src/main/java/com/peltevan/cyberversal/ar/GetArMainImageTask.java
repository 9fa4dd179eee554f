/*
 * Runs on a background thread: it parses a JSON metadata string with the shared Gson into an
 * ArTargetMetadataBean and posts a scan record when the bean has a target id. If the bean has an
 * image URL, it downloads and decodes the image into a Bitmap and stores it on the bean with the
 * target size. On the UI thread, onPostExecute hands the bean to the activity's onMetadataPrepared
 * whenever parsing produced one, including when the download failed. Exceptions in the background
 * are swallowed.
 */
package com.peltevan.cyberversal.ar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.peltevan.cyberversal.Config;
import com.peltevan.cyberversal.CyberUtility;
import com.peltevan.cyberversal.ar.model.ArTargetMetadataBean;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetArMainImageTask extends AsyncTask<Void, Void, Void> {

    private ArMainActivity mActivity;
    private ArTargetMetadataBean arData;
    private String vuforiaMetadata;
    private float targetSize;

    /**
     * targetSize is only copied onto the bean after a successful image download.
     */
    public GetArMainImageTask(ArMainActivity activity, String vuforiaMetadata, float targetSize) {
        this.vuforiaMetadata = vuforiaMetadata;
        this.targetSize = targetSize;
        this.mActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... targets) {
        try {
            Gson gson = CyberUtility.getGson();
            // If parsing throws or yields null, the next dereference throws, the exception is
            // swallowed, and no callback happens unless a bean was already assigned.
            arData = gson.fromJson(vuforiaMetadata, ArTargetMetadataBean.class);

            // update AR scan record
            String targetId = arData.getTargetId();
            if(targetId != null && !targetId.isEmpty()) {
                String appId = mActivity.getApplicationInfo().packageName;
                // Runs before the image download, so the scan is recorded even if the image later
                // fails; the counter's return value is ignored.
                updateCounter(appId, targetId);
            }

            if (arData.hasArImage()) { // data contain image url
                Log.i("ProductView", "image url: " + arData.getArImageUrl());
                byte[] thumbImg = downloadImage(arData.getArImageUrl());
                // On a failed download, the bean is marked and still delivered. On cancellation,
                // AsyncTask calls onCancelled instead of onPostExecute, so nothing is delivered.
                if (thumbImg == null || isCancelled()) { // image download fail or user leave
                    arData.downloadArImageFailed();
                    return null;
                }
                // decodeByteArray gives null for bytes that are not a decodable image; that null
                // is stored on the bean as is.
                Bitmap photo = BitmapFactory.decodeByteArray(thumbImg, 0, thumbImg.length);

                arData.setArImage(photo);
                arData.setTargetSize(targetSize);
            }

        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (arData != null) {
            mActivity.onMetadataPrepared(arData);
        }
    }

    /**
     * Sends a form-encoded POST body such as AppId=com.peltevan.cyberversal&TargetId=abc to the
     * scan-record endpoint, with 5-second connect and read timeouts. Uri.Builder percent-encodes
     * both values. Any failure is only logged.
     */
    private int updateCounter(String appId, String targetId) {

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("AppId", appId)
                .appendQueryParameter("TargetId", targetId);

        String query = builder.build().getEncodedQuery();
        int responseCode = 0;
        try {
            URL updateCounterUrl = new URL(Config.scanCounterUrl + "/ar/v1/VuforiaScanRecord");
            HttpURLConnection conn = (HttpURLConnection) updateCounterUrl.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            // Reading the response code makes the connection complete the request; the code itself
            // is discarded.
            conn.getResponseCode();
        } catch (Exception e) {
            Log.i("log",e.toString());
        }
        return responseCode;
    }


    /**
     * Reads the whole response into memory in 4096-byte chunks. It returns null on any
     * IOException, which includes a malformed URL, and closes the stream in every case.
     */
    private byte[] downloadImage(String arImage) {
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            byte[] buffer = new byte[4096];
            URL url = new URL(arImage);
            in = url.openStream();
            while (true) {
                int r = in.read(buffer);
                if (r <= 0) {
                    break;
                }
                outStr.write(buffer, 0, r);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return outStr.toByteArray();
    }

}
