/*
 * Drives the dashboard menu through TestData.menu, picking entries by title, and checks what each
 * tap starts. The result is an activity, a chooser, an SMS intent, a targeted share, or a toast
 * when the network, sign-in or a handling app is missing. installSharingApp registers apps that
 * accept text/plain shares. Robolectric's checkActivities(true) makes starting an intent that no
 * installed app handles fail, so the tests can show that nothing is started then. The same
 * Facebook and Twitter sharing is also checked on the alarm screen.
 */
package com.obrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obrelin.util.AppPreferences;
import com.sollavan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The dashboard's menu (in the tabs and in the standalone dashboard), its sharing, and the alarm
 * screen that shares the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSharingTest {

	@Before
	public void setUp() {
		TestData.storeSettings();
	}

	private PagerActivity tabs() {
		PagerActivity tabs = Robolectric.buildActivity(PagerActivity.class).setup().get();
		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(0);
		return tabs;
	}

	/** Opens Invite Friends and taps one of its buttons. */
	private static void invite(Activity activity, int button) {
		TestData.menu(activity.findViewById(R.id.btnMenu), "Invite Friends");
		// The invite dialog is taken as the latest dialog shown.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** An installed app that takes shared text. */
	private static void installSharingApp(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		// Registered against a bare text/plain intent, and the Twitter assertions show the app's
		// share lookup finds it.
		Intent share = new Intent().setType("text/plain");
		shadowOf(TestData.context().getPackageManager()).addResolveInfoForIntent(share, info);
	}

	@Test
	public void menuOpensInfoRatingAndTheFacebookPage() {
		PagerActivity tabs = tabs();
		View menu = tabs.findViewById(R.id.btnMenu);
		TestData.menu(menu, "Info");
		// Info opens AppInfoActivity inside the app. Rate Us and Like Us start intents whose data
		// is a URI from string resources.
		assertEquals(AppInfoActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		TestData.menu(menu, "Rate Us");
		assertEquals(Uri.parse(tabs.getString(R.string.market_url)), shadowOf(tabs).getNextStartedActivity().getData());
		TestData.menu(menu, "Like Us");
		assertEquals(Uri.parse(tabs.getString(R.string.url_facebook)), shadowOf(tabs).getNextStartedActivity().getData());
		// The popup is closed after the tap, as QuickAction dismisses on every item.
		assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		TestData.setOnline(false, tabs);
		TestData.menu(menu, "Like Us");
		// Offline, Like Us starts nothing and only shows a toast.
		assertEquals(null, shadowOf(tabs).getNextStartedActivity());
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inviteByEmailAndMessage() {
		PagerActivity tabs = tabs();
		invite(tabs, R.id.btnEmail);
		Intent chooser = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send Mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The mail intent is nested inside the chooser under EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Stormy Weather Android App Invitaion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("I just downloaded Stormy Weather App."));

		invite(tabs, R.id.btnMessage);
		Intent sms = shadowOf(tabs).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").startsWith("I just downloaded Stormy Weather App."));

		// a phone with no messaging app for that type
		shadowOf(tabs.getApplication()).checkActivities(true);
		invite(tabs, R.id.btnMessage);
		// When no app takes the message intent, nothing is recorded as started.
		assertEquals(null, shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void inviteOnTwitterPrefersAListedClient() {
		PagerActivity tabs = tabs();
		shadowOf(tabs.getApplication()).checkActivities(true);
		invite(tabs, R.id.btnTwitter);
		// With activity checking on and no app able to take the share, the user is asked to
		// install Twitter.
		assertEquals("Please install twitter app for tweet", ShadowToast.getTextOfLatestToast());

		shadowOf(tabs.getApplication()).checkActivities(false);
		installSharingApp("org.example.notes");
		invite(tabs, R.id.btnTwitter);
		// With only an unrelated sharing app installed, the share intent has no package set.
		assertEquals(null, shadowOf(tabs).getNextStartedActivity().getPackage());

		installSharingApp("com.twitter.android");
		invite(tabs, R.id.btnTwitter);
		Intent tweet = shadowOf(tabs).getNextStartedActivity();
		// Once com.twitter.android is present, the intent is aimed at it and carries the hashtag
		// text.
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals("I just downloaded #Stormy Weather App. Its an awesome weather app.", tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void inviteOnFacebookNeedsTheNetworkAndSignIn() {
		PagerActivity tabs = tabs();
		invite(tabs, R.id.btnFacebook);
		// Online but not signed in, the Facebook share fails authentication.
		assertEquals("Authentication with Facebook failed!", ShadowToast.getTextOfLatestToast());

		TestData.setOnline(false, tabs);
		invite(tabs, R.id.btnFacebook);
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void standaloneDashboardMenuInvitesToo() {
		// DashBoardActivity has its own menu button, which is tested through the same entries and
		// invite buttons.
		DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		TestData.menu(dashboard.findViewById(R.id.btnMenu), "Info");
		assertEquals(AppInfoActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		invite(dashboard, R.id.btnFacebook);
		assertEquals("Authentication with Facebook failed!", ShadowToast.getTextOfLatestToast());
		shadowOf(dashboard.getApplication()).checkActivities(true);
		invite(dashboard, R.id.btnMessage);
		assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void alarmScreenShowsTheLastPressureSharesAndCloses() {
		new AppPreferences(TestData.context()).setLastAirPressureValue("29.00");
		AlarmScreenActivity alarm = Robolectric.buildActivity(AlarmScreenActivity.class).setup().get();
		// A stored 29.00 inHg is shown as 982.0.
		assertEquals("982.0", ((TextView) alarm.findViewById(R.id.txtWeather)).getText().toString());

		alarm.findViewById(R.id.btnFBShare).performClick();
		assertEquals("Authentication with Facebook failed!", ShadowToast.getTextOfLatestToast());
		installSharingApp("com.twitter.android");
		alarm.findViewById(R.id.btnTwitterShare).performClick();
		assertEquals("com.twitter.android", shadowOf(alarm).getNextStartedActivity().getPackage());

		// Close finishes the screen, and so does the Back key on a second instance.
		alarm.findViewById(R.id.btnClose).performClick();
		assertTrue(alarm.isFinishing());
		AlarmScreenActivity again = Robolectric.buildActivity(AlarmScreenActivity.class).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}
}
