/*
 * Fills a barometer dashboard with the pressure change over the last one and three hours, the
 * direction of the latest change, the last temperature and the last pressure in millibars, and
 * wires buttons to history, a page viewer, a share-and-rate menu and a web site. onCreateView
 * creates the preferences and database helpers and binds widgets into static fields, and onResume
 * then reads the database and writes into those fields, so the views must be bound before any
 * resume. The history button goes through the host activity, which onAttach requires to implement
 * FragmentChangeListner. Facebook sharing restores a saved token, logs in through the SDK when the
 * session is not valid, and then opens an app-request dialog.
 */
package com.obrelin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obrelin.AppInfoActivity;
import com.obrelin.ViewPDFActivity;
import com.obrelin.global.ActivitySQLTableViewHTML;
import com.obrelin.global.PubVar;
import com.obrelin.util.AirPressureClass;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.CommonFunctions;
import com.obrelin.util.Constants;
import com.obrelin.util.DataBase;
import com.obrelin.util.Debugger;
import com.obrelin.util.FragmentChangeListner;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class DashboardFragment extends Fragment {

    private AppPreferences appPref;
    private DataBase objDB;
    private FragmentChangeListner listner;

    /**
     * The four menu items are reused across showMenu calls, and the ids 0 to 3 set there are what
     * the click switch dispatches on.
     */
    private final ActionItem inviteFriends = new ActionItem();
    private final ActionItem likeUs = new ActionItem();
    private final ActionItem rateUs = new ActionItem();
    private final ActionItem info = new ActionItem();

    /**
     * Captured when the fragment is created and moved forward by incrementTime, so the timestamps
     * it hands out start from that moment, not from the call.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * Static, so every instance shares them: each onCreateView overwrites them with its newest
     * widgets, and onResume writes into whatever they last hold.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView txt1HourPressure, txt3HourPressure, txtTempLabel, txtLastPressureValue;
    public static ImageView imgArrow, imgArrow1Hour, imgArrow3Hour;
    private Facebook facebook;


    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private boolean possitionMiddle = true, possitionTop;

    /**
     * The cast throws ClassCastException unless the host activity implements
     * FragmentChangeListner; getActivity() already returns that activity once super.onAttach has
     * run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //hold the instance of the interface
        listner = (FragmentChangeListner) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_dashboard, container,
                false);
        // The helpers must exist before onResume, which reads objDB and appPref right after the
        // view is created.
        basicInitialization();
        initializeComponents(view);
        return view;
    }

    /**
     * Writes eighteen fixed readings, falling from about 29.83 to 29.16 inHg, each 15 minutes
     * later than the one before, then closes the database whatever happens.
     */
    private void dummyTestingSevereCondition() {
        AirPressureClass pDetails = new AirPressureClass();
        try {
            String[] values = {"29.82540098051626",
                    "29.76634078055484",
                    "29.73681068057413",
                    "29.67775048061271",
                    "29.61869028065129",
                    "29.17573871905910",
                    "29.175738738118344",
                    "29.17573872",
                    "29.17573870",
                    "29.17573868",
                    "29.17573865",
                    "29.172490358059346",
                    "29.172457415288",
                    "29.169176325877",
                    "29.165895236466",
                    "29.162614147055002",
                    "29.159333057643998",
                    "29.1593330576439898"
            };

            // inserts each test value 15 minutes after the previous one
            for (String airPressureValue : values) {
                // On a first run the first row lands 15 minutes after cal's time and the
                // eighteenth 270 minutes after, each stored as epoch-millisecond text that
                // HistoryAdapter parses back with Long.parseLong.
                String query = "INSERT INTO TableHistory (AirPressureValue,DateTime)" + " VALUES ('" + airPressureValue + "', '" + incrementTime(15) + "')";
                objDB.ExecuteSQL(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            objDB.close();
        }
    }

    /**
     * Mutates the shared cal, so each call returns a time mins later than the call before; any
     * exception leaves the result null.
     */
    private String incrementTime(int mins) {
        String timeString = null;
        try {
            cal.add(Calendar.MINUTE, mins);
            timeString = String.valueOf(cal.getTimeInMillis());
        } catch (Exception e) {
        }
        return timeString;
    }

    private void initializeComponents(View view) {
        txt1HourPressure = (TextView) view.findViewById(R.id.txt1HourPressure);
        txt3HourPressure = (TextView) view.findViewById(R.id.txt3HourPressure);
        txtTempLabel = (TextView) view.findViewById(R.id.txtTempLabel);
        imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
        imgArrow1Hour = (ImageView) view.findViewById(R.id.imgArrow1Hour);
        imgArrow3Hour = (ImageView) view.findViewById(R.id.imgArrow3Hour);
        TextView mPressureLabel = (TextView) view.findViewById(R.id.txtPressureLabel);
        txtLastPressureValue = (TextView) view.findViewById(R.id.txtLastPressureValue);

        ScrollView mainScrollView = (ScrollView) view.findViewById(R.id.scroll);
        mainScrollView.setVerticalFadingEdgeEnabled(false);

        final Button btnHistory = (Button) view.findViewById(R.id.btnHistory);
        // History navigation is left to the host through the listener captured in onAttach.
        btnHistory.setOnClickListener(view12 -> listner.onChange());

        Button btnPDF = (Button) view.findViewById(R.id.btnPDF);
        // Opens ViewPDFActivity with the page address passed as its url extra.
        btnPDF.setOnClickListener(view1 -> startActivity(new Intent(getActivity(), ViewPDFActivity.class).putExtra("url", "http://www.stormsite.example/law%20of%20storms/secret%20law%20of%20storms.html")));

        final Button btnMenu = (Button) view.findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(view1 -> showMenu(view1));
        final Button btnViewSQL = (Button) view.findViewById(R.id.btnViewSQL);
        // The SQL viewer button starts hidden, so its listener only matters if something makes it
        // visible.
        btnViewSQL.setVisibility(View.GONE);
        btnViewSQL.setOnClickListener(view1 -> startActivity(new Intent(PubVar.AppContext, ActivitySQLTableViewHTML.class)));

        Button btnSettings = (Button) view.findViewById(R.id.btnSettings);
        // Opens the site_url string in whatever app handles ACTION_VIEW for it.
        btnSettings.setOnClickListener(view1 -> startActivity(new Intent(
                android.content.Intent.ACTION_VIEW, Uri
                .parse(getString(R.string.site_url)))));
    }

    private void basicInitialization() {
        appPref = new AppPreferences(getActivity());
        objDB = new DataBase(getActivity());
    }

    /**
     * Builds a fresh QuickAction on every press from the reused items and dispatches on their
     * action ids rather than on the clicked position.
     */
    private void showMenu(View view) {
        // setup the actionitem
        inviteFriends.setActionId(0);
        inviteFriends.setTitle("Invite Friends");

        likeUs.setActionId(1);
        likeUs.setTitle("Like Us");

        rateUs.setActionId(2);
        rateUs.setTitle("Rate Us");

        info.setActionId(3);
        info.setTitle("Info");

        final QuickAction mQuickAction = new QuickAction(getActivity(), 1);
        mQuickAction.addActionItem(inviteFriends, false);

        mQuickAction.addActionItem(likeUs, false);
        mQuickAction.addActionItem(rateUs, false);
        mQuickAction.addActionItem(info, false);

        mQuickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            switch (actionId) {

                case 0://invite frndz
                    showInviteFriendsDialog();
                    break;
                case 1://like
                    try {

                        // Only the like route checks connectivity first; with no connection it
                        // shows a toast instead of a browser.
                        if (CommonFunctions.isConnectedToInternet(getActivity())) {
                            final Intent gotoMediaBrowser = new Intent(Intent.ACTION_VIEW);
                            gotoMediaBrowser.setData(Uri.parse(getString(R.string.url_facebook)));
                            startActivity(gotoMediaBrowser);
                        } else {
                            CommonFunctions.toastLong(getActivity(), "No Internet Connection");
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;
                case 2://rate
                    try {
                        // Any failure here, such as no app able to open the market link, is only
                        // logged.
                        final Intent gotoMediaBrowser = new Intent(Intent.ACTION_VIEW);
                        gotoMediaBrowser.setData(Uri.parse(getString(R.string.market_url)));
                        startActivity(gotoMediaBrowser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3://info
                    startActivity(new Intent(getActivity(), AppInfoActivity.class));
                    break;
            }
        });

        mQuickAction.setOnDismissListener((QuickAction.OnDismissListener) () -> {

        });

        mQuickAction.show(view, 5);
    }

    private void showInviteFriendsDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            Window window = dialog.getWindow();
            // The no-title feature has to be requested before setContentView, or the platform
            // throws because content has already been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_invitefriends);

            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

            // Starts from the window's current attributes so only the size changes: full screen
            // width, height of its content.
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
            // A transparent window background leaves the dialog layout's own drawable as its only
            // frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);

            final Button btnfb = (Button) window.findViewById(R.id.btnFacebook);
            btnfb.setOnClickListener(view -> {
                // Each button closes the chooser before starting its share route.
                dialog.dismiss();
                showConfirmationDialog();

            });

            final Button btnTwitter = (Button) window.findViewById(R.id.btnTwitter);
            btnTwitter.setOnClickListener(view -> {
                dialog.dismiss();
                twitterShare();
            });

            final Button btnEmail = (Button) window.findViewById(R.id.btnEmail);
            btnEmail.setOnClickListener(view -> {
                dialog.dismiss();
                emailShare();
            });

            final Button btnMessage = (Button) window.findViewById(R.id.btnMessage);
            btnMessage.setOnClickListener(view -> {
                dialog.dismiss();
                messageShare();
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No dialog is shown; this only checks connectivity and then either posts or shows a toast.
     */
    private void showConfirmationDialog() {
        if (CommonFunctions.isConnectedToInternet(getActivity())) {
            postToWallthroughfacebook();
        } else {
            CommonFunctions.toastLong(getActivity(), "No Internet Connection");
        }
    }

    /**
     * A new SDK client is made for each post and seeded from saved preferences; a valid session
     * skips login and goes straight to the request dialog.
     */
    private void postToWallthroughfacebook() {
        facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        restoreCredentials(facebook);

        if (!facebook.isSessionValid()) {
            loginAndPostToWall();
        } else {
            sendFacebookRequest();
        }
    }

    private void loginAndPostToWall() {
        // The forced-dialog flag makes the SDK log in through its own dialog, and
        // LoginDialogListener carries on with the post after success.
        facebook.authorize(getActivity(), Constants.PERMISSIONS,
                Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
    }

    /**
     * On success the token and its expiry are saved before the request, so the next post can skip
     * login; every failure or cancel only shows a toast.
     */
    class LoginDialogListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {
            saveCredentials(facebook);
            sendFacebookRequest();
        }

        @Override
        public void onFacebookError(FacebookError error) {
            CommonFunctions.toastLong(getActivity(), "Authentication with Facebook failed!");

        }

        @Override
        public void onError(DialogError error) {
            CommonFunctions.toastLong(getActivity(), "Authentication with Facebook failed!");

        }

        @Override
        public void onCancel() {
            CommonFunctions.toastLong(getActivity(), "Authentication with Facebook cancelled!");

        }
    }

    /**
     * Uses the same preference file and keys that restoreCredentials reads; commit writes
     * synchronously and returns whether it succeeded.
     */
    private boolean saveCredentials(Facebook facebook) {
        SharedPreferences.Editor editor = getActivity().getApplicationContext()
                .getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE)
                .edit();
        editor.putString("access_token", facebook.getAccessToken());
        editor.putLong("expires_in", facebook.getAccessExpires());
        return editor.commit();
    }

    private void sendFacebookRequest() {

        // Sends an app-request dialog with the app name as title and a fixed invite message; its
        // result callbacks are empty, so the outcome is never shown.
        Bundle params = null;
        try {
            params = new Bundle();
            params.putString("title", getString(R.string.app_name));
            params.putString("app_id", "YOUR_FACEBOOK_APP_ID");
            params.putString("message", "I just downloaded " + getString(R.string.app_name) + " App. Its an awesome weather app.");
            params.putString("redirect_uri", getString(R.string.site_url));

            facebook.dialog(getActivity(), "apprequests", params,
                    new Facebook.DialogListener() {
                        @Override
                        public void onComplete(Bundle values) {
                        }

                        @Override
                        public void onFacebookError(FacebookError error) {
                        }

                        @Override
                        public void onError(DialogError e) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On first use the token defaults to null and the expiry to 0, and the returned flag is the
     * SDK's session check on those values.
     */
    private boolean restoreCredentials(Facebook facebook) {
        SharedPreferences sharedPreferences = getActivity().getApplicationContext()
                .getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE);
        facebook.setAccessToken(sharedPreferences.getString("access_token", null));
        facebook.setAccessExpires(sharedPreferences.getLong("expires_in", 0));
        return facebook.isSessionValid();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {

        super.onResume();
        try {

            // Both windows are measured back from the same now, so the one-hour and three-hour
            // figures share one reference time.
            Long millis = Calendar.getInstance().getTimeInMillis();

            // Each change is in inHg and is converted to mb by multiplying by 33.8637526.
            double pressureChangeValue1Hour = objDB.getChangedPressureValue(millis - Constants.HOUR_MILLISECONDS);
            Double pressureChange1Hour = pressureChangeValue1Hour * 33.8637526;
            double pressureChangeValue3Hour = objDB.getChangedPressureValue(millis - Constants.THREE_HOUR_MILLISECONDS);
            Double pressureChange3Hour = pressureChangeValue3Hour * 33.8637526;

            Debugger.debugE("1 HOUR : " + pressureChangeValue1Hour);
            Debugger.debugE("3 HOUR : " + pressureChangeValue3Hour);


            // The sign picks the arrow, and exactly zero shows steady with no arrow. The magnitude
            // is rounded up to hundredths, then half-up to tenths: a rise of 0.03 inHg is 1.0159
            // mb, becomes 1.02 and shows as 1.0 mb with an up arrow.
            if (pressureChange1Hour > 0) {
               imgArrow1Hour.setBackgroundResource(R.drawable.pressure_arrow_up);
               imgArrow1Hour.setVisibility(View.VISIBLE);
               // A rise as small as 0.0001 inHg, 0.0034 mb, rounds up to 0.01 and then to 0.0, so
               // it shows 0.0 mb with an up arrow rather than steady.
               String logPressureDifference = String.valueOf(round(Math.ceil(Math.abs(pressureChange1Hour) * 100) / 100, 1, BigDecimal.ROUND_HALF_UP));
               txt1HourPressure.setText(logPressureDifference + " mb");
               Debugger.debugE("UP TURE***************************" + pressureChangeValue1Hour);
            } else if (pressureChange1Hour < 0) {
               imgArrow1Hour.setBackgroundResource(R.drawable.pressure_arrow_down);
               imgArrow1Hour.setVisibility(View.VISIBLE);
                String logPressureDifference = String.valueOf(round(Math.ceil(Math.abs(pressureChange1Hour) * 100) / 100, 1, BigDecimal.ROUND_HALF_UP));
               txt1HourPressure.setText(logPressureDifference + " mb");
               Debugger.debugE("DOWN TURE***************************" + pressureChangeValue1Hour);
            } else {
               imgArrow1Hour.setVisibility(View.GONE);
               txt1HourPressure.setText("steady");
               Debugger.debugE("STEADY***************************" + pressureChangeValue1Hour);
            }

            // The three-hour figure follows the same sign rule and rounding as the one-hour figure
            // above.
            if (pressureChange3Hour > 0) {
               imgArrow3Hour.setBackgroundResource(R.drawable.pressure_arrow_up);
               imgArrow3Hour.setVisibility(View.VISIBLE);
               String logPressureDifference = String.valueOf(round(Math.ceil(Math.abs(pressureChange3Hour) * 100) / 100, 1, BigDecimal.ROUND_HALF_UP));
               txt3HourPressure.setText(logPressureDifference + " mb");
               Debugger.debugE("UP TURE***************************" + pressureChangeValue1Hour);
            } else if (pressureChange3Hour < 0) {
               imgArrow3Hour.setBackgroundResource(R.drawable.pressure_arrow_down);
               imgArrow3Hour.setVisibility(View.VISIBLE);
               String logPressureDifference = String.valueOf(round(Math.ceil(Math.abs(pressureChange3Hour) * 100) / 100, 1, BigDecimal.ROUND_HALF_UP));
               txt3HourPressure.setText(logPressureDifference + " mb");
               Debugger.debugE("DOWN TURE***************************" + pressureChangeValue1Hour);
            } else {
               imgArrow3Hour.setVisibility(View.GONE);
               txt3HourPressure.setText("steady");
               Debugger.debugE("STEADY***************************" + pressureChangeValue1Hour);
            }


            Debugger.debugE("last added value diff -- " + objDB.getPressureChangeWithLastPressure());
            //set arrow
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

            // An empty stored temperature shows a dash instead of a number.
            if (appPref.getLastTemprature().length() > 0) {
                txtTempLabel.setText("Temperature : " + appPref.getLastTemprature() + " \u2103");
            } else {
                txtTempLabel.setText("Temperature : -");
            }

            // With no stored reading the label keeps its previous text.
            if (!objDB.getLastAddedPressureValue().isEmpty()) {
                Double lastAddedPressureConverted = Double.parseDouble(objDB.getLastAddedPressureValue()) * 33.8637526;
                // Same conversion as the history rows: 29.92 inHg gives 1013.2035 mb, which rounds
                // up to 1013.21, and printing the Double drops trailing zeros.
                lastAddedPressureConverted = Math.ceil(lastAddedPressureConverted * 100) / 100;

                Double str = round(lastAddedPressureConverted, 2, BigDecimal.ROUND_HALF_UP);
                if (str != null) {
                    txtLastPressureValue.setText(str + " mb");
                }
            }
        } catch (Exception e) {
            // Any exception, such as an unparsable stored value, skips every update after the
            // failing line, so later widgets keep their old text.
            e.printStackTrace();
        }
    }

    /**
     * Same rounding as HistoryAdapter.round, but it returns the double, which callers print with
     * its own toString.
     */
    private static double round(double value, int places, int roundingMode) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, roundingMode);
        return bd.doubleValue();
    }

    private void twitterShare() {
        try {
            // Resolves the activities for this text share and fixes the intent to a package
            // matching one of these prefixes; later prefixes and later list entries overwrite
            // earlier matches, so the last match wins, and with no match the intent goes out with
            // no package set.
            String[] packagesNamePrefix = {"com.twitter.android",
                    "com.levelup.touiteur",
                    "com.twidroid", "com.handmark.tweetcaster", "com.thedeck.android"};

            Intent share = new Intent();
            share.putExtra(Intent.EXTRA_TEXT, "I just downloaded #" + getString(R.string.app_name) + " App. Its an awesome weather app.");

            share.setType("text/plain");
            // finding the activities in your device related to this Intent
            List<ResolveInfo> resInfoList = getActivity().getPackageManager()
                    .queryIntentActivities(share,
                            PackageManager.MATCH_DEFAULT_ONLY);

            for (int p = 0; p < packagesNamePrefix.length; p++) {
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (packageName != null
                            && packageName.startsWith(packagesNamePrefix[p])) {
                        share.setPackage(packageName);
                    }
                }
            }

            startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(getActivity(),
                    "Please install twitter app for tweet", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void messageShare() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // The legacy SMS content type with an empty address opens a composer with only the body
        // filled in.
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("address", "");
        sendIntent.putExtra("sms_body", "I just downloaded "+ getString(R.string.app_name) + " App. Its an awesome weather app.");
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // no messaging app takes the legacy SMS type
        }
    }

    private void emailShare() {
        try {

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Android App Invitaion");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "I just downloaded " + getString(R.string.app_name) + " App. Its an awesome weather app.");

            // The chooser lets the user pick the mail app; if none can start, nothing is shown.
            startActivity(Intent.createChooser(emailIntent, "Send Mail"));
        } catch (android.content.ActivityNotFoundException ex) {

        }
    }
}
