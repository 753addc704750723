/*
 * Drives the alarm receiver that refreshes readings against a local HTTP server object, then
 * checks what one refresh leaves behind. That covers the stored reading, the last temperature and
 * pressure in the preferences, notifications, started activities, the rescheduled alarm and the
 * open dashboard's views. Each test gets stored settings and a location from setUp, may add older
 * readings through TestData and change the server's station values, then calls tick, which blocks
 * until the refresh has finished. The server is stopped after every test.
 */
package com.obrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obrelin.fragment.DashboardFragment;
import com.obrelin.global.PubVar;
import com.obrelin.util.AirPressureClass;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.DataBase;
import com.sollavan.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInServer;

/**
 * The refresh tick against the stand-in weather services, near Sydney airport (station YSSY).
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshTickTest {

	/**
	 * Request prefix of the settings download; tick counts requests with it to tell when a refresh
	 * has reached that step.
	 */
	private static final String SETTINGS_GET = "settings.stormsite.example/get_settings_data.php";

	private StandInServer server;
	private AppPreferences pref;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer();
		pref = TestData.storeSettings();
		// The gale warning is expected under this id, as the storm tests read notification 7.
		PubVar.NotificationID = 7;
		TestData.setLocation(-33.9, 151.2);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** One alarm tick, until the settings fetched again from the server have been applied. */
	private void tick() throws InterruptedException {
		// Counted before the broadcast, so a settings request from an earlier tick in the same
		// test is not taken for this one.
		long before = server.requests.stream().filter(r -> r.startsWith(SETTINGS_GET)).count();
		RefreshTimerBroadcastReceiver receiver = new RefreshTimerBroadcastReceiver();
		receiver.onReceive(TestData.context(), new Intent());
		TestData.waitFor(() -> server.requests.stream().filter(r -> r.startsWith(SETTINGS_GET)).count() > before);
		// The receiver's objGetSettingsData field is read by reflection; the tick counts as done
		// once it is null after the new request, so assertions made earlier could see settings not
		// yet applied.
		TestData.waitFor(() -> ReflectionHelpers.getField(receiver, "objGetSettingsData") == null);
	}

	private static List<AirPressureClass> readings() {
		return new DataBase(TestData.context()).getAllDataFromTableName(0);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) TestData.context().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void tickStoresTheNearestStationsReading() throws Exception {
		tick();
		List<AirPressureClass> readings = readings();
		assertEquals(1, readings.size());
		assertEquals("29.92", readings.get(0).getAirPressureValue());
		assertEquals("21", pref.getLastTemprature().trim());
		assertEquals("29.92", pref.getLastAirPressureValue());
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("rss.wunderground.com/auto/rss_full/global/stations/YSSY.xml")));
	}

	@Test
	public void withNoAirportNearTheCoordinatesGiveTheReading() throws Exception {
		// Coordinates with no airport near them make the refresh query by latitude and longitude,
		// as the request check below asserts.
		TestData.setLocation(-40, 160);
		// 20.6 degrees comes back stored as "21.0", rounded to whole degrees but written with one
		// decimal.
		server.station("YSSY").celsius = 20.6;
		tick();
		// Parsed and compared within 0.005, unlike the exact text match of the first test.
		assertEquals(29.92, Double.parseDouble(readings().get(0).getAirPressureValue()), 0.005);
		assertEquals("21.0", pref.getLastTemprature());
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("api.openweathermap.org/data/2.5/weather?lat=-40.0&lon=160.0")));
	}

	@Test
	public void fallingPressureRaisesTheStormAlarmAndTheGaleWarning() throws Exception {
		// Readings 2 h and 1 h old, so the new 29.40 is a 0.20 inHg fall in two hours, far past
		// the stored 0.03 alarm drop and 0.06 warning drop within 3 h.
		TestData.addReading("29.60", 120);
		TestData.addReading("29.50", 60);
		server.station("YSSY").inHg = 29.40;
		tick();
		assertEquals(AlarmScreenActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals("Stormy Weather!!!", TestData.notificationTitle(1));
		// On the first storm alarm, notification 1 carries the default sound.
		assertTrue((notifications().getNotification(1).defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals("Gale Warning!!", TestData.notificationTitle(7));
		assertNull(TestData.notificationTitle(0));

		((NotificationManager) TestData.context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		server.station("YSSY").inHg = 29.30;
		tick();
		assertEquals(AlarmScreenActivity.class.getName(), nextActivity().getComponent().getClassName());
		// On the repeated alarm, notification 1 is posted again but without the default sound.
		assertEquals(0, notifications().getNotification(1).defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void steadyPressureRaisesNothing() throws Exception {
		// Same value an hour ago and now gives no fall, and 45 degrees alone raises neither an
		// alarm nor a notification.
		TestData.addReading("29.40", 60);
		server.station("YSSY").inHg = 29.40;
		server.station("YSSY").celsius = 45;
		tick();
		assertNull(nextActivity());
		assertEquals(0, notifications().size());
	}

	@Test
	public void fireStormNeedsHeatLowPressureAndAFastFall() throws Exception {
		TestData.addReading("30.00", 120);
		// 29.60 after 30.00 two hours earlier falls 0.40, enough for the gale warning, but 29.60
		// is still above the stored 29.50 ceiling and no fire storm (id 0) is posted.
		server.station("YSSY").inHg = 29.60;
		server.station("YSSY").celsius = 45;
		tick();
		assertEquals("Gale Warning!!", TestData.notificationTitle(7));
		assertNull(TestData.notificationTitle(0));

		// A reading of 29.40 from 100 min ago and a current 29.00 take the pressure below the
		// ceiling while still hot, and notification 0 becomes the fire storm warning.
		TestData.addReading("29.40", 100);
		server.station("YSSY").inHg = 29.00;
		tick();
		assertEquals("Fire Storm Warning!!", TestData.notificationTitle(0));
	}

	@Test
	public void tickTakesNewSettingsAndDropsOldReadings() throws Exception {
		// Both readings, 30 h and 5 h old, are older than the one hour of history the server is
		// about to send, so the one reading left after the tick is the new one.
		TestData.addReading("29.90", 30 * 60);
		TestData.addReading("29.90", 5 * 60);
		// The server's settings under key "2" are changed so the tick downloads a 30 min refresh
		// and 1 h of history.
		server.settings.get("2").put("refreshtime", "30");
		server.settings.get("2").put("historyhr", "1");
		tick();
		assertEquals("30", pref.getRefreshTime());
		assertEquals("1", pref.getHistoryHours());
		assertEquals(1, readings().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) TestData.context().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The repeating alarm is rescheduled at the new refresh time, 30 min being 1,800,000 ms,
		// under request code 111.
		assertEquals(30 * 60000, alarm.interval);
		assertEquals(111, shadowOf(alarm.operation).getRequestCode());
	}

	@Test
	public void tickUpdatesTheOpenDashboard() throws Exception {
		TestData.addReading("30.00", 50);
		// Opening the tabs creates the dashboard fragment whose static views the tick then
		// updates.
		Robolectric.buildActivity(PagerActivity.class).setup();
		server.station("YSSY").inHg = 29.90;
		tick();
		// 30.00 inHg 50 min ago to 29.90 now is a 0.10 inHg fall, about 3.39 mb, shown as "3.4 mb"
		// with a down arrow; 29.90 inHg is 1012.53 mb.
		assertEquals("3.4 mb", DashboardFragment.txt1HourPressure.getText().toString());
		assertEquals(R.drawable.pressure_arrow_down, shadowOf(DashboardFragment.imgArrow1Hour.getBackground()).getCreatedFromResId());
		assertEquals("1012.53 mb", DashboardFragment.txtLastPressureValue.getText().toString());
	}

	@Test
	public void unreadableFeedsAreCountedAndTheEleventhOpensTheErrorScreen() throws Exception {
		// A NaN pressure makes the feed unreadable; tick is not used here, and the test waits
		// instead for the error count to reach 1.
		server.station("YSSY").inHg = Double.NaN;
		new RefreshTimerBroadcastReceiver().onReceive(TestData.context(), new Intent());
		TestData.waitFor(() -> pref.getErrorCount() == 1);
		assertNull(nextActivity());
		assertTrue(readings().isEmpty());

		// From 10, the next unreadable feed makes 11 and opens the error screen, where the single
		// error above opened nothing.
		pref.setErrorCount(10);
		new RefreshTimerBroadcastReceiver().onReceive(TestData.context(), new Intent());
		TestData.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(11, pref.getErrorCount());
		assertEquals(ErrorActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void offlineTickFetchesNothing() throws Exception {
		TestData.setOnline(false);
		new RefreshTimerBroadcastReceiver().onReceive(TestData.context(), new Intent());
		// No condition marks the end of an offline tick, so the test sleeps, lets waitFor idle the
		// main looper once, then checks that no request went out.
		Thread.sleep(300);
		TestData.waitFor(() -> true);
		assertTrue(server.requests.isEmpty());
		assertTrue(readings().isEmpty());
	}
}
