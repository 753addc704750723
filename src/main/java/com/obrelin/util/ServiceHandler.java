package com.obrelin.util;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP call that hands back the reply body.
 */
public class ServiceHandler {

	/**
	 * method 1 is GET, 2 is POST; returns the body, or null when the call fails.
	 */
	public String makeServiceCall(String url, int method) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Any method other than 2 goes out as GET; neither form sends parameters or a body.
			return EntityUtils.toString(httpClient.execute(method == 2 ? new HttpPost(url) : new HttpGet(url))
					.getEntity());
		} catch (Exception e) {
			Debugger.debugE(e.toString());
			return null;
		}
	}
}
