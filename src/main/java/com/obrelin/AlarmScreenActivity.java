/*
 * Shows the last stored air pressure, converted to millibars, with buttons to close the screen,
 * post to the user's Facebook wall, or share a text through a Twitter client. The Facebook path
 * starts in postToWallthroughfacebook. It loads the saved token and expiry into a new client, then
 * either posts at once or first runs the login dialog, whose LoginDialogListener saves the
 * credentials and then posts. The post itself runs on a worker thread and reports back through a
 * toast on the UI thread. The Twitter path narrows a plain-text intent to an installed client
 * before launching it.
 */
package com.obrelin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.sollavan.R;
import com.obrelin.global.PubVar;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.CommonFunctions;
import com.obrelin.util.Constants;

import java.math.BigDecimal;
import java.util.List;

public class AlarmScreenActivity extends Activity {

	AppPreferences appPref;
	Button btnClose, btnFBShare, btnTwitterShare;
	TextView txtWeather;
	private Facebook facebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmscreen);

		appPref = new AppPreferences(getContext());
		setViews();
	}

	private void setViews() {
		txtWeather = (TextView) findViewById(R.id.txtWeather);
		// inches of mercury to millibar
		Double mb = Math.abs(Double.parseDouble(appPref.getLastAirPressureValue())) * 33.8637526;
		txtWeather.setText(String.valueOf(PubVar.round(mb, 1, BigDecimal.ROUND_HALF_UP)));
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnFBShare = (Button) findViewById(R.id.btnFBShare);
		btnFBShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The connectivity check runs before any Facebook work, so offline users only get
				// a toast and no client or login dialog is created.
				if (CommonFunctions.isConnectedToInternet(getContext()))
					postToWallthroughfacebook();
				else
					CommonFunctions.toastLong(getContext(), "No Internet Connection");
			}
		});

		btnTwitterShare = (Button) findViewById(R.id.btnTwitterShare);
		btnTwitterShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				twitterShare();
			}
		});
	}

	private void postToWallthroughfacebook() {
		// A new client is built on every share press and replaces the field, so the listener and
		// postToWall always use the client from the latest press.
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		restoreCredentials(facebook);
		// restoreCredentials has already loaded the saved token, so an unexpired saved session
		// skips the login dialog.
		if (!facebook.isSessionValid()) {
			loginAndPostToWall();
		} else {
			postToWall();
		}
	}

	public void loginAndPostToWall() {
		// Posting happens from LoginDialogListener.onComplete, so nothing is posted unless the
		// login finishes.
		facebook.authorize(this, Constants.PERMISSIONS, -1,
				new LoginDialogListener());
	}

	public void postToWall() {
		try {
			// The requests are network calls, which Android does not allow on the main thread, so
			// they run on this thread.
			Thread t = new Thread() {
				public void run() {
					try {
						facebook.request("me");

						Bundle parameters = new Bundle();
						parameters.putString("name", "Stormy Weather!!!");
						parameters.putString("caption",
								"Stormy Weather App For Android");
						parameters.putString(
								"description",
								"Your friends will thank you when they get their personal Stormy Weather forecast for their location. It will be like having a forecaster in their pocket - automatic Storm Alarm and Gale Warnings. Why not tell them now.");
						parameters.putString("link", getString(R.string.site_url));
						parameters
								.putString("picture",
										"https://fbcdn-photos-c-a.akamaihd.net/hphotos-ak-prn1/t39.2081/p128x128/851576_358877717587991_693307391_n.png");
						String response = facebook.request("me/feed",
								parameters, "POST");
						final String resp = response;
						// Toasts touch the UI, so the result is handed back to the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								// A null, empty or literal "false" response counts as failure; any
								// other text is reported as success.
								if (resp == null || resp.equals("")
										|| resp.equals("false")) {
									CommonFunctions.toastLong(getContext(),
											"Problem While Wall Post");
								} else {
									CommonFunctions.toastLong(getContext(),
											"Successfully Posted On Your Wall");
								}
							}
						});
					} catch (Exception e) {
						// An exception from either request is only printed, so the user sees no
						// toast in that case.
						e.printStackTrace();
					}
				}
			};
			t.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the token and expiry that saveCredentials wrote to the private "facebook-credentials"
	 * preferences. If nothing has been saved, the token is null and the expiry is 0, and the
	 * returned validity comes from the client.
	 */
	public boolean restoreCredentials(Facebook facebook) {
		Context context = getApplicationContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"facebook-credentials", Context.MODE_PRIVATE);
		facebook.setAccessToken(sharedPreferences.getString("access_token",
				null));
		facebook.setAccessExpires(sharedPreferences.getLong("expires_in", 0));
		return facebook.isSessionValid();
	}

	/**
	 * commit writes synchronously and returns whether the write succeeded, so the next
	 * restoreCredentials sees the new token.
	 */
	public boolean saveCredentials(Facebook facebook) {
		Context context = getApplicationContext();
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"facebook-credentials", Context.MODE_PRIVATE).edit();
		editor.putString("access_token", facebook.getAccessToken());
		editor.putLong("expires_in", facebook.getAccessExpires());
		return editor.commit();
	}

	/**
	 * Callbacks for the login dialog started in loginAndPostToWall. Only a successful completion
	 * leads to a post; the other three outcomes end in a toast.
	 */
	class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			saveCredentials(facebook);
			postToWall();
		}

		public void onFacebookError(FacebookError error) {
			CommonFunctions.toastLong(getContext(),
					"Authentication with Facebook failed!");
		}

		public void onError(DialogError error) {
			CommonFunctions.toastLong(getContext(),
					"Authentication with Facebook failed!");
		}

		public void onCancel() {
			CommonFunctions.toastLong(getContext(),
					"Authentication with Facebook cancelled!");
		}
	}

	private void twitterShare() {
		try {
			// preferred Twitter clients, later entries win if installed
			final String[] targetedShareIntents = new String[] {
					"com.twitter.android",
					"com.levelup.touiteur",
					"com.twidroid",
					"com.handmark.tweetcaster",
					"com.thedeck.android"
			};
			// The intent carries only text and a text/plain type. Its package is set below only
			// when an installed handler matches a listed prefix.
			final Intent _intent = new Intent();
			_intent.putExtra(Intent.EXTRA_TEXT,
					"Your friends will thank you when they get their own personal #Stormy Weather forecast for their location. Why not tell them now.");
			_intent.setType("text/plain");
			// MATCH_DEFAULT_ONLY limits the list to activities that can take an implicit intent.
			final List<ResolveInfo> infos = getPackageManager()
					.queryIntentActivities(_intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (int i = 0; i < targetedShareIntents.length; i++) {
				for (final ResolveInfo info : infos) {
					final String pgn = info.activityInfo.packageName;
					// startsWith matches any package whose name begins with a listed prefix. If
					// nothing matches, the intent is launched with no package set.
					if (pgn != null && pgn.startsWith(targetedShareIntents[i])) {
						_intent.setPackage(pgn);
					}
				}
			}
			startActivity(_intent);
		} catch (ActivityNotFoundException e) {
			// Raised when no activity can take the intent; a long toast shown centred tells the
			// user to install a client.
			Toast toast = Toast.makeText(getContext(),
					"Please install twitter app for tweet", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and returns true, so the default back handling does not run as
		// well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the activity itself, which serves as the Context for toasts and preferences
	 * throughout.
	 */
	private Context getContext() {
		return this;
	}
}
