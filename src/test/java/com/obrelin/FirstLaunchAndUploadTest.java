/*
 * Tests three flows against a StandInServer whose settings rows and request log the tests edit and
 * read: the first launch of SplashActivity, the settings upload in SettingsActivity, and the OK
 * button of ErrorActivity. A good launch fills AppPreferences and PubVar from the row under id
 * "2", schedules the refresh alarm, and then moves on to PagerActivity. A failed fetch ends in a
 * toast and a finished splash with no alarm. setUp gives each test a new server with network
 * location switched on, and tearDown stops whichever server the field holds at the end.
 */
package com.obrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.obrelin.global.PubVar;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.DataBase;
import com.sollavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchAndUploadTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer();
		TestData.setNetworkLocation(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private SplashActivity launch() {
		// This uses the package manager's launch intent for the app, so the splash starts as it
		// would from a launcher tap.
		Intent launch = TestData.context().getPackageManager().getLaunchIntentForPackage("com.sollavan");
		return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) TestData.context().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void firstLaunchFetchesTheSettingsAndOpensTheTabs() throws Exception {
		server.settings.get("2").put("dropvaluewarning", "0.07");
		SplashActivity splash = launch();
		AppPreferences pref = new AppPreferences(splash);
		// Polls until the refresh alarm is scheduled, and only then reads the stored settings.
		TestData.waitFor(() -> !alarms().getScheduledAlarms().isEmpty());

		assertEquals("15", pref.getRefreshTime());
		assertEquals("24", pref.getHistoryHours());
		assertEquals("29.50", pref.getMinimumBarometricValue());
		assertEquals("Hg", pref.getSelectedChartMeasureUnit());
		assertEquals("2", PubVar.WEB_SERVICE_ID);
		// The alarm drop value comes from the row as served, while the warning value reflects the
		// 0.07 set above.
		assertEquals(0.03, PubVar.WEB_SERVICE_DROP_VALUE_ALARM, 0);
		assertEquals(0.07, PubVar.WEB_SERVICE_DROP_VALUE_WARNING, 0);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(15 * 60000, alarm.interval);
		assertEquals(111, shadowOf(alarm.operation).getRequestCode());

		// The splash stays open for a while before it hands over, so the test first checks that it
		// has not finished and then waits for it to finish.
		assertFalse(splash.isFinishing());
		TestData.waitFor(splash::isFinishing);
		assertEquals(PagerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstLaunchWithoutTheServerOrWithABadRowCloses() throws Exception {
		server.stop();
		SplashActivity splash = launch();
		TestData.waitFor(() -> splash.isFinishing());
		assertEquals("Something went wrong! Please try later", ShadowToast.getTextOfLatestToast());
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		server = new StandInServer();
		// A row missing isNotificationSend ends the same way as an unreachable server.
		server.settings.get("2").remove("isNotificationSend");
		SplashActivity second = launch();
		TestData.waitFor(() -> second.isFinishing());
		assertEquals("Something went wrong! Please try later", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstLaunchOfflineAsksForAConnection() {
		TestData.setOnline(false);
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("No internet Connection"));
		// No request reaches the server while offline.
		assertTrue(server.requests.isEmpty());
	}

	/**
	 * Fills the two settings fields, taps Done and confirms the Save Data dialog. The upload
	 * finishes later, so callers wait for its toast.
	 */
	private SettingsActivity settingsWith(String refresh, String historyHours) {
		TestData.storeSettings();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((EditText) settings.findViewById(R.id.edtRefreshTime)).setText(refresh);
		((EditText) settings.findViewById(R.id.edtHistoryHours)).setText(historyHours);
		settings.findViewById(R.id.btnDone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save Data", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return settings;
	}

	@Test
	public void uploadedSettingsAreStoredAndTheAlarmRescheduled() throws Exception {
		// This reading is 30 hours old. After a 2-hour history window is saved it has been
		// removed, as the empty readings table shows.
		TestData.addReading("29.90", 30 * 60);
		SettingsActivity settings = settingsWith("30", "2");
		TestData.waitFor(() -> "Settings Data Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));

		// The server row now holds the new values under refreshtime and historyhr.
		assertEquals("30", server.settings.get("2").get("refreshtime"));
		assertEquals("2", server.settings.get("2").get("historyhr"));
		AppPreferences pref = new AppPreferences(settings);
		assertEquals("30", pref.getRefreshTime());
		assertEquals("2", pref.getHistoryHours());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(30 * 60000, alarm.interval);
		assertEquals(111, shadowOf(alarm.operation).getRequestCode());
		assertTrue(new DataBase(settings).getAllDataFromTableName(0).isEmpty());
	}

	@Test
	public void uploadThatTheServerDoesNotTakeChangesNothing() throws Exception {
		server.stop();
		SettingsActivity settings = settingsWith("30", "24");
		TestData.waitFor(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
		// The failed upload leaves the stored refresh time at 15. A new server is put in the field
		// so that tearDown has a running one to stop.
		assertEquals("15", new AppPreferences(settings).getRefreshTime());
		server = new StandInServer();
	}

	@Test
	public void errorScreenOkInformsTheAdmin() throws Exception {
		Robolectric.buildActivity(ErrorActivity.class).setup().get().findViewById(R.id.dialog_yes).performClick();
		// Tapping OK on an error screen with no Type extra sends a request to the
		// send_notification path.
		TestData.waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("settings.stormsite.example/send_notification.php")));

		server.requests.clear();
		Intent cityNotFound = new Intent(TestData.context(), ErrorActivity.class).putExtra("Type", "City Not Found");
		Robolectric.buildActivity(ErrorActivity.class, cityNotFound).setup().get().findViewById(R.id.dialog_yes).performClick();
		// A missing request can't be waited for, so the test sleeps a fixed 300 ms and then checks
		// that the City Not Found screen sent none.
		Thread.sleep(300);
		assertFalse(server.requests.stream().anyMatch(r -> r.contains("send_notification")));
	}
}
