/*
 * When a broadcast arrives, schedules a repeating wake-up alarm that sends broadcasts to
 * RefreshTimerBroadcastReceiver, using the stored refresh time in minutes as the interval.
 */
package com.obrelin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrelin.util.AppPreferences;
import com.obrelin.util.Constants;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		AppPreferences appPref = new AppPreferences(context);

		try {
			// The stored refresh time is in minutes and is multiplied into milliseconds. A
			// non-numeric value throws here, so no alarm is set.
			long milliSeconds = Long.parseLong(appPref.getRefreshTime()) * Constants.MINUTE_MILLISECONDS;

			Intent myIntent = new Intent(context,
					RefreshTimerBroadcastReceiver.class);

			// The same request code and target give back the same PendingIntent on each run, so
			// setRepeating replaces any earlier refresh alarm rather than adding a second one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					Constants.REFRESH_TIMER, myIntent, 0);

			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// The first trigger is the current time, so a refresh fires right away and then
			// repeats at the interval.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), milliSeconds, pendingIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
