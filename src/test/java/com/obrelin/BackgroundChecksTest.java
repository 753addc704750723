/*
 * Tests boot-time alarm scheduling and the background checks of MasterService, MasterServiceNew
 * and MasterServiceSever. Readings are seeded through TestData, and results are read from PubVar
 * fields and from posted notifications. A check is reached in one of two ways. start runs a
 * service's own loop, and the test then waits for PubVar.NORMAL_ALARM_NOTIFY to drop or for a
 * notification to appear. check and checkCreatedHoursAgo instead call one private check method by
 * name on a service that has been created but not started. Pressure results are in millibars, at
 * about 33.86 mb per inHg of the seeded readings.
 */
package com.obrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obrelin.global.MasterService;
import com.obrelin.global.MasterServiceNew;
import com.obrelin.global.MasterServiceSever;
import com.obrelin.global.PubVar;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.DataBase;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Boot and the three background checks, over readings (in inHg) in the app's own database.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundChecksTest {

	private AppPreferences pref;

	@Before
	public void setUp() {
		// PubVar is static and shared by every test, so these fields are reset before each one.
		pref = TestData.storeSettings();
		PubVar.AppContext = TestData.context();
		// Tests treat this flag turning false as the sign that a warning was raised, so it has to
		// start out true.
		PubVar.NORMAL_ALARM_NOTIFY = true;
		PubVar.DASHBOARD_3_HOUR_PRESSURE = 0;
	}


	/** A created service with its checks run once each, as its loop runs them. */
	private static <T extends Service> T check(Class<T> type, String... checks) {
		// Only create runs, so onStartCommand and its loop never start. Each named method runs
		// once on the test thread, in the order given.
		T service = Robolectric.buildService(type).create().get();
		for (String check : checks) {
			ReflectionHelpers.callInstanceMethod(service, check);
		}
		return service;
	}

	/** The service as SplashActivity starts it: its loop's first pass runs at once. */
	private static <T extends Service> ServiceController<T> start(Class<T> type) {
		// Start id 1 is the first start. restartAndDestroyEndTheLoop later sends id 2 to check
		// what a repeated start does.
		return Robolectric.buildService(type).create().startCommand(0, 1);
	}

	@Test
	public void bootSchedulesTheRefreshAlarmFromTheStoredRefreshTime() {
		AlarmManager alarmManager = (AlarmManager) TestData.context().getSystemService(Context.ALARM_SERVICE);
		// A refresh time that is not a number leaves no alarm scheduled after boot.
		pref.setRefreshTime("abc");
		TestData.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is only delivered once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

		pref.setRefreshTime("20");
		TestData.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// A refresh time of 20 minutes gives an interval of 20 × 60000 = 1,200,000 ms. The alarm
		// uses a pending intent with request code 111 aimed at RefreshTimerBroadcastReceiver.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		assertEquals(20 * 60000, alarm.interval);
		assertEquals(111, shadowOf(alarm.operation).getRequestCode());
		assertEquals(RefreshTimerBroadcastReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void masterServiceWarnsEarlyOfACycloneWhenPressureIsLowAndSteady() throws Exception {
		// The readings from five hours ago and one hour ago are equal, so there is no change, and
		// the last pressure of 985 mb counts as low.
		TestData.addReading("29.10", 5 * 60);
		TestData.addReading("29.10", 60);
		PubVar.DASHBOARD_LAST_PRESSURE_VALUE = 985;
		ServiceController<MasterService> service = start(MasterService.class);
		assertTrue(PubVar.IS_MASTER_SERVICE_RUNNING);
		TestData.waitFor(() -> !PubVar.NORMAL_ALARM_NOTIFY);
		// MasterService posts the early cyclone warning under notification id 2.
		assertEquals("Cyclone/Hurricane/Typhoon Early Warning", TestData.notificationTitle(2));
		service.destroy();
		// Destroying the service clears its running flag.
		assertFalse(PubVar.IS_MASTER_SERVICE_RUNNING);
	}

	@Test
	public void masterServiceWarnsOfASevereThunderstormAndOfACyclone() throws Exception {
		// The fall from eleven hours ago to one hour ago is 0.25 inHg, about 8.5 mb. It comes with
		// a last pressure of 995 and a 3-hour value of 4.
		TestData.addReading("29.60", 11 * 60);
		TestData.addReading("29.35", 60);
		PubVar.DASHBOARD_LAST_PRESSURE_VALUE = 995;
		PubVar.DASHBOARD_3_HOUR_PRESSURE = 4;
		ServiceController<MasterService> service = start(MasterService.class);
		TestData.waitFor(() -> !PubVar.NORMAL_ALARM_NOTIFY);
		assertTrue(TestData.notified("Severe Thunderstorm Warning"));
		service.destroy();

		// The new 29.10 reading, with last pressure 985, sets up the cyclone case. Resetting the
		// flag lets the second wait see a fresh warning rather than the old one.
		TestData.addReading("29.10", 30);
		PubVar.DASHBOARD_LAST_PRESSURE_VALUE = 985;
		PubVar.NORMAL_ALARM_NOTIFY = true;
		start(MasterService.class);
		TestData.waitFor(() -> !PubVar.NORMAL_ALARM_NOTIFY);
		assertTrue(TestData.notified("Cyclone/Hurricane/Typhoon Warning"));
	}

	/** A second start command, then the end of the service, each stop the loop that ran. */
	private static void restartAndDestroyEndTheLoop(ServiceController<?> service, Supplier<Thread> loop) throws Exception {
		// The first loop thread is captured before the restart. The field is read again after
		// destroy, so the last loop stored there is the one checked. Each join waits at most five
		// seconds.
		Thread first = loop.get();
		service.startCommand(0, 2);
		first.join(5000);
		assertFalse(first.isAlive());
		service.destroy();
		loop.get().join(5000);
		assertFalse(loop.get().isAlive());
	}

	@Test
	public void earlyCycloneHoldsBackOnAChangeOrOutsideTheBand() {
		// 28.90 five hours ago and 29.00 one hour ago differ by 0.10 inHg, about 3.4 mb. That is
		// enough to hold the warning back even though 985 mb is in range, and the change is still
		// stored.
		TestData.addReading("28.90", 5 * 60);
		TestData.addReading("29.00", 60);
		PubVar.DASHBOARD_LAST_PRESSURE_VALUE = 985;
		PubVar.NORMAL_ALARM_NOTIFY = true;
		check(MasterService.class, "processEarlyCycloneNotification");
		assertTrue(PubVar.NORMAL_ALARM_NOTIFY);
		assertEquals(3.4, PubVar.DASHBOARD_6_HOUR_PRESSURE, 0);

		// After the stored change is cleared, a last pressure of 995, and then a flag that is
		// already false, each stop the check before it stores anything. This is why the 6-hour
		// value stays 0.
		TestData.addReading("29.00", 30);
		PubVar.DASHBOARD_6_HOUR_PRESSURE = 0;
		PubVar.DASHBOARD_LAST_PRESSURE_VALUE = 995;
		check(MasterService.class, "processEarlyCycloneNotification");
		PubVar.DASHBOARD_LAST_PRESSURE_VALUE = 985;
		PubVar.NORMAL_ALARM_NOTIFY = false;
		check(MasterService.class, "processEarlyCycloneNotification");
		assertNull(TestData.notificationTitle(2));
		assertEquals(0, PubVar.DASHBOARD_6_HOUR_PRESSURE, 0);
	}

	/** Readings ten minutes apart, the last ten minutes ago. */
	private static void everyTenMinutes(String... values) {
		for (int i = 0; i < values.length; i++) {
			// With five values the readings land 50, 40, 30, 20 and 10 minutes ago, oldest first.
			TestData.addReading(values[i], 10 * (values.length - i));
		}
	}

	/** A service created hours ago, whose check is then run once. */
	private static <T extends Service> void checkCreatedHoursAgo(Class<T> type, int hours, String check) {
		T service = Robolectric.buildService(type).create().get();
		// The long literal keeps hours × 3,600,000 from overflowing an int beyond about 596 hours.
		// Here 10 hours moves the field back 36,000,000 ms.
		ReflectionHelpers.setField(service, "currentTime", System.currentTimeMillis() - hours * 3600000L);
		ReflectionHelpers.callInstanceMethod(service, check);
	}

	@Test
	public void masterServiceNewWarnsOfACycloneAndASupercell() throws Exception {
		// falling by exactly 0.125 inHg each time: 16.9 mb in all
		everyTenMinutes("29.5", "29.375", "29.25", "29.125", "29.0");
		// The last pressure is 982 and the 3-hour value starts at 5. The later assertion shows the
		// loop replaces it with the 16.9 mb fall.
		PubVar.DASHBOARD_LAST_PRESSURE_VALUE = 982;
		PubVar.DASHBOARD_3_HOUR_PRESSURE = 5;
		ServiceController<MasterServiceNew> service = start(MasterServiceNew.class);
		assertTrue(PubVar.IS_MASTER_SERVICE_NEW_RUNNING);
		TestData.waitFor(() -> TestData.notificationTitle(2) != null);
		// This loop posts the cyclone warning under id 3 and the supercell warning under id 2.
		assertEquals("Cyclone/Hurricane/Typhoon Warning", TestData.notificationTitle(3));
		assertEquals("Supercell Thunderstorm and Tornado", TestData.notificationTitle(2));
		assertEquals(16.9, PubVar.DASHBOARD_3_HOUR_PRESSURE, 0);
		assertFalse(PubVar.NORMAL_ALARM_NOTIFY);
		restartAndDestroyEndTheLoop(service, () -> PubVar.MainServiceThreadNew);
		assertFalse(PubVar.IS_MASTER_SERVICE_NEW_RUNNING);
	}

	@Test
	public void cycloneHoldsBackOnASmallFallInTheLastEightHours() {
		// Even with the service created ten hours ago, the check counts only the last eight hours.
		// 29.00 to 28.90 is 0.10 inHg, or 3.4 mb. Including the 29.20 reading would have given
		// 10.2.
		TestData.addReading("29.20", 12 * 60);
		TestData.addReading("29.00", 7 * 60);
		TestData.addReading("28.90", 60);
		PubVar.DASHBOARD_LAST_PRESSURE_VALUE = 980;
		PubVar.DASHBOARD_3_HOUR_PRESSURE = 5;
		checkCreatedHoursAgo(MasterServiceNew.class, 10, "processCycloneNotification");
		assertEquals(3.4, PubVar.DASHBOARD_8_HOUR_PRESSURE, 0);
		assertTrue(PubVar.NORMAL_ALARM_NOTIFY);

		// The new 28.70 reading makes the eight-hour fall 29.00 − 28.70 = 0.30 inHg, or 10.2 mb.
		// Even so, with the 3-hour value at 3.9, no cyclone notification (id 3) appears.
		TestData.addReading("28.70", 30);
		PubVar.DASHBOARD_3_HOUR_PRESSURE = 3.9;
		check(MasterServiceNew.class, "processCycloneNotification");
		assertEquals(10.2, PubVar.DASHBOARD_8_HOUR_PRESSURE, 0);
		assertNull(TestData.notificationTitle(3));

		// a sharp rise is no fall
		TestData.addReading("29.30", 10);
		PubVar.DASHBOARD_3_HOUR_PRESSURE = 5;
		check(MasterServiceNew.class, "processCycloneNotification");
		// 29.00 to 29.30 is a 0.30 inHg rise, and it is stored with a negative sign as −10.2.
		assertEquals(-10.2, PubVar.DASHBOARD_8_HOUR_PRESSURE, 0);
		assertNull(TestData.notificationTitle(3));
	}

	@Test
	public void supercellWarnsOnAnEvenFallInHundredthsOverTheLastHours() {
		// The 29.90 reading from eight hours back is not counted. The 3-hour value is 29.20 −
		// 29.08 = 0.12 inHg, about 4.1 mb, falling in even steps of 0.03.
		TestData.addReading("29.90", 8 * 60);
		everyTenMinutes("29.20", "29.17", "29.14", "29.11", "29.08");
		checkCreatedHoursAgo(MasterServiceNew.class, 10, "processEarlySuperCellNotification");
		assertEquals(4.1, PubVar.DASHBOARD_3_HOUR_PRESSURE, 0);
		assertEquals("Supercell Thunderstorm and Tornado", TestData.notificationTitle(2));
	}

	@Test
	public void supercellHoldsBackOnAnUnevenFallOrHighPressure() {
		// The last step, 29.125 to 28.5, is five times the earlier 0.125 steps. The full 1.0 inHg
		// fall, 33.9 mb, is still stored, and the flag that was set false beforehand is set back
		// to true.
		everyTenMinutes("29.5", "29.375", "29.25", "29.125", "28.5");
		PubVar.NORMAL_ALARM_NOTIFY = false;
		check(MasterServiceNew.class, "processEarlySuperCellNotification");
		assertTrue(PubVar.NORMAL_ALARM_NOTIFY);
		assertEquals(33.9, PubVar.DASHBOARD_3_HOUR_PRESSURE, 0);

		// A newest reading of 30.00 makes the check stop before it stores a 3-hour value, and no
		// supercell notification results.
		TestData.addReading("30.00", 5);
		PubVar.DASHBOARD_3_HOUR_PRESSURE = 0;
		check(MasterServiceNew.class, "processEarlySuperCellNotification");
		assertEquals(0, PubVar.DASHBOARD_3_HOUR_PRESSURE, 0);
		assertNull(TestData.notificationTitle(2));
	}

	@Test
	public void masterServiceSeverWarnsOfASevereThunderstorm() throws Exception {
		// These are the same readings as the MasterService severe case. This service posts under
		// id 4 and also records the severe alarm in DataBase.
		TestData.addReading("29.60", 11 * 60);
		TestData.addReading("29.35", 60);
		PubVar.DASHBOARD_LAST_PRESSURE_VALUE = 995;
		PubVar.DASHBOARD_3_HOUR_PRESSURE = 4;
		ServiceController<MasterServiceSever> service = start(MasterServiceSever.class);
		assertTrue(PubVar.IS_MASTER_SERVICE_SEVER_RUNNING);
		TestData.waitFor(() -> !PubVar.NORMAL_ALARM_NOTIFY);
		assertEquals("Severe Thunderstorm Warning", TestData.notificationTitle(4));
		assertTrue(new DataBase(TestData.context()).isSevereAlarm());
		restartAndDestroyEndTheLoop(service, () -> PubVar.MainServiceThreadSever);
		assertFalse(PubVar.IS_MASTER_SERVICE_SEVER_RUNNING);
	}

	@Test
	public void severeThunderstormLooksBackTwelveHoursFromEachCheck() {
		// Even with the service created ten hours ago, the check looks back twelve hours from now.
		// 29.55 eleven hours ago down to 29.40 is 0.15 inHg, 5.1 mb, and the 20-hour-old 29.60 is
		// left out. No warning is raised.
		TestData.addReading("29.60", 20 * 60);
		TestData.addReading("29.55", 11 * 60);
		TestData.addReading("29.40", 60);
		PubVar.DASHBOARD_LAST_PRESSURE_VALUE = 995;
		PubVar.DASHBOARD_3_HOUR_PRESSURE = 4;
		checkCreatedHoursAgo(MasterServiceSever.class, 10, "processSevereNotification");
		assertEquals(5.1, PubVar.DASHBOARD_12_HOUR_PRESSURE, 0);
		assertTrue(PubVar.NORMAL_ALARM_NOTIFY);
		assertNull(TestData.notificationTitle(4));

		// With last pressure 1010 and a newly created service, the value does not change. Counting
		// the new 29.00 reading would have given 29.55 − 29.00 = 0.55 inHg, about 18.6 mb.
		PubVar.DASHBOARD_LAST_PRESSURE_VALUE = 1010;
		TestData.addReading("29.00", 30);
		check(MasterServiceSever.class, "processSevereNotification");
		assertEquals(5.1, PubVar.DASHBOARD_12_HOUR_PRESSURE, 0);
	}

	@Test
	public void splashStartsNoSecondCopyOfARunningCheck() {
		TestData.setNetworkLocation(true);
		start(MasterService.class);
		start(MasterServiceNew.class);
		start(MasterServiceSever.class);
		// The three starts above set every running flag, so setting up SplashActivity starts no
		// further service.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedService());
	}
}
