// Stand-in for the Facebook sign-in service's Android client, which can't be reached here: it keeps
// the token and expiry it is given; sign-in, dialogs and requests always fail.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	private static final String UNREACHABLE = "No Facebook sign-in service is reachable";

	private String accessToken;
	private long accessExpires;

	/**
	 * The app id is ignored; the real client throws when it is null.
	 */
	public Facebook(String appId) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/**
	 * A token that has not expired; an expiry of 0 never expires.
	 */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		listener.onError(new DialogError(UNREACHABLE));
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onError(new DialogError(UNREACHABLE));
	}

	public String request(String graphPath) throws IOException {
		throw new IOException(UNREACHABLE);
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		throw new IOException(UNREACHABLE);
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
