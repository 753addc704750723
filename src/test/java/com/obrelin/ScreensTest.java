/*
 * Opens the app's single screens directly with Robolectric and drives them by clicks, key presses
 * and swipes. The screens are the info and error screens, settings with its field checks and
 * manual readings, the standalone dashboard, the swipe screens, chart, history, the web viewer,
 * the paged table of readings and the PDF fragment. setUp stores the usual settings and points
 * PubVar.AppContext at the application before each test. Assertions read what each screen shows
 * and which activity it starts next, along with dialogs, toasts, notifications and the readings
 * kept in DataBase.
 */
package com.obrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrelin.fragment.ViewPDFFragment;
import com.obrelin.global.ActivitySQLTableViewHTML;
import com.obrelin.global.PubVar;
import com.obrelin.util.AirPressureClass;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.DataBase;
import com.sollavan.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private AppPreferences pref;

	@Before
	public void setUp() {
		pref = TestData.storeSettings();
		// Set for every test so code reading PubVar.AppContext finds the application.
		PubVar.AppContext = TestData.context();
	}

	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void back(Activity activity) {
		// Only the down event of the back key is sent, straight to onKeyDown.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String started(Activity activity) {
		// Pops the next started intent from the activity's shadow, so each call consumes one start
		// and a later call sees the start after it.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}


	@Test
	public void appInfoShowsTheVersionAndGoesBack() {
		AppInfoActivity info = open(AppInfoActivity.class);
		assertEquals("Version 1.0", text(info, R.id.txtVersionName));
		info.findViewById(R.id.btnBack).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void errorScreenResetsTheErrorCountAndStopsTheRefresh() {
		Intent refresh = new Intent(TestData.context(), RefreshTimerBroadcastReceiver.class);
		AlarmManager alarms = (AlarmManager) TestData.context().getSystemService(Context.ALARM_SERVICE);
		// A repeating refresh alarm under request code 111 is scheduled first, so an empty alarm
		// list after leaving the error screen shows the screen cancelled it.
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, 0, 60000, PendingIntent.getBroadcast(TestData.context(), 111, refresh, 0));
		// Eleven errors, the count at which a refresh opens this screen.
		pref.setErrorCount(11);
		ErrorActivity error = open(ErrorActivity.class);
		assertEquals("New Version Coming Soon", text(error, R.id.dialogtitle));
		back(error);
		assertTrue(error.isFinishing());
		assertEquals(0, pref.getErrorCount());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// With a "Type" extra the same screen shows that type as its title with a matching
		// message, and its yes button closes it.
		Intent cityNotFound = new Intent(TestData.context(), ErrorActivity.class).putExtra("Type", "City Not Found");
		ErrorActivity city = Robolectric.buildActivity(ErrorActivity.class, cityNotFound).setup().get();
		assertEquals("City Not Found", text(city, R.id.dialogtitle));
		assertEquals("Sorry, Your city is not available in Stormy Weather app.", text(city, R.id.message));
		city.findViewById(R.id.dialog_yes).performClick();
		assertTrue(city.isFinishing());
	}

	@Test
	public void settingsShowTheStoredValuesAndTakeATemperature() {
		SettingsActivity settings = open(SettingsActivity.class);
		// Shown values come from storeSettings: refresh 15 and minimum 29.50.
		assertEquals("15", text(settings, R.id.edtRefreshTime));
		assertEquals("29.50", text(settings, R.id.edtMinBarometricValue));
		EditText temperature = (EditText) settings.findViewById(R.id.edtTemperatureValue);
		// Text that is not a number gets an error on the field; a number is saved as the last
		// temperature.
		temperature.setText("hot");
		settings.findViewById(R.id.btnAddTemperature).performClick();
		assertEquals("Please enter Proper value", temperature.getError().toString());
		temperature.setText("42");
		settings.findViewById(R.id.btnAddTemperature).performClick();
		assertEquals("42", pref.getLastTemprature());
	}

	private static void addManually(SettingsActivity settings, String inHg) {
		((EditText) settings.findViewById(R.id.edtManualSeaLevelPressureValue)).setText(inHg);
		settings.findViewById(R.id.btnAdd).performClick();
	}

	@Test
	public void manualReadingOutsideTheRangeOrNotANumberIsRefused() {
		SettingsActivity settings = open(SettingsActivity.class);
		EditText field = (EditText) settings.findViewById(R.id.edtManualSeaLevelPressureValue);
		// The accepted range is 25.40 to 31.89 inHg, so 25.39 and 31.90 sit just outside either
		// end and get the range error, while text gets the general one.
		addManually(settings, "25.39");
		assertEquals("Sea level pressure should be between 25.40 and 31.89!", field.getError().toString());
		addManually(settings, "31.90");
		assertEquals("Sea level pressure should be between 25.40 and 31.89!", field.getError().toString());
		addManually(settings, "low");
		assertEquals("Please enter Proper value", field.getError().toString());
		// None of the three refused values reaches the database.
		assertTrue(new DataBase(settings).getAllDataFromTableName(0).isEmpty());
	}

	@Test
	public void manualReadingIsStoredAndRaisesTheStormAlarmAndGaleWarning() {
		// Readings 30 h, 2 h and 1 h old; with 24 h of history the oldest is gone once the manual
		// 29.00 is added, leaving three.
		TestData.addReading("29.90", 30 * 60);
		TestData.addReading("29.60", 120);
		TestData.addReading("29.50", 60);
		SettingsActivity settings = open(SettingsActivity.class);
		addManually(settings, "29.00");

		List<AirPressureClass> readings = new DataBase(settings).getAllDataFromTableName(0);
		assertEquals(3, readings.size());
		AirPressureClass added = readings.get(2);
		assertEquals("29.00", added.getAirPressureValue());
		// The manual reading is stamped 15 min, the stored refresh time, after the latest stored
		// reading rather than by the clock, so here it lands 45 min ago.
		assertEquals(Long.parseLong(readings.get(1).getDateTime()) + 15 * 60000, Long.parseLong(added.getDateTime()));
		assertEquals("29.00", pref.getLastAirPressureValue());
		// From 29.60 two hours before to 29.00 is a 0.60 fall, past both the 0.03 alarm and 0.06
		// warning drops, so the alarm screen starts and both notifications appear.
		assertEquals(AlarmScreenActivity.class.getName(), started(settings));
		assertEquals("Stormy Weather!!!", TestData.notificationTitle(1));
		// Matched by title over all notifications, because this class does not set
		// PubVar.NotificationID, the id the gale warning is posted under.
		assertTrue(TestData.notified("Gale Warning!!"));
	}

	@Test
	public void manualReadingRaisesTheFireStormWhenHot() {
		// Hot and with a 1 inHg warning drop, so the fire storm hinges on how far the manual
		// readings fall.
		pref.setLastTemprature("45");
		pref.setDropValueWarning("1");
		TestData.addReading("29.40", 60);
		SettingsActivity settings = open(SettingsActivity.class);
		addManually(settings, "29.30");
		// 29.30 is stamped 15 min after 29.40, a 0.10 fall, and raises no fire storm; 29.10
		// another 15 min on is 0.30 below 29.40 and raises it.
		assertNull(TestData.notificationTitle(0));
		addManually(settings, "29.10");
		assertEquals("Fire Storm Warning!!", TestData.notificationTitle(0));
	}

	@Test
	public void doneValidatesEveryFieldBeforeAskingToSave() {
		SettingsActivity settings = open(SettingsActivity.class);
		// Each row holds a field, a bad value and the error Done must put on it; 61 is above the
		// 60 minute refresh limit and 32 above the 31.89 ceiling.
		Object[][] cases = { { R.id.edtRefreshTime, "61", "Refresh time should be less or equal to 60" },
				{ R.id.edtHistoryHours, "", "Empty History Hours" },
				{ R.id.edtMinBarometricValue, "32", "Pressure Ceiling value should be between 25.40 and 31.89!" },
				{ R.id.edtWarningTimeDuration, "x", "Please enter Proper value" } };
		for (Object[] c : cases) {
			EditText field = (EditText) settings.findViewById((Integer) c[0]);
			String good = field.getText().toString();
			field.setText((String) c[1]);
			settings.findViewById(R.id.btnDone).performClick();
			// Done stops at the bad field: the error is set and no save dialog opens.
			assertEquals(c[2], field.getError().toString());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// The good value goes back so only one field is bad in each round.
			field.setText(good);
		}
		settings.findViewById(R.id.btnDone).performClick();
		// With every field valid, Done asks in a "Save Data" dialog.
		assertEquals("Save Data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void standaloneDashboardShowsTheValuesAndNavigates() {
		// Readings 150, 50 and 10 min old: the 1 h change, 29.95 to 29.90, is 0.05 inHg or 1.7 mb,
		// and the 3 h change, 30.00 to 29.90, is 0.10 inHg or 3.4 mb.
		TestData.addReading("30.00", 150);
		TestData.addReading("29.95", 50);
		TestData.addReading("29.90", 10);
		DashBoardActivity dashboard = open(DashBoardActivity.class);
		assertEquals("1.7 mb", text(dashboard, R.id.txt1HourPressure));
		assertEquals("3.4 mb", text(dashboard, R.id.txt3HourPressure));
		assertEquals("1012.53 mb", text(dashboard, R.id.txtLastPressureValue));
		// storeSettings stores no temperature, so a dash is shown.
		assertEquals("Temperature : -", text(dashboard, R.id.txtTempLabel));

		dashboard.findViewById(R.id.btnHistory).performClick();
		assertEquals(HistoryActivity.class.getName(), started(dashboard));
		dashboard.findViewById(R.id.btnPDF).performClick();
		assertEquals(ViewPDFActivity.class.getName(), started(dashboard));
		dashboard.findViewById(R.id.btnSettings).performClick();
		// The settings button opens the site's URL as a view intent.
		assertEquals(Uri.parse(dashboard.getString(R.string.site_url)), shadowOf(dashboard).getNextStartedActivity().getData());
		View scroll = dashboard.findViewById(R.id.scroll);
		// A left-to-right swipe opens the tabs; right-to-left opens the short rules screen.
		TestData.swipe(scroll, 100, 500);
		assertEquals(PagerActivity.class.getName(), started(dashboard));
		TestData.swipe(scroll, 500, 100);
		assertEquals(MyBarometerRulesShort.class.getName(), started(dashboard));
		back(dashboard);
		// Back asks before leaving rather than finishing at once.
		assertEquals("Do you want to exit ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void swipeScreensLeadFromTheRulesToTheLinksAndTheChart() {
		MyBarometerRulesShort rules = open(MyBarometerRulesShort.class);
		// From the rules, a right-to-left swipe goes on to the links and a left-to-right one
		// finishes the rules screen.
		TestData.swipe(rules.findViewById(R.id.scroll), 500, 100);
		assertEquals(OtherLinksActivity.class.getName(), started(rules));
		TestData.swipe(rules.findViewById(R.id.scroll), 100, 500);
		assertTrue(rules.isFinishing());

		OtherLinksActivity links = open(OtherLinksActivity.class);
		links.findViewById(R.id.txtLinkStormChasers).performClick();
		Intent viewer = shadowOf(links).getNextStartedActivity();
		assertEquals(links.getString(R.string.link_storm_chasers), viewer.getStringExtra("url"));
		TestData.swipe(links.findViewById(R.id.scroll), 500, 100);
		assertEquals(ChartActivity.class.getName(), started(links));
		// The application and this activity are both taken offline, since each context has its own
		// network managers; then neither the link nor the swipe starts anything, and a toast
		// appears.
		TestData.setOnline(false, links);
		links.findViewById(R.id.txtLinkStormChasers).performClick();
		TestData.swipe(links.findViewById(R.id.scroll), 500, 100);
		assertNull(shadowOf(links).getNextStartedActivity());
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chartAndHistoryScreensShowTheReadings() {
		TestData.addReading("29.90", 10);
		ChartActivity chart = open(ChartActivity.class);
		assertEquals("Pressure : 1012.53(millibar)", text(chart, R.id.txtPressure));
		// The chart goes into the layout as its one child view.
		assertEquals(1, ((ViewGroup) chart.findViewById(R.id.layoutLineChart)).getChildCount());
		back(chart);
		assertTrue(chart.isFinishing());

		HistoryActivity history = open(HistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.listHistory);
		assertEquals(1, list.getAdapter().getCount());
		history.findViewById(R.id.btnBack).performClick();
		assertTrue(history.isFinishing());
	}

	@Test
	public void viewerLoadsTheUrlOnlineAndSendsHttpLinksToTheBrowser() {
		Intent show = new Intent(TestData.context(), ViewPDFActivity.class).putExtra("url", "http://www.stormsite.example/a.html");
		ViewPDFActivity viewer = Robolectric.buildActivity(ViewPDFActivity.class, show).setup().get();
		WebView web = (WebView) viewer.findViewById(R.id.webView1);
		assertEquals("http://www.stormsite.example/a.html", shadowOf(web).getLastLoadedUrl());
		// A progress dialog shows while the page loads and is dismissed when the chrome client
		// reports 100.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(wait.isShowing());
		// Links inside the page leave the WebView: the client returns true and starts a view
		// intent with that URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.stormsite.example/b.html"));
		assertEquals(Uri.parse("http://www.stormsite.example/b.html"), shadowOf(viewer).getNextStartedActivity().getData());

		// With "home" set, a left-to-right swipe on the web view returns to the standalone
		// dashboard.
		show.putExtra("home", true);
		ViewPDFActivity home = Robolectric.buildActivity(ViewPDFActivity.class, show).setup().get();
		TestData.swipe(home.findViewById(R.id.webView1), 100, 500);
		assertEquals(DashBoardActivity.class.getName(), started(home));

		TestData.setOnline(false);
		ViewPDFActivity offline = Robolectric.buildActivity(ViewPDFActivity.class, show).setup().get();
		// Offline, no URL is loaded and a toast appears instead.
		assertNull(shadowOf((WebView) offline.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tableViewerPagesTheHistoryTwentyRowsAPage() {
		ActivitySQLTableViewHTML empty = open(ActivitySQLTableViewHTML.class);
		WebView emptyWeb = (WebView) empty.findViewById(R.id.webViewSQLReport);
		// With no readings the page shows a waiting message instead of a table.
		assertTrue(shadowOf(emptyWeb).getLastLoadDataWithBaseURL().data.contains("Please wait while data is being synced..."));

		for (int i = 0; i < 45; i++) {
			// Reading i is 29 + i/100 taken 45 - i minutes ago, so 45 readings up to 29.44; at 20
			// rows a page that makes three pages of 20, 20 and 5.
			TestData.addReading(String.valueOf(29 + i / 100.0), 45 - i);
		}
		ActivitySQLTableViewHTML table = open(ActivitySQLTableViewHTML.class);
		ViewGroup buttons = (ViewGroup) table.findViewById(R.id.btnLaySQL);
		assertEquals(3, buttons.getChildCount());
		assertEquals("Page 1 of 3", text(table, R.id.titleReportSQL));
		// The third page button shows the last page.
		buttons.getChildAt(2).performClick();
		assertEquals("Page 3 of 3", text(table, R.id.titleReportSQL));
		String page = shadowOf((WebView) table.findViewById(R.id.webViewSQLReport)).getLastLoadDataWithBaseURL().data;
		// Six <tr> rows, one more than the five readings left for this page, among them 29.44, the
		// reading added last.
		assertEquals(6, page.split("<tr>").length - 1);
		assertTrue(page.contains("<td>29.44</td>"));

		table.onBackPressed();
		// Back from the table opens the tabs.
		assertEquals(PagerActivity.class.getName(), started(table));
	}

	@Test
	public void pdfFragmentLoadsMyBarometerInAPlainHost() {
		// The fragment runs in a bare FragmentActivity, with no app activity around it.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ViewPDFFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		WebView web = (WebView) host.findViewById(R.id.webView1);
		assertEquals(host.getString(R.string.link_my_barometer), shadowOf(web).getLastLoadedUrl());
	}
}
