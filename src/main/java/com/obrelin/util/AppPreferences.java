/*
 * Provides typed accessors over one private SharedPreferences file, with a getter and setter per
 * key. Most values are strings, plus one int error count. The constructor opens the file and a
 * single editor that every setter reuses. Each setter puts its value and commits at once, so the
 * write completes before the setter returns. The key strings match those repeated in Constants.
 */
package com.obrelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

	/**
	 * Same value as Constants.PREFRENCE_NAME; if code opens preferences through both names,
	 * changing only one would split the settings across two files.
	 */
	private final static String APP_SHARED_PREFS = "com.obrelin"; // Name of the preferences file
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Context must be non-null. getSharedPreferences returns the same app-level file for the same
	 * name, whichever context supplies it.
	 */
	public AppPreferences(Context context) {
		this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Activity.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
	}

	public String getSelectedChartMeasureUnit() {
		// Returns "" when the key was never set, which numeric parsing would reject.
		return appSharedPrefs.getString("SelectedChartMeasureUnit", "");
	}

	public void setSelectedChartMeasureUnit(String ide) {
		prefsEditor.putString("SelectedChartMeasureUnit", ide);
		// commit writes synchronously and its boolean result is ignored, so a setter called on the
		// main thread waits for disk I/O.
		prefsEditor.commit();
	}

	public String getRefreshTime() {
		return appSharedPrefs.getString("RefreshTime", "");
	}

	public void setRefreshTime(String ide) {
		prefsEditor.putString("RefreshTime", ide);
		prefsEditor.commit();
	}

	public String getHistoryHours() {
		return appSharedPrefs.getString("HistoryHours", "");
	}

	public void setHistoryHours(String ide) {
		prefsEditor.putString("HistoryHours", ide);
		prefsEditor.commit();
	}

	public String getTimeDurationAlarm() {
		return appSharedPrefs.getString("TimeDurationAlarm", "");
	}

	public void setTimeDurationAlarm(String ide) {
		prefsEditor.putString("TimeDurationAlarm", ide);
		prefsEditor.commit();
	}

	public String getDropValueAlarm() {
		return appSharedPrefs.getString("DropValueAlarm", "");
	}

	public void setDropValueAlarm(String ide) {
		prefsEditor.putString("DropValueAlarm", ide);
		prefsEditor.commit();
	}

	public String getTimeDurationWarning() {
		return appSharedPrefs.getString("TimeDurationWarning", "");
	}

	public void setTimeDurationWarning(String ide) {
		prefsEditor.putString("TimeDurationWarning", ide);
		prefsEditor.commit();
	}

	public String getDropValueWarning() {
		return appSharedPrefs.getString("DropValueWarning", "");
	}

	public void setDropValueWarning(String ide) {
		prefsEditor.putString("DropValueWarning", ide);
		prefsEditor.commit();
	}

	public String getMinimumBarometricValue() {
		return appSharedPrefs.getString("MinimumBarometricValue", "");
	}

	public void setMinimumBarometricValue(String ide) {
		prefsEditor.putString("MinimumBarometricValue", ide);
		prefsEditor.commit();
	}

	public String getHistoryMinute() {
		return appSharedPrefs.getString("HistoryMinute", "");
	}

	public void setHistoryMinute(String ide) {
		prefsEditor.putString("HistoryMinute", ide);
		prefsEditor.commit();
	}

	public String getLastAirPressureTime() {
		return appSharedPrefs.getString("LastAirPressureTime", "");
	}

	public void setLastAirPressureTime(String ide) {
		prefsEditor.putString("LastAirPressureTime", ide);
		prefsEditor.commit();
	}

	public String getLastAirPressureValue() {
		return appSharedPrefs.getString("LastAirPressureValue", "");
	}

	public void setLastAirPressureValue(String ide) {
		prefsEditor.putString("LastAirPressureValue", ide);
		prefsEditor.commit();
	}

	public String getLastTemprature() {
		return appSharedPrefs.getString("LastTemprature", "");
	}

	public void setLastTemprature(String ide) {
		prefsEditor.putString("LastTemprature", ide);
		prefsEditor.commit();
	}

	public String getIsPlaySoundAlarm() {
		return appSharedPrefs.getString("IsPlaySoundAlarm", "");
	}

	public void setIsPlaySoundAlarm(String ide) {
		prefsEditor.putString("IsPlaySoundAlarm", ide);
		prefsEditor.commit();
	}

	public String getIsPlaySoundWarning() {
		return appSharedPrefs.getString("IsPlaySoundWarning", "");
	}

	public void setIsPlaySoundWarning(String ide) {
		prefsEditor.putString("IsPlaySoundWarning", ide);
		prefsEditor.commit();
	}

	public String getIsPlaySoundFireStorm() {
		return appSharedPrefs.getString("IsPlaySoundFireStorm", "");
	}

	public void setIsPlaySoundFireStorm(String ide) {
		prefsEditor.putString("IsPlaySoundFireStorm", ide);
		prefsEditor.commit();
	}

	public String getLastAlarmWithSoundVibrateTime() {
		// Defaults to "0" instead of "", unlike the other string getters, so the value parses as a
		// number before any alarm time has been stored.
		return appSharedPrefs.getString("LastAlarmWithSoundVibrateTime", "0");
	}

	public void setLastAlarmWithSoundVibrateTime(String ide) {
		prefsEditor.putString("LastAlarmWithSoundVibrateTime", ide);
		prefsEditor.commit();
	}

	public String getLastWarningWithSoundVibrateTime() {
		// The key ends in "Tim", matching Constants.LAST_WARNING_TIME_WITH_SOUND_VIBRATE, and the
		// fire-storm key below is spelled the same way. Renaming either key would leave previously
		// stored values unread.
		return appSharedPrefs.getString("LastWarningWithSoundVibrateTim", "0");
	}

	public void setLastWarningWithSoundVibrateTime(String ide) {
		prefsEditor.putString("LastWarningWithSoundVibrateTim", ide);
		prefsEditor.commit();
	}

	public String getLastFireStormWithSoundVibrateTime() {
		return appSharedPrefs.getString("LastFireStormWithSoundVibrateTim",
				"0");
	}

	public void setLastFireStormWithSoundVibrateTime(String ide) {
		prefsEditor.putString("LastFireStormWithSoundVibrateTim", ide);
		prefsEditor.commit();
	}

	public int getErrorCount() {
		// Stored as an int with default 0. Reading a key with getInt after it was stored as a
		// string throws ClassCastException, so the type must stay consistent.
		return appSharedPrefs.getInt("ErrorCount", 0);
	}

	public void setErrorCount(int ide) {
		prefsEditor.putInt("ErrorCount", ide);
		prefsEditor.commit();
	}

}
