package com.obrelin.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import java.io.File;

/**
 * Preference shortcuts on the Constants.PREFRENCE_NAME file, the last known location and the log
 * dump.
 */
public class Utils {

	public static void saveBoolPrefrence(Context context, String key, boolean value) {
		// commit writes before returning, so a read right after sees the value.
		context.getSharedPreferences(Constants.PREFRENCE_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}

	public static boolean getBoolPrefrence(Context context, String key) {
		// A key never saved reads as false.
		return context.getSharedPreferences(Constants.PREFRENCE_NAME, Context.MODE_PRIVATE)
				.getBoolean(key, false);
	}

	public static void savePrefrence(Context context, String key, String value) {
		context.getSharedPreferences(Constants.PREFRENCE_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/**
	 * The last known location from the network provider, else from GPS; null when neither has one.
	 */
	public static Location getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// GPS is only asked when the network provider has no fix.
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return location != null ? location : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Dumps the device log to logcat.txt on external storage; where logcat can't be run, nothing
	 * is written.
	 */
	public static void storeInLogCats() {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), "logcat.txt");
			// -d dumps the current buffer and exits, -f writes it to the file. exec does not wait,
			// so the file may still be filling when this returns.
			Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-f", file.getAbsolutePath() });
		} catch (Exception e) {
			Debugger.debugE(e.toString());
		}
	}
}
