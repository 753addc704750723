/*
 * Collects static constants: the preference file and key names shared with AppPreferences,
 * pressure unit labels and bounds, message texts, millisecond durations, timer IDs, notification
 * texts and social-sharing settings. Every field is static final except TWELVE_TIME, a mutable
 * static long that starts at 0.
 */
package com.obrelin.util;

public class Constants {

	// Shared Preference
	public static final String PREFRENCE_NAME = "com.obrelin";

	/**
	 * These key strings are the same ones hard-coded in AppPreferences. Both must change together,
	 * or values already stored can no longer be found.
	 */
	public static final String HISTORY_HOURSE = "HistoryHours";
	public static final String REFRESH_TIME = "RefreshTime";
	public static final String MINIMUM_BAROMETRIC_VALUE = "MinimumBarometricValue";
	public static final String HISTORY_MINUTE = "HistoryMinute";
	public static final String TIME_DURATION_ALARM = "TimeDurationAlarm";
	public static final String DROP_VALUE_ALARM = "DropValueAlarm";
	public static final String TIME_DURATION_WARNING = "TimeDurationWarning";
	public static final String DROP_VALUE_WARNING = "DropValueWarning";
	public static final String CHART_MEASURE_UNIT = "SelectedChartMeasureUnit";

	public static final String IS_TIMER_RUNNING = "isTimerRunning";
	public static final String LATITUDE = "lat";
	public static final String LONGITUDE = "long";

	// Air Pressure Unit
	public static final String AIR_PRESSURE_MM_HG = "mm Hg";
	public static final String AIR_PRESSURE_HG = "Hg";
	public static final String AIR_PRESSURE_MB = "mb (millibar)";

	public static final String LAST_AIR_PRESSURE_VALUE = "LastAirPressureValue";
	public static final String LAST_AIR_PRESSURE_TIME = "LastAirPressureTime";
	public static final String LAST_TEMPRATURE_VALUE = "LastTemprature";
	public static final String ERROR_COUNT = "ErrorCount";
	public static final int MAX_ERROR_COUNT = 10;

	/**
	 * Ends in query=, so a location string can be appended directly.
	 */
	public static final String PRESSURE_SITE_URL = "http://www.wunderground.com/cgi-bin/findweather/getForecast?query=";
	public static final String PRESSURE_VALUE_IN_PREF = "pressureValue";

	/**
	 * The bounds are strings and must be parsed before any numeric comparison. Compared as
	 * strings, "9.00" would sort above "31.89".
	 */
	public static final String MINIMUM_AIR_PRESSURE_VALUE = "25.40";
	public static final String MAXIMUM_AIR_PRESSURE_VALUE = "31.89";

	/**
	 * Ends with a slash, so a path segment can be appended directly.
	 */
	public static final String RSS_URL = "http://rss.wunderground.com/auto/rss_full/global/stations/";

	// Message
	public static final String OK = "Ok";
	public static final String NO = "No";
	public static final String YES = "Yes";
	public static final String CANCEL = "Cancel";
	public static final String SOMETHING_WENT_WRONG = "Something went wrong!";
	public static final String PLEASE_WAIT = "Please wait...";
	public static final String NO_INTERNET_CONNECTION = "No Internet Connection";
	public static final String ERROR_DIALOG_TITLE = "New Version Coming Soon";
	public static final String ERROR_DIALOG_CONTENT = "Please wait for updated version for the app.";

	// Time Milliseconds
	public static final long MINUTE_MILLISECONDS = 60 * 1000;
	public static final long HOUR_MILLISECONDS = MINUTE_MILLISECONDS * 60;
	public static final long THREE_HOUR_MILLISECONDS = HOUR_MILLISECONDS * 3;
	public static final long SIX_HOUR_MILLISECONDS = HOUR_MILLISECONDS * 6;
	public static final long FIVE_HOUR_MILLISECONDS = HOUR_MILLISECONDS * 5;
	public static final long TWELVE_HOUR_MILLISECONDS = HOUR_MILLISECONDS * 12;
	public static final long EIGHT_HOUR_MILLISECONDS = HOUR_MILLISECONDS * 8;
	public static final long FOUR_HOUR_MILLISECONDS = HOUR_MILLISECONDS * 4;
	public static final long TWO_HOUR_MILLISECONDS = HOUR_MILLISECONDS * 2;

	/**
	 * Distinct timer identifiers; they must stay unique so each timer can be told apart.
	 */
	public static final int REFRESH_TIMER = 111;
	public static final int ALARM_TIMER = 222;
	public static final int WARNING_TIMER = 333;

	public static final String SUCCESS = "Success";
	public static final String FAILURE = "Failure";

	/**
	 * Preference keys matching the IsPlaySound getters and setters in AppPreferences.
	 */
	public static final String IS_PLAY_SOUND_VIBRATE_GALE_WARNING = "IsPlaySoundWarning";
	public static final String IS_PLAY_SOUND_VIBRATE_GALE_FIRE_STORM = "IsPlaySoundFireStorm";
	public static final String IS_PLAY_SOUND_VIBRATE_ALARM = "IsPlaySoundAlarm";

	public static final long SOUND_VIBRATE_TIME = 3;

	public static final String LAST_ALARM_TIME_WITH_SOUND_VIBRATE = "LastAlarmWithSoundVibrateTime";
	/**
	 * Spelled with "Tim", exactly as in AppPreferences; correcting the spelling here alone would
	 * point at a different key.
	 */
	public static final String LAST_WARNING_TIME_WITH_SOUND_VIBRATE = "LastWarningWithSoundVibrateTim";
	public static final String LAST_FIRE_STORM_TIME_WITH_SOUND_VIBRATE = "LastFireStormWithSoundVibrateTim";

	public static final String ALARM_NOTIFICATION = "A storm is nearby.  Expect rain and winds having speeds of 13.5 knots (25 km/h or 15 mph) or greater.";
	public static final String GAIL_WARNING_NOTIFICATION = "A Gale Force wind of 34-40 knots (62-74 km/h or 39-46 mph) is nearby your immediate location. Expect near 5m waves (or greater) at sea and be aware that cars can veer on roads. Mariners without proper experience of Gale conditions need to seek safe harbour prior to onset.";
	public static final String FIRE_STORM_NOTIFICATION = "Firestorm Conditions now exist if a fire is present. The very rapid fall in barometric pressure prior to the onset of a firestorm can produce impaired concentration and poorer decision making.  You cannot fight a firestorm.  Immediate evacuation is your best option.";

	/*FACEBOOK ACCESS*/
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * final fixes only the array reference, so its element can still be reassigned.
	 */
	public static final String[] PERMISSIONS = new String[] { "publish_stream" };
	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";
	public static final String KEY = "facebook-credentials";
	public static final String FACEBOOK_WALLPOST = "Your friends will thank you when they get their personal Stormy Weather forecast for their location. It will be like having a forecaster in their pocket - automatic Storm Alarm and Gale Warnings. Why not tell them now.";
	public static final String TWITTER_WALLPOST = "Your friends will thank you when they get their own personal #Stormy Weather forecast for their location. Why not tell them now.";
	/**
	 * The only non-final field here; it stays 0 until assigned.
	 */
	public static long TWELVE_TIME;
}
