package com.obrelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrelin.util.AirPressureClass;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.DataBase;
import com.sollavan.R;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the app finds on a phone that has run a while: stored settings, readings, the network.
 */
public final class TestData {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Settings as the settings server hands them out: refresh 15 min, 24 h history. */
	public static AppPreferences storeSettings() {
		AppPreferences pref = new AppPreferences(context());
		pref.setRefreshTime("15");
		pref.setHistoryHours("24");
		pref.setHistoryMinute("0");
		pref.setDropValueAlarm("0.03");
		pref.setTimeDurationAlarm("3");
		pref.setMinimumBarometricValue("29.50");
		pref.setDropValueWarning("0.06");
		pref.setTimeDurationWarning("3");
		pref.setSelectedChartMeasureUnit("Hg");
		return pref;
	}

	/** A reading in inHg, taken minutesAgo minutes before now. */
	public static void addReading(String inHg, long minutesAgo) {
		AirPressureClass reading = new AirPressureClass();
		reading.setAirPressureValue(inHg);
		// Stored as epoch milliseconds in a string. For example, 30 × 60 minutes puts the reading
		// 30 hours back.
		reading.setDateTime(String.valueOf(System.currentTimeMillis() - minutesAgo * 60000));
		new DataBase(context()).insetPressureDetail(reading);
	}

	/** Each context (the application's and any activity's) has its own network managers. */
	public static void setOnline(boolean online, Context... activities) {
		// The application context always goes along with any activity contexts passed in.
		setOnline(context(), online);
		for (Context activity : activities) {
			setOnline(activity, online);
		}
	}

	private static void setOnline(Context c, boolean online) {
		// Only going offline marks every network DISCONNECTED. Going online re-enables Wi-Fi and
		// leaves the network infos as they are.
		if (!online) {
			ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			for (NetworkInfo info : cm.getAllNetworkInfo()) {
				shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
			}
		}
		((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(online);
	}

	/** Runs the main looper until the condition holds, for work that background threads post. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Fails after 15 seconds. The condition is checked at least once, after a looper run.
		long end = System.currentTimeMillis() + 15000;
		do {
			// Idled before each check so callbacks posted from background threads run first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/** The phone's last known place, from the network provider. */
	public static void setLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** The title of the notification posted under that id, null when there is none. */
	public static String notificationTitle(int id) {
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(id);
		return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
	}

	/** Whether a notification with that title is posted, whatever its id. */
	public static boolean notified(String title) {
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications().stream()
				.anyMatch(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE)));
	}

	/** A finger flung across the view from fromX to toX, 400 px in 100 ms. */
	public static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Height fixed at 300. The move halfway at 50 ms makes the motion a fling: 400 px in 100
		// ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the quick-action menu with its button and taps the item with that title. */
	public static void menu(View menuButton, String title) {
		menuButton.performClick();
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			TextView item = (TextView) tracks.getChildAt(i).findViewById(R.id.tv_title);
			if (item.getText().toString().equals(title)) {
				tracks.getChildAt(i).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A missing title fails the test instead of silently tapping nothing.
		throw new AssertionError("no menu item " + title);
	}

	public static void setNetworkLocation(boolean enabled) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
	}
}
