/*
 * Shows the splash screen, starts the three master services, and lets the user into PagerActivity
 * only when the network location provider is on and a refresh time is known. Each onResume reruns
 * checkLocationService. With no refresh time stored, it fetches the settings through
 * GetSettingsData. When a refresh time is already stored, and when that fetch succeeds, it
 * schedules the repeating refresh alarm and then startSplashScreenSetup, which waits 4 s on a
 * worker thread before opening PagerActivity and finishing. objGetSettingsData and isSetupStarted
 * keep repeated resumes from starting a second fetch or a second navigation.
 */
package com.obrelin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.sollavan.R;
import com.obrelin.global.MasterService;
import com.obrelin.global.MasterServiceNew;
import com.obrelin.global.MasterServiceSever;
import com.obrelin.global.PubVar;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.CommonFunctions;
import com.obrelin.util.Constants;
import com.obrelin.util.DataBase;
import com.obrelin.util.Debugger;
import com.obrelin.util.JSONParser;
import com.obrelin.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	AppPreferences appPref;
	/**
	 * Set when a fetch starts and cleared only in the success branch of onPostExecute.
	 */
	GetSettingsData objGetSettingsData = null;
	/**
	 * Set once by startSplashScreenSetup and never cleared, since the activity finishes after
	 * navigating.
	 */
	boolean isSetupStarted = false;
	LocationManager lm = null;
	/**
	 * Starts false and keeps its last value if the provider query throws, so a failing first query
	 * leads to the settings alert.
	 */
	boolean network_enabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		try {
			// The application context, not this activity, is stored in PubVar before the services
			// are started.
			PubVar.AppContext = getApplicationContext();
			appPref = new AppPreferences(getContext());
			if (lm == null) {
				lm = (LocationManager) getContext().getSystemService(
						LOCATION_SERVICE);
			}
			// Each of the three services is started only when its PubVar running flag is false;
			// the flags are only read here, not set.
			if (!PubVar.IS_MASTER_SERVICE_RUNNING) {
				Intent myIntent = new Intent(PubVar.AppContext,
						MasterService.class);
				startService(myIntent);
			}
			if (!PubVar.IS_MASTER_SERVICE_NEW_RUNNING) {
				Intent myIntent = new Intent(PubVar.AppContext,
						MasterServiceNew.class);
				startService(myIntent);
			}
			if (!PubVar.IS_MASTER_SERVICE_SEVER_RUNNING) {
				Intent myIntent = new Intent(PubVar.AppContext,
						MasterServiceSever.class);
				startService(myIntent);
			}
		} catch (Exception error) {
			Log.d("ThunderStormLog", "[SplashActivity] *ERROR* IN $onCreate$ :: error = "
					+ error.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the location settings screen checks the
		// provider again and can go on.
		checkLocationService();
	}

	private void startSplashScreenSetup() {
		// A resume during the 4 s wait finds the setup already running and starts no second one.
		if (isSetupStarted) {
			return;
		}
		isSetupStarted = true;
		try {
			// The database open/close and the wait run off the UI thread; a database failure is
			// only logged and navigation still happens.
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						DataBase dbAdapter = new DataBase(SplashActivity.this);
						dbAdapter.open();
						dbAdapter.close();
					} catch (Exception error) {
						Log.d("ThunderStormLog", "[SplashActivity] *ERROR* IN $thread:startSplashScreenSetup$ :: error = "
								+ error.toString());
					}
					try {
						// A fixed 4000 ms delay; starting the activity must happen on the UI
						// thread, and finish() keeps the splash out of the back stack.
						sleep(4000);
						runOnUiThread(() -> {
							Intent intent;
							intent = new Intent(SplashActivity.this, PagerActivity.class);
							startActivity(intent);
							finish();
						});
					} catch (Exception error) {
						Log.d("ThunderStormLog", "[SplashActivity] *ERROR* IN $thread:startSplashScreenSetup$ :: error = "
								+ error.toString());
					}
				}
			};
			thread.start();
		} catch (Exception error) {
			Log.d("ThunderStormLog", "[SplashActivity] *ERROR* IN $startSplashScreenSetup$ :: error = "
					+ error.toString());
		}
	}

	private void startTimerIfNotSet() {
		Intent intent = new Intent(getContext(),
				RefreshTimerBroadcastReceiver.class);
		// FLAG_NO_CREATE returns null unless a broadcast PendingIntent with this request code and
		// an equal intent already exists, so this detects an earlier alarm without creating one.
		boolean isWorking = (PendingIntent.getBroadcast(getContext(), Constants.REFRESH_TIMER,
				intent, PendingIntent.FLAG_NO_CREATE) != null);
		if (isWorking) {
			Debugger.debugE("REFRESH TIMER IS ACTIVE ");
			// The result is recorded in the isTimerRunning preference on both branches.
			Utils.saveBoolPrefrence(getContext(), "isTimerRunning", true);
		} else {
			try {
				Utils.saveBoolPrefrence(getContext(), "isTimerRunning", false);
				Debugger.debugE("REFRESH TIMER NOT ACTIVE ");
				// The refresh time is in minutes: a stored "5" gives 5 * 60 * 1000 = 300000 ms.
				// Non-numeric text throws NumberFormatException, caught below, so no alarm is set
				// and isTimerRunning stays false.
				long milliSeconds = (Long.parseLong(appPref.getRefreshTime())) * 60 * 1000;
				Intent intent1 = new Intent(getContext(),
						RefreshTimerBroadcastReceiver.class);
				PendingIntent sender = PendingIntent.getBroadcast(
						getContext(), Constants.REFRESH_TIMER, intent1, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				// The first broadcast fires at once and then repeats every milliSeconds;
				// RTC_WAKEUP wakes the device for each one.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis(), milliSeconds, sender);
			} catch (Exception error) {
				Log.d("ThunderStormLog", "[SplashActivity] *ERROR* IN $startTimerIfNotSet$ :: error = "
						+ error.toString());
			}
		}
	}

	private void checkLocationService() {
		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception error) {
			Log.d("ThunderStormLog", "[SplashActivity] *ERROR* IN $checkLocationServer$ :: error = "
					+ error.toString());
		}
		// A disabled network provider blocks all progress until a later resume finds it enabled.
		if (!network_enabled) {
			// not network enabled
			showSettingsAlert("Access Location");
		} else {
			// A non-empty refresh time skips the settings fetch and goes straight to the alarm and
			// the splash wait.
			if (appPref.getRefreshTime().length() > 0) {
				startTimerIfNotSet();
				startSplashScreenSetup();
			} else {
				if (CommonFunctions.isConnectedToInternet(getContext())) {
					// A resume while the fetch runs starts no second one.
					if (objGetSettingsData == null) {
						objGetSettingsData = new GetSettingsData();
						objGetSettingsData.execute();
					}
				} else {
					try {
						// With no internet and no refresh time the app can't go on, so Ok closes
						// the splash.
						new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle("Info")
								.setMessage(
										"No internet Connection, Please connect with internet to setup application data once and try again.")
								.setPositiveButton("Ok", (dialog, id) -> {
                                    finish();
                                }).show();
					} catch (Exception error) {
						Log.d("ThunderStormLog", "[SplashActivity] *ERROR* IN $checkLocationService$ :: error = "
								+ error.toString());
					}
				}
			}
		}
	}

	/**
	 * The dialog offers only a Settings button; after the user comes back, onResume runs the check
	 * again.
	 */
	private void showSettingsAlert(String provider) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setTitle("Provider");
		alert.setMessage("provider  is not enabled! Want to go to settings menu?");
		alert.setPositiveButton("Settings",
                (dialog, which) -> {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getContext().startActivity(intent);
                });
		alert.show();
	}

	private Context getContext() {
		return this;
	}

	// AsyncTask to load the application settings from the web service
	private class GetSettingsData extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... args) {
			// A null or empty array (server unreachable or no row) is an error like a bad row, since
			// the app can't go on without a refresh time.
			String status = "";
			try {
				List<NameValuePair> params = new ArrayList<>();
				// The server is asked for the settings record with id 2.
				params.add(new BasicNameValuePair("id", "2"));

				// getting JSON array from URL
				String url = getString(R.string.get_settins_data_url);
				JSONParser jParser = new JSONParser();
				JSONArray jsonArray = jParser.makeHttpRequest(url, "GET", params);

				if (jsonArray != null && jsonArray.length() > 0) {
					// Each row writes the same preferences and PubVar fields, so with several rows
					// the last one wins.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						appPref.setDropValueAlarm(jsonObj
								.getString("dropvaluealarm"));
						appPref.setDropValueWarning(jsonObj
								.getString("dropvaluewarning"));
						appPref.setHistoryHours(jsonObj.getString("historyhr"));
						appPref.setRefreshTime(jsonObj.getString("refreshtime"));
						appPref.setHistoryMinute(jsonObj
								.getString("historyminute"));
						appPref.setMinimumBarometricValue(jsonObj
								.getString("minbarometricvalue"));
						appPref.setTimeDurationAlarm(jsonObj
								.getString("timedurationalarm"));
						appPref.setTimeDurationWarning(jsonObj
								.getString("timedurationwarning"));

						PubVar.WEB_SERVICE_ID = jsonObj.getString("id");
						// Numeric fields are parsed to double, and isNotificationSend to int; a
						// missing key or non-numeric text throws, and the catch turns that into
						// "Error".
						PubVar.WEB_SERVICE_REFRESH_TIME = Double
								.parseDouble(jsonObj.getString("refreshtime"));
						PubVar.WEB_SERVICE_HISTORY_HOUR = Double
								.parseDouble(jsonObj.getString("historyhr"));
						PubVar.WEB_SERVICE_DROP_VALUE_ALARM = Double
								.parseDouble(jsonObj
										.getString("dropvaluealarm"));
						PubVar.WEB_SERVICE_TIME_DURATION_ALARM = Double
								.parseDouble(jsonObj
										.getString("timedurationalarm"));
						PubVar.WEB_SERVICE_MINBAROMETRIC_VALUE = Double
								.parseDouble(jsonObj
										.getString("minbarometricvalue"));
						PubVar.WEB_SERVICE_DROP_VALUE_WARNING = Double
								.parseDouble(jsonObj
										.getString("dropvaluewarning"));
						PubVar.WEB_SERVICE_TIME_DURATION_WARNING = Double
								.parseDouble(jsonObj
										.getString("timedurationwarning"));
						PubVar.WEB_SERVICE_HISTORY_MINUTE = Double
								.parseDouble(jsonObj.getString("historyminute"));
						PubVar.WEB_SERVICE_IS_NOTIFICATION_SEND = Integer
								.parseInt(jsonObj
										.getString("isNotificationSend"));
						PubVar.WEB_SERVICE_DEVICE_TOKEN = jsonObj
								.getString("deviceToken");
					}

					// Reached only after every row has been read without an exception.
					appPref.setSelectedChartMeasureUnit("Hg");

					// An empty string tells onPostExecute that the fetch succeeded.
					status = "";
				} else {
					status = "Error";
				}
			} catch (Exception error) {
				Log.d("ThunderStormLog", "[SplashActivity] *ERROR* IN $doInBackgroud:GetSettingsData$ :: error = "
						+ error.toString());
				status = "Error";
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			// On error the activity finishes and objGetSettingsData is left set; on success it is
			// cleared before the timer and the splash wait start.
			if (result.equals("Error")) {
				CommonFunctions
						.toastLong(getContext(),
								"Something went wrong! Please try later");
				SplashActivity.this.finish();
			} else {
				objGetSettingsData = null;
				startTimerIfNotSet();
				startSplashScreenSetup();
			}
		}
	}

}
