/*
 * Shows the barometer dashboard. On each resume it reads pressure history from DataBase, converts
 * it to millibars and sets the arrows and text for the 1-hour, 3-hour and latest changes, along
 * with the stored temperature. setViews runs inside onCreate and must finish before onResume,
 * which writes to the static view fields it fills. Touches on the scroll view go only to a
 * GestureDetector: horizontal flings open other screens, and vertical flings step the scroll
 * between top, middle and bottom using two shared flags. The menu button opens a QuickAction whose
 * items lead to invite options (Facebook, Twitter, email, SMS), a Facebook page, the market page
 * and an info screen.
 */
package com.obrelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.sollavan.R;
import com.obrelin.ActionMenu.ActionItem;
import com.obrelin.ActionMenu.QuickAction;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.CommonFunctions;
import com.obrelin.util.Constants;
import com.obrelin.util.DataBase;
import com.obrelin.util.Debugger;
import com.obrelin.util.Utils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class DashBoardActivity extends Activity {

	ScrollView scroll;

	/**
	 * These are static, so each onCreate, through setViews, points them at the newest instance's
	 * views; they are null until setViews has run once.
	 */
	public static TextView txt1HourPressure, txt3HourPressure, txtTempLabel;

	public static ImageView imgArrow, imgArrow1Hour, imgArrow3Hour;
	TextView txtPressureLabel;
	public static TextView txtLastPressureValue;
	Button btnHistory, btnPDF, btnMenu, btnSettings;

	private GestureDetector detector;
	/**
	 * Thresholds in pixels and pixels per second for onFling: a horizontal fling needs over 120 in
	 * x and an x speed over 200, while a vertical fling only needs over 120 in y with no speed
	 * check.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200, SWIPE_MIN_DISTANCE = 120;
	/**
	 * Encodes the scroll position for vertical flings: middle is (true, false), top is (false,
	 * true) and bottom is (false, false); the transitions below never produce (true, true).
	 */
	private boolean possitionMiddle = true, possitionTop;
	DataBase objDB;

	AppPreferences appPref;

	/**
	 * Each is built once per activity, and showMenu resets its ID and title every time the menu
	 * opens; the IDs 0 to 3 are what the click switch dispatches on.
	 */
	final ActionItem inviteFriends = new ActionItem();
	final ActionItem likeUs = new ActionItem();
	final ActionItem rateUs = new ActionItem();
	final ActionItem info = new ActionItem();
	/**
	 * Created anew for each Facebook invite in postToWallthroughfacebook, then read by
	 * LoginDialogListener and sendFacebookRequest, so those must only run after it is set.
	 */
	private Facebook facebook;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		appPref = new AppPreferences(getContext());
		objDB = new DataBase(getContext());
		Utils.getBoolPrefrence(getContext(), "isTimerRunning");
		setViews();

		// scroll is assigned in setViews, so that call must come before this listener is
		// registered.
		detector = new GestureDetector(getContext(), new SwipeGestureDetector());
		/* Register Touch Event */
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the ScrollView never scrolls by dragging
				// and moves only through the fling handler.
				detector.onTouchEvent(event);
				return true;
			}
		});
	}

	private void onLeftSwipe() {
		startActivity(new Intent(getContext(), PagerActivity.class));
	}

	private void onRightSwipe() {
		startActivity(new Intent(getContext(), MyBarometerRulesShort.class));
	}

	/**
	 * Turns flings into navigation or scroll steps, with horizontal checks first, so a diagonal
	 * fling that passes them never scrolls. Example: a fling from x=400 to x=250 at 300 px/s gives
	 * 150 > 120 and 300 > 200, so it opens MyBarometerRulesShort.
	 */
	class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					onRightSwipe(); // Right to left
					return true;
				} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					onLeftSwipe(); // Left to right

					return true;
				} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
					// At the top: move back to the middle
					if (!possitionMiddle && possitionTop) {
						// Relative move down by scroll.getBottom() pixels from the top; ScrollView
						// clamps the offset to its scroll range.
						scroll.scrollBy(0, scroll.getBottom());

						possitionTop = false;
						possitionMiddle = true;
					}
					// In the middle: scroll down to the bottom
					else if (possitionMiddle && !possitionTop) {
						// From the middle, an upward fling jumps to the very end of the content.
						scroll.fullScroll(ScrollView.FOCUS_DOWN);

						possitionTop = false;
						possitionMiddle = false;
					}

				} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
					// In the middle: scroll up to the top
					if (possitionMiddle && !possitionTop) {
						// From the middle, a downward fling jumps to the start of the content; the
						// next if then sees the top flags and does nothing.
						scroll.fullScroll(ScrollView.FOCUS_UP);
						possitionTop = true;
						possitionMiddle = false;
					}
					// At the bottom: move back to the middle
					if (!possitionMiddle && !possitionTop) {
						// scrollTo is absolute: it sets the offset to scroll.getBottom() pixels,
						// again clamped to the scroll range.
						scroll.scrollTo(0, scroll.getBottom());

						possitionTop = false;
						possitionMiddle = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Vertical flings also end here, so only horizontal ones report the event as handled.
			return false;
		}

	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onResume() {
		// Runs after onCreate and on every return to this screen, so the figures refresh after
		// visiting other screens. Any exception stops the remaining updates but keeps those
		// already made.
		super.onResume();
		try {
			long currentTime = Calendar.getInstance().getTimeInMillis();

			// The change since the given start time is treated as inches of mercury and multiplied
			// by 33.8637526, the millibars in one inch of mercury.
			double changedPressure1Hour = objDB.getChangedPressureValue(currentTime - Constants.HOUR_MILLISECONDS);
			double diff1Hour = changedPressure1Hour * 33.8637526;
			double diff3Hour = objDB.getChangedPressureValue(currentTime - Constants.THREE_HOUR_MILLISECONDS);
			diff3Hour = diff3Hour * 33.8637526;
			// The absolute change is raised to the next hundredth, then rounded half-up to one
			// decimal. Example: 0.05 inHg is 1.6932 mb, which rises to 1.70 and shows as 1.7 mb.
			if (diff1Hour > 0) {
				imgArrow1Hour.setBackgroundResource(R.drawable.pressure_arrow_up);
				imgArrow1Hour.setVisibility(View.VISIBLE);
				txt1HourPressure.setText(
						String.valueOf(round(Math.ceil(Math.abs(diff1Hour) * 100) / 100, 1, BigDecimal.ROUND_HALF_UP)
								+ " mb"));
				Debugger.debugE("UP TURE***************************" + changedPressure1Hour);
			} else if (diff1Hour < 0) {
				imgArrow1Hour.setBackgroundResource(R.drawable.pressure_arrow_down);
				imgArrow1Hour.setVisibility(View.VISIBLE);
				txt1HourPressure.setText(
						String.valueOf(round(Math.ceil(Math.abs(diff1Hour) * 100) / 100, 1, BigDecimal.ROUND_HALF_UP)
								+ " mb"));
				Debugger.debugE("DOWN TURE***************************" + changedPressure1Hour);
			} else {
				// Only an exact zero change hides the arrow and shows steady.
				imgArrow1Hour.setVisibility(View.GONE);
				txt1HourPressure.setText("steady");
				Debugger.debugE("STEADY***************************" + changedPressure1Hour);
			}

			// The 3-hour change follows the same arrow, rounding and steady rules as the 1-hour
			// block.
			if (diff3Hour > 0) {
				imgArrow3Hour.setBackgroundResource(R.drawable.pressure_arrow_up);
				imgArrow3Hour.setVisibility(View.VISIBLE);
				txt3HourPressure.setText(
						String.valueOf(round(Math.ceil(Math.abs(diff3Hour) * 100) / 100, 1, BigDecimal.ROUND_HALF_UP)
								+ " mb"));
				Debugger.debugE("UP TURE***************************" + changedPressure1Hour);
			} else if (diff3Hour < 0) {
				imgArrow3Hour.setBackgroundResource(R.drawable.pressure_arrow_down);
				imgArrow3Hour.setVisibility(View.VISIBLE);
				txt3HourPressure.setText(
						String.valueOf(round(Math.ceil(Math.abs(diff3Hour) * 100) / 100, 1, BigDecimal.ROUND_HALF_UP)
								+ " mb"));
				Debugger.debugE("DOWN TURE***************************" + changedPressure1Hour);
			} else {
				imgArrow3Hour.setVisibility(View.GONE);
				txt3HourPressure.setText("steady");
				Debugger.debugE("STEADY***************************" + changedPressure1Hour);
			}

			Debugger.debugE("last added value diff -- " + objDB.getPressureChangeWithLastPressure());
			// The main arrow follows only the sign of the latest step change, independently of the
			// hourly figures; zero hides it.
			if (objDB.getPressureChangeWithLastPressure() > 0) {
				Debugger.debugE("UP");
				imgArrow.setVisibility(View.VISIBLE);
				imgArrow.setBackgroundResource(R.drawable.pressure_arrow_up);
			} else if (objDB.getPressureChangeWithLastPressure() < 0) {
				Debugger.debugE("DOWN");
				imgArrow.setVisibility(View.VISIBLE);
				imgArrow.setBackgroundResource(R.drawable.pressure_arrow_down);
			} else {
				Debugger.debugE("STEADY");
				imgArrow.setVisibility(View.GONE);
			}

			// The temperature string is written by GetDataFromLatLong after converting from
			// kelvin; an empty string shows a dash.
			if (appPref.getLastTemprature().length() > 0)
				txtTempLabel.setText("Temperature : " + appPref.getLastTemprature() + " " + (char) 0x2103);
			else
				txtTempLabel.setText("Temperature : -");

			// Last Added Pressure Value
			double lastAddedPressure = Double.parseDouble(objDB.getLastAddedPressureValue());
			// A non-numeric stored value makes parseDouble throw, so the outer catch leaves this
			// text unchanged.
			lastAddedPressure = lastAddedPressure * 33.8637526;
			// Example: 29.92 inHg is 1013.2035 mb; rising to the next hundredth gives 1013.21, and
			// two-place half-up rounding keeps 1013.21.
			lastAddedPressure = round(Math.ceil(lastAddedPressure * 100) / 100, 2, BigDecimal.ROUND_HALF_UP);
			txtLastPressureValue.setText(String.valueOf(lastAddedPressure) + " mb");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Binds the layout views into the fields and wires the four buttons: History and PDF open
	 * in-app screens, Menu opens the QuickAction, and Settings opens the site URL resource in
	 * whatever app handles ACTION_VIEW.
	 */
	private void setViews() {
		txt1HourPressure = (TextView) findViewById(R.id.txt1HourPressure);
		txt3HourPressure = (TextView) findViewById(R.id.txt3HourPressure);
		txtTempLabel = (TextView) findViewById(R.id.txtTempLabel);

		imgArrow = (ImageView) findViewById(R.id.imgArrow);
		imgArrow1Hour = (ImageView) findViewById(R.id.imgArrow1Hour);
		imgArrow3Hour = (ImageView) findViewById(R.id.imgArrow3Hour);

		txtPressureLabel = (TextView) findViewById(R.id.txtPressureLabel);
		txtLastPressureValue = (TextView) findViewById(R.id.txtLastPressureValue);

		scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setVerticalFadingEdgeEnabled(false);

		btnHistory = (Button) findViewById(R.id.btnHistory);
		btnHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), HistoryActivity.class));
			}
		});

		btnPDF = (Button) findViewById(R.id.btnPDF);
		btnPDF.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ViewPDFActivity receives the page address through the url extra.
				startActivity(new Intent(getContext(), ViewPDFActivity.class).putExtra("url",
						"http://www.stormsite.example/law%20of%20storms/secret%20law%20of%20storms.html"));
			}
		});

		btnMenu = (Button) findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});

		btnSettings = (Button) findViewById(R.id.btnSettings);
		btnSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_url))));
			}
		});
	}

	

	/**
	 * Builds a new QuickAction on each tap, anchored to the tapped view; the listener chooses its
	 * handler by action ID, not by position in the list.
	 */
	protected void showMenu(View v) {
		inviteFriends.setActionId(0);
		inviteFriends.setTitle("Invite Friends");
		likeUs.setActionId(1);
		likeUs.setTitle("Like Us");
		rateUs.setActionId(2);
		rateUs.setTitle("Rate Us");
		info.setActionId(3);
		info.setTitle("Info");

		final QuickAction mQuickAction = new QuickAction(this, 1);
		mQuickAction.addActionItem(inviteFriends, false);
		mQuickAction.addActionItem(likeUs, false);
		mQuickAction.addActionItem(rateUs, false);
		mQuickAction.addActionItem(info, false);

		// setup the action item click listener
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {

				switch (actionId) {
				case 0:// Invite Friends
					showInviteFriendsDialog();
					break;

				case 1:
					try {
						// Checks connectivity first, so an offline user gets a toast instead of a
						// page that cannot load.
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
							String facebookUrl = getString(R.string.url_facebook);
							facebookIntent.setData(Uri.parse(facebookUrl));
							startActivity(facebookIntent);
						} else {
							CommonFunctions.toastLong(getContext(), "No Internet Connection");
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
					break;
				case 2:
					try {
						// Opens the market URL resource; a failed launch is only logged.
						startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse(getString(R.string.market_url))));
					} catch (Exception exp) {
						exp.printStackTrace();
					}
					break;

				case 3:
					startActivity(new Intent(getContext(), AppInfoActivity.class));
					break;

				}
			}
		});

		// setup on dismiss listener
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			public void onDismiss() {

			}
		});

		mQuickAction.show(v, 5);
	}

	/**
	 * new BigDecimal(double) keeps the exact binary value, and setScale rounds that value.
	 * Example: round(1.70, 1, ROUND_HALF_UP) returns 1.7; a negative precision rounds to tens and
	 * above.
	 */
	public static double round(double unrounded, int precision, int roundingMode) {
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, roundingMode);
		return rounded.doubleValue();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back opens an exit confirmation instead. Returning true stops the default back handling,
		// so the activity closes only when Yes calls quit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(DashBoardActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Exit").setMessage("Do you want to exit ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							quit();

						}

					}).setNegativeButton("No", null).show();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	public void quit() {
		finish();
	}

	/**
	 * Shows a custom dialog with four share buttons; each closes the dialog and then starts its
	 * own share path.
	 */
	private void showInviteFriendsDialog() {
		try {
			Dialog dialog = new Dialog(getContext());
			final Window window = dialog.getWindow();
			// requestWindowFeature must come before setContentView, or Android throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_invitefriends);
			// Starts from the window's current attributes so that only width and height change:
			// full screen width, with height wrapping the content.
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(window.getAttributes());
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);
			// A transparent window background removes the default dialog frame, so only the
			// layout's own drawing shows.
			window.setBackgroundDrawableResource(android.R.color.transparent);

			Button btnFacebook = (Button) window.findViewById(R.id.btnFacebook);
			btnFacebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before each share starts, so it does not stay behind
					// the next screen or dialog.
					dialog.dismiss();
					showConfirmationDialog();

				}
			});

			Button btnTwitter = (Button) window.findViewById(R.id.btnTwitter);
			btnTwitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					twitterShare();
				}
			});

			Button btnEmail = (Button) window.findViewById(R.id.btnEmail);
			btnEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					emailShare();
				}
			});

			Button btnMessage = (Button) window.findViewById(R.id.btnMessage);
			btnMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					messageShare();
				}
			});

			dialog.show();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	protected void showConfirmationDialog() {

		// The Facebook flow starts only when the device is online; otherwise the user gets a
		// toast.
		if (CommonFunctions.isConnectedToInternet(getContext())) {
			postToWallthroughfacebook();
		} else {
			CommonFunctions.toastLong(getContext(), "No Internet Connection");
		}

	}

	/**
	 * Each invite makes a new Facebook object and loads the saved credentials into it. A
	 * still-valid session skips login and goes straight to the request dialog.
	 */
	private void postToWallthroughfacebook() {
		/* Instantiate Facebook Library. */
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		restoreCredentials(facebook);
		if (!facebook.isSessionValid()) {
			loginAndPostToWall();
		} else {
			sendFacebookRequest();
		}
	}

	public void loginAndPostToWall() {
		// The result arrives in LoginDialogListener, which saves the token and continues to
		// sendFacebookRequest.
		facebook.authorize(DashBoardActivity.this, Constants.PERMISSIONS, -1, new LoginDialogListener());
	}

	/**
	 * Callbacks from the authorize dialog: only onComplete continues the invite, and every other
	 * outcome ends with a toast.
	 */
	class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			saveCredentials(facebook);
			sendFacebookRequest();

		}

		@Override
		public void onFacebookError(FacebookError error) {
			CommonFunctions.toastLong(getContext(), "Authentication with Facebook failed!");

		}

		@Override
		public void onError(DialogError error) {
			CommonFunctions.toastLong(getContext(), "Authentication with Facebook failed!");
		}

		@Override
		public void onCancel() {
			CommonFunctions.toastLong(getContext(), "Authentication with Facebook cancelled!");
		}
	}

	/**
	 * Writes the token and expiry to the same preference file and keys that restoreCredentials
	 * reads. commit writes synchronously and returns whether it succeeded.
	 */
	public boolean saveCredentials(Facebook facebook) {
		SharedPreferences.Editor editor = getApplicationContext()
				.getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE).edit();
		editor.putString("access_token", facebook.getAccessToken());
		editor.putLong("expires_in", facebook.getAccessExpires());
		return editor.commit();
	}

	/**
	 * Shows the Facebook app request dialog inviting friends to the app
	 */
	public void sendFacebookRequest() {
		try {
			Bundle params = new Bundle();
			params.putString("title", getString(R.string.app_name));
			params.putString("app_id", "YOUR_FACEBOOK_APP_ID");
			String message = "I just downloaded " + getString(R.string.app_name)
					+ " App. Its an awesome weather app.";
			params.putString("message", message);
			params.putString("redirect_uri", getString(R.string.site_url));

			// Opens the apprequests dialog with the params above; the empty listener ignores every
			// outcome.
			facebook.dialog(getContext(), "apprequests", params, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
				}

				@Override
				public void onFacebookError(FacebookError e) {
				}

				@Override
				public void onError(DialogError e) {
				}

				@Override
				public void onCancel() {
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This method retrieves the previous credentials from the shared
	 * preferences, if they exist
	 */
	public boolean restoreCredentials(Facebook facebook) {
		// When nothing has been saved, a null token and an expiry of 0 are set, and the result is
		// whatever isSessionValid reports for them.
		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE);
		facebook.setAccessToken(sharedPreferences.getString("access_token", null));
		facebook.setAccessExpires(sharedPreferences.getLong("expires_in", 0));
		return facebook.isSessionValid();
	}

	private void twitterShare() {
		try {
			String[] twitterApps = { "com.twitter.android",
					"com.levelup.touiteur",
					"com.twidroid",
					"com.handmark.tweetcaster",
					"com.thedeck.android"
			};
			Intent tweetIntent = new Intent();
			String message = "I just downloaded #" + getString(R.string.app_name)
					+ " App. Its an awesome weather app.";
			tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
			tweetIntent.setType("text/plain");
			PackageManager packManager = getPackageManager();
			List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,
					PackageManager.MATCH_DEFAULT_ONLY);

			// The outer loop walks the app list in order, and a later match overwrites the
			// package, so the last listed installed app wins. Example: with the first and third
			// apps installed, com.twidroid is chosen. Matching is by package prefix.
			for (int i = 0; i < twitterApps.length; i++) {
				for (ResolveInfo resolveInfo : resolvedInfoList) {
					String p = resolveInfo.activityInfo.packageName;
					if (p != null && p.startsWith(twitterApps[i])) {
						tweetIntent.setPackage(p);
					}
				}
			}
			// If no listed app matched, the intent goes out with no package set.
			startActivity(tweetIntent);
		}

		catch (ActivityNotFoundException e) {
			// Shown when no activity accepts the tweet intent.
			Toast toast = Toast.makeText(getContext(), "Please install twitter app for tweet", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void messageShare() {
		String message = "I just downloaded " + getString(R.string.app_name) + " App. Its an awesome weather app.";
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		// The legacy mms-sms type with an empty address opens a message with no recipient,
		// prefilled from sms_body.
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", "");
		smsIntent.putExtra("sms_body", message);
		try {
			startActivity(smsIntent);
		} catch (ActivityNotFoundException e) {
			// no messaging app takes the legacy SMS type
		}
	}

	private void emailShare() {
		try {
			String message = "I just downloaded " + getString(R.string.app_name)
					+ " App. Its an awesome weather app.";

			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("text/html");

			email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Android App Invitaion");

			email.putExtra(Intent.EXTRA_TEXT, message);
			// The chooser lets the user pick the sending app each time.
			startActivity(Intent.createChooser(email, "Send Mail"));
		} catch (ActivityNotFoundException e) {
			// cannot send email for some reason
		}
	}

	/**
	 * Returns the activity itself, so anonymous listeners, where this means the listener, can
	 * still pass a Context.
	 */
	private Context getContext() {
		return DashBoardActivity.this;
	}

}
