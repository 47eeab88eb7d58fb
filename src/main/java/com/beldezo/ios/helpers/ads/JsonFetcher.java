/*
 * Downloads a URL with an HTTP GET and turns the response body into a JSON object. fetchJson runs
 * the request, hands the entity's stream to readStream, which reads it line by line into one
 * string, and then parses that string. Any network, protocol or parse error is printed and yields
 * null instead of an exception.
 */
package com.beldezo.ios.helpers.ads;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetcher {
	/**
	 * Each line gets a trailing newline appended. The stream is closed in finally even when
	 * reading fails, and a read error returns whatever text was gathered so far.
	 */
	public static String readStream(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	public static JSONObject fetchJson(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		JSONObject json = null;

		try {
			HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();

			// A response with no entity falls through to the final null return.
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result = readStream(instream);
				json = new JSONObject(result);
				// readStream has already closed this stream in its finally block.
				instream.close();
				return json;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
