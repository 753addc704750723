package com.obrelin.util;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Requests a URL and reads the reply as a JSON array.
 */
public class JSONParser {

	/**
	 * GET sends the params as the query string, POST as a form body. Returns null when the request
	 * or the parse fails.
	 */
	public JSONArray makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response;
			// The match is exact and case-sensitive; "post" or any other method goes out as GET. A
			// null method throws, which ends in null.
			if (method.equals("POST")) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params));
				response = httpClient.execute(httpPost);
			} else {
				// Empty params still append a bare "?" to the url.
				response = httpClient.execute(new HttpGet(url + "?" + URLEncodedUtils.format(params, "utf-8")));
			}
			// The reply must be a JSON array at the top level; an object fails the parse and the
			// method returns null.
			return new JSONArray(EntityUtils.toString(response.getEntity()));
		} catch (Exception e) {
			Debugger.debugE(e.toString());
			return null;
		}
	}
}
