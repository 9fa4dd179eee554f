/*
 * Fetches a URL and returns the response body as one string. It returns null when the status is
 * not 200 or when any exception occurs, and it closes the stream and disconnects on every path.
 */
package com.peltevan.cyberversal.network;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtility {
	public static String request(URL url){
		HttpURLConnection conn = null;
		BufferedInputStream buf = null;
		String result = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				buf = new BufferedInputStream(conn.getInputStream());
				BufferedReader str = new BufferedReader(
						new InputStreamReader(buf));
				String line;
				StringBuilder sb = new StringBuilder();
				// readLine strips line terminators, so lines are joined with no separator: a body
				// of "a\nb" comes back as "ab".
				while ((line = str.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
			}

		} catch (Exception e) {
			// Any failure yields a null result.
		} finally {
			// A failed close is ignored so that disconnect still runs and the result already read
			// is returned.
			try {
				if (buf != null)
					buf.close();
			} catch (IOException e) {
			}
			if (conn != null)
				conn.disconnect();
		}
		return result;
	}
}
