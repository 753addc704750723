/*
 * Covers launch and the tabbed main screen. The splash screen is opened from the package's launch
 * intent and checked for the three services it starts, the refresh alarm and the delayed move to
 * the tabs, or for the provider dialog when network location is off. The tab tests open
 * PagerActivity, move its ViewPager and fetch page fragments by the pager's tag. They then read
 * the dashboard, graph, history and links pages, with readings added beforehand through TestData.
 * setUp stores the usual settings and turns network location on for every test.
 */
package com.obrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrelin.global.MasterService;
import com.obrelin.global.MasterServiceNew;
import com.obrelin.global.MasterServiceSever;
import com.obrelin.util.AppPreferences;
import com.sollavan.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest {

	private AppPreferences pref;

	@Before
	public void setUp() {
		pref = TestData.storeSettings();
		// On by default so the splash screen gets past its provider check; one test turns it off.
		TestData.setNetworkLocation(true);
	}

	@Test
	public void startWithStoredSettingsOpensTheTabsAfterFourSeconds() throws Exception {
		Intent launch = TestData.context().getPackageManager().getLaunchIntentForPackage("com.sollavan");
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

		// Each getNextStartedService call takes the next start, so the services must start in this
		// order.
		assertEquals(MasterService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
		assertEquals(MasterServiceNew.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
		assertEquals(MasterServiceSever.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) splash.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The refresh alarm repeats every 15 min, the stored refresh time, which is 900,000 ms.
		assertEquals(15 * 60000, alarm.interval);
		assertEquals(111, shadowOf(alarm.operation).getRequestCode());

		// After 3 s the splash is still showing; waitFor then runs the main looper until it
		// finishes, failing after 15 s.
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(splash.isFinishing());
		TestData.waitFor(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(PagerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void startWithTheNetworkLocationOffAsksForIt() {
		TestData.setNetworkLocation(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("Provider", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Without the provider the splash only shows a dialog titled "Provider" and starts no
		// activity.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	private PagerActivity tabs;
	private ViewPager pager;

	private void openTabs() {
		tabs = Robolectric.buildActivity(PagerActivity.class).setup().get();
		pager = (ViewPager) tabs.findViewById(R.id.pager);
	}

	private Fragment fragment(int index) {
		pager.setCurrentItem(index);
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<index>"; setting the
		// page and idling first makes the fragment exist before the lookup.
		return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
	}

	private View page(int index) {
		return fragment(index).getView();
	}

	@Test
	public void radioButtonsAndPagerFollowEachOther() {
		openTabs();
		// Button i selects page i + 1.
		int[] buttons = { R.id.radio_rules, R.id.radio_pressure_graphs, R.id.radio_history, R.id.radio_wind, R.id.radio_more };
		for (int i = 0; i < buttons.length; i++) {
			((RadioButton) tabs.findViewById(buttons[i])).performClick();
			assertEquals(i + 1, pager.getCurrentItem());
		}
		pager.setCurrentItem(4);
		// Moving the pager checks the matching button: page 4 belongs to radio_wind, the fourth
		// button.
		assertTrue(((RadioButton) tabs.findViewById(R.id.radio_wind)).isChecked());

		pager.setCurrentItem(0);
		// The dashboard's history button moves the pager to page 3, the history page.
		page(0).findViewById(R.id.btnHistory).performClick();
		assertEquals(3, pager.getCurrentItem());
		// Pages 1 and 4 have views once visited.
		assertNotNull(page(1));
		assertNotNull(page(4));
	}

	@Test
	public void dashboardShowsTheChangesLastPressureAndTemperature() {
		TestData.addReading("30.00", 150);
		TestData.addReading("29.95", 50);
		TestData.addReading("29.90", 10);
		pref.setLastTemprature("21");
		openTabs();
		View dashboard = page(0);

		// 1 h: 29.95 to 29.90, 0.05 inHg or 1.7 mb; 3 h: 30.00 to 29.90, 0.10 inHg or 3.4 mb; a
		// fall, so the arrow points down, and the latest 29.90 inHg shows as 1012.53 mb.
		assertEquals("1.7 mb", text(dashboard, R.id.txt1HourPressure));
		assertEquals("3.4 mb", text(dashboard, R.id.txt3HourPressure));
		assertEquals(R.drawable.pressure_arrow_down,
				shadowOf(dashboard.findViewById(R.id.imgArrow1Hour).getBackground()).getCreatedFromResId());
		assertEquals("1012.53 mb", text(dashboard, R.id.txtLastPressureValue));
		// The stored temperature is shown with a degree Celsius sign.
		assertEquals("Temperature : 21 \u2103", text(dashboard, R.id.txtTempLabel));
	}

	@Test
	public void dashboardWithoutReadingsIsSteady() {
		openTabs();
		View dashboard = page(0);
		// With no readings the change reads "steady" and the 3 h arrow is hidden.
		assertEquals("steady", text(dashboard, R.id.txt1HourPressure));
		assertEquals(View.GONE, dashboard.findViewById(R.id.imgArrow3Hour).getVisibility());
		assertEquals("Temperature : -", text(dashboard, R.id.txtTempLabel));
	}

	@Test
	public void graphShowsTheHistoryWindowInMillibar() {
		// The 25 h old reading is outside the 24 h history window, so the series holds only the
		// other two.
		TestData.addReading("29.80", 25 * 60);
		TestData.addReading("30.00", 60);
		TestData.addReading("29.90", 10);
		pref.setLastAirPressureTime("13-12-2026 10:00:00");
		openTabs();
		Fragment fragment = fragment(2);
		View graph = fragment.getView();
		// The unit follows the stored chart unit Hg, and the time label repeats the stored last
		// pressure time.
		assertEquals("- Hg", text(graph, R.id.txtCurrentUnit));
		assertEquals("At : 13-12-2026 10:00:00", text(graph, R.id.txtTime));
		assertEquals("Pressure : 1012.53(millibar)", text(graph, R.id.txtPressure));
		assertTrue(((ViewGroup) graph.findViewById(R.id.layoutLineChart)).getChildAt(0) instanceof GraphicalView);
		TimeSeries series = ReflectionHelpers.getField(fragment, "viewsSeries");
		assertEquals(2, series.getItemCount());
		// Values are plotted in millibar: 30.00 inHg gives 1015.92 and 29.90 gives 1012.53, oldest
		// first.
		assertEquals(1015.92, series.getY(0), 0.001);
		assertEquals(1012.53, series.getY(1), 0.001);
	}

	@Test
	public void historyListsOneRowAReading() {
		openTabs();
		ListView empty = (ListView) page(3).findViewById(R.id.listHistory);
		// With no readings the list holds one placeholder item.
		assertEquals("No History Available", empty.getAdapter().getItem(0));

		TestData.addReading("29.90", 10);
		TestData.addReading("30.00", 5);
		// The tabs are opened again so the history page reads the readings just added.
		openTabs();
		ListView list = (ListView) page(3).findViewById(R.id.listHistory);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is 29.90, the reading 10 min old, so the older of the two comes first; its time is
		// two digits, dash, two digits, dash, four digits, then hours, minutes and seconds.
		assertEquals("1012.53", text(row, R.id.textValue));
		assertTrue(text(row, R.id.textTime).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void linksOpenTheViewerOnlineAndToastOffline() {
		openTabs();
		View links = page(5);
		links.findViewById(R.id.txtLinkMySurf).performClick();
		Intent viewer = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ViewPDFActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(tabs.getString(R.string.link_my_surf), viewer.getStringExtra("url"));

		// The tabs activity goes offline too, as it has its own network managers.
		TestData.setOnline(false, tabs);
		links.findViewById(R.id.txtFireStorms).performClick();
		assertEquals(null, shadowOf(tabs).getNextStartedActivity());
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
