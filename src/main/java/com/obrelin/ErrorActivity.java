/*
 * Shows an error dialog as a full-width activity; its title and message are replaced when the Type
 * extra equals City Not Found. The OK button and the back key both reset the app before finishing:
 * they zero the stored error count and cancel the refresh alarm. Only OK on an error other than
 * City Not Found also fires a background GET to a notification URL.
 */
package com.obrelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sollavan.R;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.CommonFunctions;
import com.obrelin.util.Constants;
import com.obrelin.util.Debugger;
import com.obrelin.util.JSONParser;

import java.util.ArrayList;

public class ErrorActivity extends Activity {
	AppPreferences appPref;
	Button btnOk;
	/**
	 * Set once in onCreate from the intent; it chooses both the dialog text and whether OK informs
	 * the server.
	 */
	boolean isCityNotFound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_error);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// The extras may be absent, so they are checked first; only an exact match of the Type
		// string selects the city message.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("Type")
					&& getIntent().getExtras().getString("Type").equals("City Not Found")) {
				isCityNotFound = true;
			}
		}
		Debugger.debugE("call ----- ------ -              -----------------");
		appPref = new AppPreferences(getContext());
		setViews();
	}

	@SuppressLint("SetTextI18n")
	private void setViews() {
		if (isCityNotFound) {
			((TextView) findViewById(R.id.dialogtitle)).setText("City Not Found");
			((TextView) findViewById(R.id.message)).setText("Sorry, Your city is not available in Stormy Weather app.");
		}

		btnOk = (Button) findViewById(R.id.dialog_yes);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetApp();
				if (!isCityNotFound) {
					// informAdmin runs on its own thread, so finish does not wait for the request.
					informAdmin();
				}
				ErrorActivity.this.finish();
			}

		});
	}

	private void informAdmin() {

		try {
			// Network work runs off the main thread; no parameters are sent and the response is
			// discarded.
			new Thread() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					try {
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							String URL = getContext().getString(R.string.send_notification_url);

							JSONParser jParser = new JSONParser();
							jParser.makeHttpRequest(URL, "GET", new ArrayList<>());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void resetApp() {
		appPref.setErrorCount(0);
		Intent intent = new Intent(getContext(), RefreshTimerBroadcastReceiver.class);
		// cancel only matches an alarm that was set with an equal intent for
		// RefreshTimerBroadcastReceiver and the same request code, Constants.REFRESH_TIMER.
		PendingIntent sender = PendingIntent.getBroadcast(getContext(), Constants.REFRESH_TIMER, intent, 0);
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		manager.cancel(sender);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back resets the app like OK does, but it never informs the server.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resetApp();
			ErrorActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	private Context getContext() {
		return ErrorActivity.this;
	}

}
