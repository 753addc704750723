/*
 * Runs the settings screen: it fills the edit fields from AppPreferences, records a manual
 * sea-level pressure reading or a temperature, and uploads edited thresholds to a server. Adding a
 * reading inserts it through DataBase and stores it as the last value in AppPreferences. It then
 * runs the alarm, warning and fire-storm checks, which read that stored value back, so the insert
 * and preference writes must come first; each alert sounds at most once per three hours. It ends
 * by trimming old rows in deleteHistoryData. Done validates every field, asks for confirmation and
 * runs UpdateSettingsData, which overwrites the stored settings only when the server answers
 * "updated".
 */
package com.obrelin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sollavan.R;
import com.obrelin.global.PubVar;
import com.obrelin.util.AirPressureClass;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.CommonFunctions;
import com.obrelin.util.Constants;
import com.obrelin.util.DataBase;
import com.obrelin.util.Debugger;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SettingsActivity extends Activity {
	Button btnBack,btnDone,btnAdd,btnManual,btnAddTemperature;
	AppPreferences appPref;
	DataBase db;
	EditText edtRefreshTime,edtHistoryHours,edtHistoryMinutes,edtAlarmDropValue,edtAlarmTimeDuration,edtMinBarometricValue,edtWarningDropValue,edtWarningTimeDuration;
	EditText edtManualSeaLevelPressureValue,edtTemperatureValue;
	/**
	 * Holds the one upload in flight; btnDone starts a task only while this is null, and
	 * onPostExecute sets it back to null.
	 */
	UpdateSettingsData objUpdateSettingsData=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Both helpers must exist before setViews, because setViews reads the stored settings
		// right away to fill the fields.
		appPref=new AppPreferences(getContext());
		db=new DataBase(getContext());
		setViews();
	}
	private void setViews(){
		edtRefreshTime=(EditText)findViewById(R.id.edtRefreshTime);
		edtHistoryHours=(EditText)findViewById(R.id.edtHistoryHours);
		edtHistoryMinutes=(EditText)findViewById(R.id.edtHistoryMinutes);
		edtAlarmDropValue=(EditText)findViewById(R.id.edtAlarmDropValue);
		edtAlarmTimeDuration=(EditText)findViewById(R.id.edtAlarmTimeDuration);
		edtMinBarometricValue=(EditText)findViewById(R.id.edtMinBarometricValue);
		edtWarningDropValue=(EditText)findViewById(R.id.edtWarningDropValue);
		edtWarningTimeDuration=(EditText)findViewById(R.id.edtWarningTimeDuration);
		edtTemperatureValue= (EditText)findViewById(R.id.edtTemperatureValue);

		edtManualSeaLevelPressureValue =(EditText)findViewById(R.id.edtManualSeaLevelPressureValue);

		// The stored values are strings and are shown exactly as saved, so the fields show what
		// the last successful upload wrote.
		edtRefreshTime.setText(appPref.getRefreshTime());
		edtHistoryHours.setText(appPref.getHistoryHours());
		edtHistoryMinutes.setText(appPref.getHistoryMinute());
		edtAlarmDropValue.setText(appPref.getDropValueAlarm());
		edtAlarmTimeDuration.setText(appPref.getTimeDurationAlarm());
		edtMinBarometricValue.setText(appPref.getMinimumBarometricValue());
		edtWarningDropValue.setText(appPref.getDropValueWarning());
		edtWarningTimeDuration.setText(appPref.getTimeDurationWarning());


		btnManual=(Button)findViewById(R.id.btnManual);
		btnAddTemperature=(Button)findViewById(R.id.btnAddTemperature);
		btnAddTemperature.setOnClickListener((v) -> {
			try {
				// validates the entered temperature before storing it
				Double.parseDouble(edtTemperatureValue.getText().toString());
				// The raw text is stored, not the parsed number. So "41.5" is saved as typed and
				// parsed again as 41.5 by the fire storm check in btnAdd.
				appPref.setLastTemprature(edtTemperatureValue.getText().toString());
				CommonFunctions.toastShort(getContext(), "Temperature is set to " + edtTemperatureValue.getText().toString());
			} catch (NumberFormatException e) {
				edtTemperatureValue.setError("Please enter Proper value");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});


		btnAdd=(Button)findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener((final View arg0) -> {
			try{
					// Any NumberFormatException in this block lands in the catch below. That
					// includes one from parsing a stored preference, and it shows the "Proper
					// value" error on this field even when the reading was already inserted.
					double seaLevelPressureValue = Double.parseDouble(edtManualSeaLevelPressureValue.getText().toString());
					double seaLevelPressureValueMin = Double.parseDouble(Constants.MINIMUM_AIR_PRESSURE_VALUE);
					double seaLevelPressureValueMax = Double.parseDouble(Constants.MAXIMUM_AIR_PRESSURE_VALUE);
					// Both bounds are inclusive, and the same two constants bound the pressure
					// ceiling in validateData.
					if (seaLevelPressureValue>=seaLevelPressureValueMin && seaLevelPressureValue<=seaLevelPressureValueMax) {
						AirPressureClass objAirPressureClass = new AirPressureClass();
						objAirPressureClass.setAirPressureValue(edtManualSeaLevelPressureValue.getText().toString());
						// The refresh interval is passed in milliseconds, so a refresh time of 15
						// becomes 900,000. If the call returns an empty string the reading is
						// stamped with the current time; otherwise it takes the returned time
						// string.
						String lastInsertedTime = db.getLastAddedValuePressureTime(Long.parseLong(appPref.getRefreshTime()) * 60 * 1000);
						if (lastInsertedTime.equals("")) {
							Calendar calendar = Calendar.getInstance();
							long currentTime = calendar.getTimeInMillis();
							objAirPressureClass.setDateTime(String.valueOf(currentTime));
						} else {
							objAirPressureClass.setDateTime(lastInsertedTime);
						}
						db.insetPressureDetail(objAirPressureClass);
						try {
							// The stamp is milliseconds since the epoch, formatted here for
							// display. The last-value preference written below is what the alarm
							// and fire checks parse, so it has to be set before they run.
							Date date = new Date(Long.parseLong(objAirPressureClass.getDateTime()));
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
							String dateText = sdf.format(date);
							appPref.setLastAirPressureTime(dateText);
							appPref.setLastAirPressureValue(String.valueOf(objAirPressureClass.getAirPressureValue()));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						CommonFunctions.toastShort(getContext(), "Pressure Added");
						// Windows are set in hours and converted to milliseconds; for example 3
						// becomes 3*60*60*1000 = 10,800,000. Each check looks back from the newest
						// stored reading's time, not from the clock.
						long lastAddedTime = db.getLastAddedTime();
						long alarmTimeDurationMili = Long.parseLong(appPref.getTimeDurationAlarm()) * 60 * 60 * 1000;
						long warningTimeDurationMili = Long.parseLong(appPref.getTimeDurationWarning()) * 60 * 60 * 1000;
						//for barometric pressure ALARM below the ceiling value
						if (Double.parseDouble(appPref.getLastAirPressureValue()) < Double.parseDouble(appPref.getMinimumBarometricValue())) {

							// The alarm test runs only when the new value is below the ceiling
							// preference. isShowAlarm gets the window start and the alarm drop
							// threshold.
							if (db.isShowAlarm(lastAddedTime - alarmTimeDurationMili, Double.parseDouble(appPref.getDropValueAlarm()))) {
								// "0" means no alarm has sounded yet. Otherwise sound is allowed
								// once 10,800,000 ms have passed: a last sound at 1,000,000 and a
								// newest reading at 12,000,000 differ by 11,000,000, so the answer
								// is "Yes".
								if (appPref.getLastAlarmWithSoundVibrateTime().equals("0")) {
									Debugger.debugI(" YES NO VALUES ");
									appPref.setIsPlaySoundAlarm("Yes");
								} else if (!appPref.getLastAlarmWithSoundVibrateTime().equals("0") && (lastAddedTime - Long.parseLong(appPref.getLastAlarmWithSoundVibrateTime())) >= (3 * 60 * 60 * 1000)) {
									Debugger.debugI(" YES WITH VALUES ");
									appPref.setIsPlaySoundAlarm("Yes");
								} else {
									Debugger.debugE(" NO ");
									appPref.setIsPlaySoundAlarm("No");
								}
								// The decision is saved to preferences and read back here, so the
								// stored flag always matches the last decision.
								if (appPref.getIsPlaySoundAlarm().equals("Yes")) {
									startAlarmScreen(true);
									// The sound time moves forward only when sound was played, so
									// silent repeats do not restart the three-hour wait.
									appPref.setLastAlarmWithSoundVibrateTime(objAirPressureClass.getDateTime());
								} else {
									startAlarmScreen(false);
								}
							}
						}
						//for WARNING only for NOTIFICATION Popup
						if (db.isSendNotification(lastAddedTime - warningTimeDurationMili, Double.parseDouble(appPref.getDropValueWarning()))) {
							// Same throttle as the alarm, with its own preferences. Unlike the
							// alarm, the warning does not depend on the ceiling value.
							if (appPref.getLastWarningWithSoundVibrateTime().equals("0")) {
								Debugger.debugI(" YES NO VALUES ");
								appPref.setIsPlaySoundWarning("Yes");
							} else if (!appPref.getLastWarningWithSoundVibrateTime().equals("0") && (lastAddedTime - Long.parseLong(appPref.getLastWarningWithSoundVibrateTime())) >= (3 * 60 * 60 * 1000)) {
								Debugger.debugI(" YES WITH VALUES ");
								appPref.setIsPlaySoundWarning("Yes");
							} else {
								Debugger.debugE(" NO ");
								appPref.setIsPlaySoundWarning("No");
							}
							if (appPref.getIsPlaySoundWarning().equals("Yes")) {
								showWarningNotification(true);
								appPref.setLastWarningWithSoundVibrateTime(objAirPressureClass.getDateTime());
							} else {
								showWarningNotification(false);
							}
						}
						// The fire check is skipped until a temperature has been stored with
						// btnAddTemperature.
						if (appPref.getLastTemprature().length() > 0) {
							//For Showing Fire Notification
							//if airpressure below 29.23 and temperature above 40
							if (Double.parseDouble(appPref.getLastAirPressureValue()) < 29.23 && Double.parseDouble(appPref.getLastTemprature()) > 40) {
								// The fire window is a fixed three hours (10,800,000 ms), not a
								// setting.
								long firestormTime = 3 * 60 * 60 * 1000;
								if (db.isShowFireStorm(lastAddedTime - firestormTime)) {
									if (appPref.getLastFireStormWithSoundVibrateTime().equals("0")) {
										appPref.setIsPlaySoundFireStorm("Yes");
									} else if (!appPref.getLastFireStormWithSoundVibrateTime().equals("0") && (lastAddedTime - Long.parseLong(appPref.getLastFireStormWithSoundVibrateTime())) >= (3 * 60 * 60 * 1000)) {
										appPref.setIsPlaySoundFireStorm("Yes");
									} else {
										Debugger.debugE(" NO ");
										appPref.setIsPlaySoundFireStorm("No");
									}
									if (appPref.getIsPlaySoundFireStorm().equals("Yes")) {
										showFireStormNotification(true);
										appPref.setLastFireStormWithSoundVibrateTime(objAirPressureClass.getDateTime());
									} else {
										showFireStormNotification(false);
									}
								}
							}
						}
						//after adding data, delete data from db that is no longer needed
						deleteHistoryData();
					}else{
						// Reached when the value parses but falls outside the inclusive constant
						// bounds; nothing is inserted.
						edtManualSeaLevelPressureValue.setError("Sea level pressure should be between 25.40 and 31.89!");
					}
				}catch(NumberFormatException e){
					edtManualSeaLevelPressureValue.setError("Please enter Proper value");
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
		});
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener((arg0) -> finish());
		btnDone=(Button)findViewById(R.id.btnDone);
		btnDone.setOnClickListener((final View arg0) -> {
			// The dialog appears only after every field passes. The upload starts only when the
			// device is online and no earlier upload is still running.
			if (validateData()) {
				new AlertDialog.Builder(getContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Save Data").setMessage("Are you sure you want to update this data on server ? This change will reflect in all user's application").setPositiveButton("Yes", (dialog,arg1) -> {
					if(CommonFunctions.isConnectedToInternet(getContext())){
						if(objUpdateSettingsData==null){
							objUpdateSettingsData = new UpdateSettingsData();
							objUpdateSettingsData.execute();
						}
					}else{
						CommonFunctions.toastLong(getContext(), "No Internet Connection");
					}
				}).setNegativeButton("No", null).show();
			}
		});
	}
	/**
	 * Uses the fixed id 0, so a new fire storm notice replaces the one still shown. Sound and
	 * vibration are added to the built notification's defaults only when requested. Exceptions are
	 * printed and swallowed, so the caller goes on.
	 */
	private void showFireStormNotification(boolean isPlaySound) {
		try{
		NotificationManager notiMgr = null;
		Notification notification = null;
		notiMgr = (NotificationManager) getSystemService(getContext().NOTIFICATION_SERVICE);
			notification = new Notification.Builder(getContext())
				.setContentTitle("Fire Storm Warning!!")
				.setContentText("Firestorm Conditions now exist if a fire is present. The very rapid fall in barometric pressure prior to the onset of a firestorm can produce impaired concentration and poorer decision making.  You cannot fight a firestorm.  Immediate evacuation is your best option.")
				.setSmallIcon(R.drawable.notification_icon)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon))
				.setStyle(new Notification.BigTextStyle().bigText("Firestorm Conditions now exist if a fire is present. The very rapid fall in barometric pressure prior to the onset of a firestorm can produce impaired concentration and poorer decision making.  You cannot fight a firestorm.  Immediate evacuation is your best option."))
				.setAutoCancel(true).build();
		if (isPlaySound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notiMgr.notify(0, notification);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Builds the BigDecimal from the double's exact binary value, then rounds it with the given
	 * BigDecimal rounding mode. For example round(29.125, 2, BigDecimal.ROUND_HALF_UP) gives
	 * 29.13, since 29.125 is exact in binary.
	 */
	public static double round(double value, int places, int mode) {
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, mode);
		return bd.doubleValue();
	}
	/**
	 * The alarm screen opens every time, whatever the sound flag; the flag only changes the
	 * notification. FLAG_ACTIVITY_NEW_TASK is set on the intent.
	 */
	private void startAlarmScreen(boolean isPlaySound){
		try {
			Intent mIntent = new Intent(getContext(), AlarmScreenActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);

			NotificationManager notiMgr = null;
			Notification notification = null;
			notiMgr = (NotificationManager) getSystemService(getContext().NOTIFICATION_SERVICE);
			notification = new Notification.Builder(getContext())
					.setContentTitle("Stormy Weather!!!")
					.setContentText("A storm is nearby.  Expect rain and winds having speeds of 13.5 knots (25 km/h or 15 mph) or greater.")
					.setSmallIcon(R.drawable.notification_icon)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon))
					.setStyle(new Notification.BigTextStyle().bigText("A storm is nearby.  Expect rain and winds having speeds of 13.5 knots (25 km/h or 15 mph) or greater."))
					.setAutoCancel(true).build();
			if (isPlaySound) {
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// The fixed id 1 keeps the storm notice apart from the fire notice (id 0), and a new
			// storm notice replaces the old one.
			notiMgr.notify(1, notification);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Unlike the other two notifiers, this one has no try/catch, so any exception goes up to
	 * btnAdd's general catch after the reading has been saved.
	 */
	private void showWarningNotification(boolean isPlaySound) {
		NotificationManager notiMgr = null;
		Notification notification = null;
		notiMgr = (NotificationManager) getContext().getSystemService(getContext().NOTIFICATION_SERVICE);
			notification = new Notification.Builder(getContext())
					.setContentTitle("Gale Warning!!")
					.setContentText("A Gale Force wind of 34-40 knots (62-74 km/h or 39-46 mph) is nearby your immediate location. Expect near 5m waves (or greater) at sea and be aware that cars can veer on roads. Mariners without proper experience of Gale conditions need to seek safe harbour prior to onset.")
					.setSmallIcon(R.drawable.notification_icon)
					.setLargeIcon(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.notification_icon))
					.setStyle(new Notification.BigTextStyle().bigText("A Gale Force wind of 34-40 knots (62-74 km/h or 39-46 mph) is nearby your immediate location. Expect near 5m waves (or greater) at sea and be aware that cars can veer on roads. Mariners without proper experience of Gale conditions need to seek safe harbour prior to onset."))
					.setAutoCancel(true).build();
		if(isPlaySound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// A random id, as the refresh tick gives it, so the fire storm warning (id 0) doesn't replace it.
		notiMgr.notify(PubVar.GetRandomID(), notification);
	}
	/**
	 * Checks the fields in screen order and stops at the first failure, setting an error on that
	 * field. Whole-number fields go through Long.parseLong, so "1.5" gives the "Proper value"
	 * error. Those fields have an upper limit only: 60 for refresh time and history minutes, 24
	 * for hours.
	 */
	protected boolean validateData(){
		try{
			try{
				if(edtRefreshTime.getText().length()<=0){
					edtRefreshTime.setError("Empty Refresh Time");
					return false;
				}else if(Long.parseLong(edtRefreshTime.getText().toString())>60){
					edtRefreshTime.setError("Refresh time should be less or equal to 60");
					return false;
				}
			}catch(NumberFormatException e){
				edtRefreshTime.setError("Please enter Proper value");
				e.printStackTrace();
				return false;
			}
			try{
				if(edtHistoryHours.getText().length()<=0){
					edtHistoryHours.setError("Empty History Hours");
					return false;
				}else if(Long.parseLong(edtHistoryHours.getText().toString())>24){
					edtHistoryHours.setError("History hours should be less or equal to 24");
					return false;
				}
			}catch(NumberFormatException e){
				edtHistoryHours.setError("Please enter Proper value");
				e.printStackTrace();
				return false;
			}

			try{
				if(edtHistoryMinutes.getText().length()<=0){
					edtHistoryMinutes.setError("Empty History Minutes");
					return false;
				}else if(Long.parseLong(edtHistoryMinutes.getText().toString())>60){
					edtHistoryMinutes.setError("History Minutes should be less or equal to 60");
					return false;
				}
			}catch(NumberFormatException e){
				edtHistoryMinutes.setError("Please enter Proper value");
				e.printStackTrace();
				return false;
			}

			try{
				if(edtAlarmDropValue.getText().length()<=0){
					edtAlarmDropValue.setError("Empty Alarm Drop Value");
					return false;
				}else{
					// A drop threshold may be a decimal but must be strictly below the
					// maximum-pressure constant; a value equal to it fails.
					double max_pressure = Double.parseDouble(Constants.MAXIMUM_AIR_PRESSURE_VALUE);
					if(Double.parseDouble(edtAlarmDropValue.getText().toString())>=max_pressure){
						edtAlarmDropValue.setError("Pressure drop threshold should be less or equal to 6");
						return false;
					}
				}
			}catch(NumberFormatException e){
				edtAlarmDropValue.setError("Please enter Proper value");
				e.printStackTrace();
				return false;
			}

			try{
				if(edtAlarmTimeDuration.getText().length()<=0){
					edtAlarmTimeDuration.setError("Empty Alarm Time Duration");
					return false;
				}else if(Long.parseLong(edtAlarmTimeDuration.getText().toString())>24){
					edtAlarmTimeDuration.setError("Time duration should be less or equal to 24");
					return false;
				}
			}catch(NumberFormatException e){
				edtAlarmTimeDuration.setError("Please enter Proper value");
				e.printStackTrace();
				return false;
			}
			try{
				if(edtMinBarometricValue.getText().length()<=0){
					edtMinBarometricValue.setError("Empty Pressure Ceiling Value");
					return false;
				}else {
					double min_value = Double.parseDouble(Constants.MINIMUM_AIR_PRESSURE_VALUE);
					double max_value = Double.parseDouble(Constants.MAXIMUM_AIR_PRESSURE_VALUE);
					// The ceiling must lie inclusively between the same constants that bound a
					// manual reading.
					if (Double.parseDouble(edtMinBarometricValue.getText().toString()) < min_value || Double.parseDouble(edtMinBarometricValue.getText().toString()) > max_value) {
						edtMinBarometricValue.setError("Pressure Ceiling value should be between 25.40 and 31.89!");
						return false;
					}
				}
			}catch(NumberFormatException e){
				edtMinBarometricValue.setError("Please enter Proper value");
				e.printStackTrace();
				return false;
			}
			try{
				if(edtWarningDropValue.getText().length()<=0){
					edtWarningDropValue.setError("Empty Warning Drop Value");
					return false;
				}else{
					double max_pressure = Double.parseDouble(Constants.MAXIMUM_AIR_PRESSURE_VALUE);
					if(Double.parseDouble(edtWarningDropValue.getText().toString())>=max_pressure){
						edtWarningDropValue.setError("Pressure drop threshold should be less or equal to 6");
						return false;
					}
				}
			}catch(NumberFormatException e){
				edtWarningDropValue.setError("Please enter Proper value");
				e.printStackTrace();
				return false;
			}

			try{
				if(edtWarningTimeDuration.getText().length()<=0){
					edtWarningTimeDuration.setError("Empty Warning Time");
					return false;
				}else if(Long.parseLong(edtWarningTimeDuration.getText().toString())>24){
					edtWarningTimeDuration.setError("Warning time should be less or equal to 24");
					return false;
				}
			}catch(NumberFormatException e){
				edtWarningTimeDuration.setError("Please enter Proper value");
				e.printStackTrace();
				return false;
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Returns the activity itself, for use inside the lambdas and the inner task, where this does
	 * not mean the activity.
	 */
	private Context getContext(){return SettingsActivity.this;}

	/**Background Async Task to Save Settings Data to the server*/
	private class UpdateSettingsData extends AsyncTask<Void, Void, String> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute. It is not cancelable, so the
		 * user cannot edit fields or tap Done again while the upload runs.
		 */
		private ProgressDialog pDialog;
		/**Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getContext());
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		/**Posting the settings to the server url
		 * */
		@Override
		protected String doInBackground(Void... args) {
			try{
				// Reads the edit fields from the background thread and sends them form-encoded
				// under fixed parameter names. The "id" value is the constant "2".
				String updateSettingsDataURL=getString(R.string.update_settins_data_url);
				// Building Parameters
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("id", "2"));
				params.add(new BasicNameValuePair("refreshtime", edtRefreshTime.getText().toString()));
				params.add(new BasicNameValuePair("historyhr", edtHistoryHours.getText().toString()));
				params.add(new BasicNameValuePair("historyminute", edtHistoryMinutes.getText().toString()));
				params.add(new BasicNameValuePair("dropvaluealarm", edtAlarmDropValue.getText().toString()));
				params.add(new BasicNameValuePair("timedurationalarm", edtAlarmTimeDuration.getText().toString()));
				params.add(new BasicNameValuePair("minbarometricvalue", edtMinBarometricValue.getText().toString()));
				params.add(new BasicNameValuePair("dropvaluewarning", edtWarningDropValue.getText().toString()));
				params.add(new BasicNameValuePair("timedurationwarning", edtWarningTimeDuration.getText().toString()));
				// Compares against the stored refresh time, which changes only in onPostExecute.
				// So the timer is rescheduled before the request is sent, whatever the server
				// replies.
				if(!appPref.getRefreshTime().equals(edtRefreshTime.getText().toString())){
					updateTimer();
				}
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(updateSettingsDataURL);
				httpPost.setEntity(new UrlEncodedFormEntity(params));
				String resultString= EntityUtils.toString(httpClient.execute(httpPost).getEntity());
				// Only an exact "updated" body counts as success. Any other reply, or any
				// exception, returns "false".
				if(resultString.equals("updated")){
					return "true";
				}else{
					return "false";
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return "false";
		}
		/**After completing background task
		 * Dismiss the progress dialog and show the data in UI
		 * */
		@Override
		protected void onPostExecute(String result) {
			if(pDialog!=null){
				pDialog.dismiss();
			}
			// Preferences change only after the server accepts the settings; on failure the fields
			// keep their edits but nothing is stored.
			if(result.equals("true")){
				// The history is trimmed once the new window is stored, since deleteHistoryData reads it.
				boolean isHistoryChanged=!appPref.getHistoryHours().equals(edtHistoryHours.getText().toString()) || !appPref.getHistoryMinute().equals(edtHistoryMinutes.getText().toString());
				appPref.setDropValueAlarm(edtAlarmDropValue.getText().toString());
				appPref.setDropValueWarning(edtWarningDropValue.getText().toString());
				appPref.setHistoryHours(edtHistoryHours.getText().toString());
				appPref.setRefreshTime(edtRefreshTime.getText().toString());
				appPref.setHistoryMinute(edtHistoryMinutes.getText().toString());
				appPref.setMinimumBarometricValue(edtMinBarometricValue.getText().toString());
				appPref.setTimeDurationAlarm(edtAlarmTimeDuration.getText().toString());
				appPref.setTimeDurationWarning(edtWarningTimeDuration.getText().toString());
				if(isHistoryChanged){
					deleteHistoryData();
				}
				CommonFunctions.toastLong(getContext(), "Settings Data Updated Successfully");
			}else{
				CommonFunctions.toastLong(getContext(), "Something went wrong!");
			}
			// Clearing the field lets a later Done tap start a new upload.
			objUpdateSettingsData=null;
		}
	}
	/**
	 * Converts minutes to milliseconds, so 15 becomes 900,000. The same request code and
	 * FLAG_UPDATE_CURRENT match the existing PendingIntent, so setRepeating replaces the earlier
	 * schedule; the first run is due at once and RTC_WAKEUP wakes the device.
	 */
	private void updateTimer(){
		Debugger.debugE("TIMER UPDATED ");
		long timerTimeMili=Long.parseLong(edtRefreshTime.getText().toString())*60*1000;
		Intent intent = new Intent(getContext(), RefreshTimerBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), Constants.REFRESH_TIMER, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager =(AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), timerTimeMili, pendingIntent);
	}
	/**
	 * Keeps rows within the largest of three spans: the alarm window, the warning window and the
	 * history hours plus minutes. Everything older is deleted.
	 */
	private void deleteHistoryData(){
		Calendar calendar = Calendar.getInstance();
		long currentTime = calendar.getTimeInMillis();
		long alarmTimeDurationMili=Long.parseLong(appPref.getTimeDurationAlarm())*60*60*1000;
		long warningTimeDurationMili=Long.parseLong(appPref.getTimeDurationWarning())*60*60*1000;

		long historyHoursMili=Long.parseLong(appPref.getHistoryHours())*60*60*1000;
		long historyMinutesMili=Long.parseLong(appPref.getHistoryMinute())*60*1000;
		long historyExtraTime=historyHoursMili+historyMinutesMili;
		long deleteExtraTime=0;
		// Example: alarm 3 h (10,800,000), warning 6 h (21,600,000), history 2 h 30 m (9,000,000).
		// Alarm beats history but not warning, so 21,600,000 is kept. Ties fall through to the
		// other branches and still give the maximum.
		if(alarmTimeDurationMili>historyExtraTime){
			if(alarmTimeDurationMili>warningTimeDurationMili){
				deleteExtraTime=alarmTimeDurationMili;
			}else{
				deleteExtraTime=warningTimeDurationMili;
			}
		}else{
			if(warningTimeDurationMili>historyExtraTime){
				if(warningTimeDurationMili>alarmTimeDurationMili){
					deleteExtraTime=warningTimeDurationMili;
				}else{
					deleteExtraTime=alarmTimeDurationMili;
				}
			}else{
				deleteExtraTime=historyExtraTime;
			}
		}
		long timeToDelete=currentTime-deleteExtraTime;
		// The cutoff is a millisecond timestamp joined into the where clause, so rows whose
		// DateTime is below it are removed.
		db.deletePressureDetail(" where DateTime < "+(timeToDelete));
	}
}
