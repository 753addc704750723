/*
 * Handles each refresh broadcast by fetching the current barometric pressure for the device's
 * location. It stores the reading, raises alarm, warning and firestorm notifications from the
 * stored history, and updates the dashboard. onReceive sets the shared context, preferences,
 * database and coordinates, then starts GetPressureData. Its background step tries the
 * weather-station feeds of nearby airports in turn and falls back to a latitude/longitude lookup;
 * its onPostExecute saves the reading, runs the threshold checks and then starts GetSettingsData
 * when online. That task reloads the thresholds, prunes old readings and reschedules the repeating
 * alarm if the refresh interval changed. Parsing failures in the station feed add to a stored
 * error count that opens an error screen once it passes 10.
 */
package com.obrelin;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.sollavan.R;
import com.obrelin.fragment.DashboardFragment;
import com.obrelin.global.PubVar;
import com.obrelin.util.AirPressureClass;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.CommonFunctions;
import com.obrelin.util.Constants;
import com.obrelin.util.DataBase;
import com.obrelin.util.Debugger;
import com.obrelin.util.JSONParser;
import com.obrelin.util.Utils;
import com.obrelin.util.XMLParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Instance fields carry state from onReceive into the helpers and both inner tasks, so context,
 * appPref and db must be set in onReceive before any task is started.
 */
public class RefreshTimerBroadcastReceiver extends BroadcastReceiver {


    /**
     * Holds the result of the latest latitude/longitude lookup. getResultFromWunderGround returns
     * this field, so if that lookup throws, it returns whatever the field held before (null on a
     * new instance).
     */
    private String pressureValue;
    /**
     * Set in GetPressureData.onPostExecute just before the reading goes into the database: the
     * reading is the inHg value as text and lastCheckedTime is epoch milliseconds as text.
     */
    private String lastPressureValue = "";
    private String lastCheckedTime = "";

    private DataBase db;
    private AppPreferences appPref;
    private GetSettingsData objGetSettingsData = null;
    /**
     * Set by GetSettingsData when the served refresh interval differs from the stored one. Its
     * onPostExecute then calls updateTimer.
     */
    private boolean isUpdateTimer = false;
    private Context context;

    private GetPressureData objgetPressureData = null;
    /**
     * Written only when a location is available; otherwise they keep their current values (0.0 on
     * a fresh instance), and both lookup URLs are built from those.
     */
    private double latitude;
    private double longitude;


    @Override
    public void onReceive(Context context, Intent intent) {
        Debugger.debugE(" on recieve ");
        try {
            // Stored first because every helper and both tasks read this field rather than taking
            // a context argument.
            this.context = context;
            // showWarningNotification builds its notification and PendingIntent from
            // PubVar.AppContext, so this must be set before a warning can be shown.
            PubVar.AppContext = context.getApplicationContext();

            appPref = new AppPreferences(context);
            db = new DataBase(context);

            Location location = Utils.getLocation(context);
            if (location != null) {

                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Log.e("Lat and long", latitude + " " + longitude);
            }

            // Every later step runs from the task started here. onReceive returns straight after,
            // and all storing, checking and UI updates happen when the task completes.
            getCityAndCountry();

        } catch (Exception e) {
            Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN $onReceive$ :: error = " + e.toString());
        }
    }

    /**
     * Starts the pressure fetch only when online. Offline, this run stores no reading, raises no
     * notification and leaves the dashboard unchanged.
     */
    private void getCityAndCountry() {
        if (CommonFunctions.isConnectedToInternet(context)) {

            objgetPressureData = new GetPressureData();
            objgetPressureData.execute("IP_ADDRESS");

        } else {
            Log.e("Internet", "No internet found");
        }
    }

    /**
     * Opens the alarm screen and posts the storm notification under id 1, so a later alarm
     * replaces the earlier one. If startActivity throws, no notification is posted and
     * NORMAL_ALARM_NOTIFY is set to false.
     */
    private void startAlarmScreen(boolean isPlaySound) {
        try {
            Intent intent = new Intent(context, AlarmScreenActivity.class);
            // Starting an activity from a receiver's context, which is not an Activity, needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The expanded text appends PubVar.DASHBOARD_3_HOUR_PRESSURE. That value is set at the
            // end of GetPressureData.onPostExecute, after the alarm check, so it holds the figure
            // stored by the previous run.
            Notification notification = new Notification.Builder(context)
                    .setContentTitle("Stormy Weather!!!")
                    .setContentText("A storm is nearby.  Expect rain and winds having speeds of 13.5 knots (25 km/h or 15 mph) or greater.")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(
                                    context.getResources(),
                                    R.drawable.notification_icon))
                    .setStyle(
                            new Notification.BigTextStyle()
                                    .bigText("A storm is nearby.  Expect rain and winds having speeds of 13.5 knots (25 km/h or 15 mph) or greater."
                                            + "\nLast 3 hours pressure fall: "
                                            + PubVar.DASHBOARD_3_HOUR_PRESSURE
                                            + " mb"))
                    .setAutoCancel(true).build();
            // The system default sound and vibration are added only for the sounded alarm. The
            // quiet repeats chosen in onPostExecute still show the screen and notification.
            if (isPlaySound == true) {
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            }
            notificationManager.notify(1, notification);
            // Records whether the alarm notification went out; the catch below resets it to false
            // on any failure.
            PubVar.NORMAL_ALARM_NOTIFY = true;

        } catch (Exception e) {
            Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN startAlarmScreen$ :: error = " + e.toString());
            PubVar.NORMAL_ALARM_NOTIFY = false;
        }
    }

    // Check for existing notification
    // if yes then get notification id and override that notification else
    // create new notification

    private void showWarningNotification(boolean isPlaySound) {

        try {

            // A random id is drawn once and then kept in PubVar, so each later warning replaces
            // the same notification instead of stacking new ones.
            if (PubVar.NotificationID == 0) {
                PubVar.NotificationID = PubVar.GetRandomID();
            }


            Intent intent = new Intent(PubVar.AppContext, SplashActivity.class);

            // Tapping the notification opens SplashActivity, using request code 0 and no flags.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    PubVar.AppContext, 0, intent, 0);
            Uri Uri_ringtone = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The vibrate pattern starts with a 1000 ms delay, then alternates 1000 ms on and off.
            // The LED flashes blue 3000 ms on and 3000 ms off. The default notification sound is
            // attached, and the notification clears when tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    PubVar.AppContext)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(
                                    PubVar.AppContext.getResources(),
                                    R.drawable.notification_icon))
                    .setContentTitle("Gale Warning!!")
                    .setContentText(Constants.GAIL_WARNING_NOTIFICATION)
                    .setStyle(
                            new NotificationCompat.BigTextStyle()
                                    .bigText(Constants.GAIL_WARNING_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setLights(Color.BLUE, 3000, 3000).setGroupSummary(true)
                    .setAutoCancel(true).setSound(Uri_ringtone);

            NotificationManager mNotificationManager = (NotificationManager) PubVar.AppContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(PubVar.NotificationID,
                    mBuilder.build());
        } catch (Exception e) {
            Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN $showWarningNotification$ :: error = " + e.toString());
        }

    }

    /**
     * Posts the firestorm notification under id 0, separate from the alarm's id 1, so both can be
     * visible at once. Sound and vibration defaults are added only when isPlaySound is true.
     */
    private void showFireStormNotification(boolean isPlaySound) {
        try {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification.Builder(context)
                    .setContentTitle("Fire Storm Warning!!")
                    .setContentText("Firestorm Conditions now exist if a fire is present. The very rapid fall in barometric pressure prior to the onset of a firestorm can produce impaired concentration and poorer decision making.  You cannot fight a firestorm.  Immediate evacuation is your best option.")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(
                            BitmapFactory.decodeResource(
                                    context.getResources(),
                                    R.drawable.notification_icon))
                    .setStyle(
                            new Notification.BigTextStyle()
                                    .bigText("Firestorm Conditions now exist if a fire is present. The very rapid fall in barometric pressure prior to the onset of a firestorm can produce impaired concentration and poorer decision making.  You cannot fight a firestorm.  Immediate evacuation is your best option."))
                    .setAutoCancel(true).build();
            if (isPlaySound == true) {
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            }
            notificationManager.notify(0, notification);
        } catch (Exception e) {
            Log.d("ThunderStormLog", "[RefreshTimerBrocastReceiver] *ERROR* IN $showFireStormNotification$ :: error = " + e.toString());
        }
    }

    /**
     * Re-arms the repeating broadcast that drives onReceive, using the refresh interval in minutes
     * from preferences.
     */
    private void updateTimer() {

        Debugger.debugE("TIMER UPDATED ");
        // The stored value must be a whole number of minutes, otherwise Long.parseLong throws.
        // Example: "5" gives 5 * 1000 * 60 = 300000 ms.
        long refreshTime = Long.parseLong(appPref.getRefreshTime()) * 1000 * 60;

        Intent refreshIntent = new Intent(context,
                RefreshTimerBroadcastReceiver.class);
        // The same target class and request code give a matching PendingIntent, so AlarmManager
        // replaces the earlier repeating alarm instead of adding a second one. FLAG_UPDATE_CURRENT
        // keeps the existing PendingIntent and refreshes its extras.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(
                context, Constants.REFRESH_TIMER, refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // The first trigger time is now, so a new refresh broadcast arrives at once and then
        // repeats every refreshTime milliseconds.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System
                .currentTimeMillis(), refreshTime, refreshPendingIntent);
    }

    /**
     * Deletes stored readings older than the longest window any check or the history view needs.
     * All three windows come from preferences, whose values must parse as whole numbers.
     */
    private void deleteHistoryData() {

        long currentTime = Calendar.getInstance().getTimeInMillis();

        long timeDurationAlarm = Long.parseLong(appPref.getTimeDurationAlarm());
        timeDurationAlarm = timeDurationAlarm * 1000 * 60 * 60;

        long timeDurationWarning = Long.parseLong(appPref.getTimeDurationWarning());
        timeDurationWarning = timeDurationWarning * 1000 * 60 * 60;

        long historyHour = Long.parseLong(appPref.getHistoryHours());
        historyHour = historyHour * 1000 * 60 * 60;

        long historyMinute = Long.parseLong(appPref.getHistoryMinute());
        historyMinute = historyMinute * 1000 * 60;

        // Example: alarm 3 h, warning 6 h and history 2 h 30 min give 10800000, 21600000 and
        // 9000000 ms. The alarm window beats history but not warning, so max is 21600000 and rows
        // older than six hours are deleted.
        long history = historyHour + historyMinute;

        long max = 0;

        // keep records for the longest of the alarm, warning and history windows
        if (timeDurationAlarm > history) {
            if (timeDurationAlarm > timeDurationWarning) {
                max = timeDurationAlarm;
            } else {
                max = timeDurationWarning;
            }
        } else {
            if (timeDurationWarning > history) {
                max = timeDurationWarning;
            } else {
                max = history;
            }
        }

        // DateTime is compared as epoch milliseconds, matching the lastCheckedTime string that
        // onPostExecute inserts.
        long time = currentTime - max;

        // The argument is a raw WHERE clause built from a computed long, so its text is always
        // digits, with a leading minus only if the windows exceed the current time.
        db.deletePressureDetail(" where DateTime < " + time);


    }

    /**
     * Fetches the forecast page for one airport code and returns its whole body, one line per
     * input line with '\n' restored. Any exception yields an empty string, which
     * getOutputFromResult counts as an error.
     */
    private String getResult(String code, String country) {

        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();

            // Spaces in the code are percent-encoded by hand; no other characters are escaped.
            String url = "http://www.wunderground.com/cgi-bin/findweather/getForecast?query="
                    + code.replaceAll(" ", "%20");
            HttpPost httppost = new HttpPost(url);

            List<NameValuePair> pairs = new ArrayList<>();
            // The request is a POST with an empty form body; all parameters are in the query
            // string.
            httppost.setEntity(new UrlEncodedFormEntity(pairs));

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();

            // The body is decoded as ISO-8859-1, with a 1024-char buffer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                    "iso-8859-1"), 1024);
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            is.close();

            result = sb.toString();
        } catch (Exception e) {
            Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN $getResult$ :: error = " + e.toString());
        }
        return result;
    }

    /**
     * Extracts the current pressure in inHg as a trimmed decimal string and stores the temperature
     * in preferences. The steps are: find the station RSS link in the forecast page, fetch that
     * feed in imperial units, then cut both values out of the first item's description. Each
     * failure branch returns "" and adds one to the stored error count. A blank field, unlike a
     * failure, falls back to the latitude/longitude lookup.
     */
    private String getOutputFromResult(String result) {
        Log.e("Result ", "Result from airport.pidget");
        String storedResult = "";
        // An empty page here means getResult failed or the server sent nothing.
        if (result != null && result.length() > 0) {

            if (!result.contains("There has been an error!")) {

                // If the link is absent, index is -1. indexOf then searches for the quote from
                // position 0, but the index > 0 test below still rejects the page.
                int index = result.indexOf("http://rss.wunderground.com/auto/rss_full/global/stations/");
                int pos = result.indexOf("\"", index);

                // The link runs up to the next double quote, as in an href attribute value.
                if (index > 0 && pos > 0) {

                    String url = result.substring(index, pos);

                    String xml = "";
                    // Appends the imperial units parameter, so the pressure comes back in inHg.
                    // The later conversions multiply by 33.8637526 on that basis.
                    url += "?units=imperial";

                    try {
                        HttpClient clientObj = new DefaultHttpClient();
                        HttpPost post = new HttpPost(url);
                        List<NameValuePair> params = new ArrayList<>();
                        post.setEntity(new UrlEncodedFormEntity(params));

                        HttpResponse responseObj = clientObj.execute(post);
                        HttpEntity entity = responseObj.getEntity();
                        InputStream is = entity.getContent();

                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(is, "iso-8859-1"), 1024);
                        StringBuilder sb = new StringBuilder();
                        String line = null;

                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }

                        is.close();

                        xml = sb.toString();

                    } catch (Exception e) {
                        Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN $getOutputFromResult$ :: error = " + e.toString());
                    }

                    // An empty feed means the download failed or returned nothing.
                    if (xml != null && xml.length() > 0) {

                        try {

                            XMLParser parser = new XMLParser();
                            Document doc = parser.getDomElement(xml);
                            // Follows channel, then its first item, then that item's description.
                            // A missing element makes item(0) return null, and the cast-and-call
                            // then throws into the catch below, counting as an error.
                            NodeList nodeList = doc.getElementsByTagName("channel");
                            Element e;

                            String description;
                            int indexTemp = 0;

                            e = (Element) nodeList.item(0);
                            nodeList = e.getElementsByTagName("item");
                            e = (Element) nodeList.item(0);

                            nodeList = e.getElementsByTagName("description");
                            e = (Element) nodeList.item(0);

                            description = e.getTextContent();
                            // Everything from the first "<img" on is dropped. A description with
                            // no "<img", or one starting with it, takes the error branch below
                            // instead of being parsed.
                            indexTemp = description.indexOf("<img");

                            if (indexTemp > 0) {
                                description = description.substring(0, indexTemp);
                                // The description is expected to have "|"-separated fields. Field
                                // 0 holds "x / temperature&deg;...". Field 2 holds "Pressure:
                                // value in / ...". Having fewer than three fields throws and is
                                // counted as an error.
                                String[] arry = description.split("\\|");
                                String str = arry[0];
                                String pressure = arry[2];
                                // The part after the first "/" is the temperature. It is cut at
                                // "&deg;" below.
                                str = str.split("/")[1];
                                // Worked example: field 0 " Temperature: 72&deg;F / 22&deg;C "
                                // gives " 22" after the cut below. Field 2 " Pressure: 29.92in /
                                // 1013hPa" gives " Pressure: 29.92" once cut at "in", and " 29.92"
                                // once the label is removed. A missing "&deg;" or "in" makes
                                // substring throw, which counts as an error.
                                pressure = pressure.split("/")[0];

                                int idx = str.indexOf("&deg;");
                                str = str.substring(0, idx);
                                idx = pressure.indexOf("in");

                                pressure = pressure.substring(0, idx);
                                pressure = pressure.replace("Pressure:", "");

                                // The temperature is stored untrimmed; Double.parseDouble later
                                // ignores the surrounding spaces. This is the only place in this
                                // class that sets the stored temperature, so readings from the
                                // fallback lookup leave the previous value in place.
                                if (!pressure.trim().equals("") && !str.trim().equals("")) {
                                    appPref.setLastTemprature(str);
                                    Log.d("value temperature ---: ", " " + str);
                                    Utils.storeInLogCats();
                                    Debugger.debugE("value pressure ---:  " + pressure);
                                    try {
                                        // The parse only checks that the text is numeric; the
                                        // value returned is the trimmed string, not the double.
                                        Double.parseDouble(pressure.trim());
                                        storedResult = pressure.trim();
                                    } catch (Exception ex) {
                                        Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN $getOutputFromResult$ :: error = " + ex.toString());
                                        storedResult = "";
                                        appPref.setErrorCount(appPref
                                                .getErrorCount() + 1);
                                        // The count is read back after the increment. Once the
                                        // stored count is above 10, the error screen opens for
                                        // this and every later counted failure.
                                        if (appPref.getErrorCount() > 10) {
                                            Intent intent = new Intent(context,
                                                    ErrorActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            return storedResult;
                                        }
                                    }
                                } else {

                                    // A blank pressure or temperature is not counted as an error;
                                    // the reading comes from the latitude/longitude lookup
                                    // instead.
                                    storedResult = getResultFromWunderGround();


                                }

                            } else {
                                storedResult = "";
                                appPref.setErrorCount(appPref.getErrorCount() + 1);
                                if (appPref.getErrorCount() > 10) {
                                    Intent intent = new Intent(context,
                                            ErrorActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    return storedResult;
                                }

                            }
                        } catch (Exception ex) {
                            // Catches missing feed elements, a description with fewer than three
                            // "|" fields, and a field with no "/".
                            storedResult = "";
                            Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN $getOutputFromResult$ :: error = " + ex.toString());
                            appPref.setErrorCount(appPref.getErrorCount() + 1);
                            if (appPref.getErrorCount() > 10) {
                                Intent intent = new Intent(context,
                                        ErrorActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                return storedResult;
                            }

                        }
                    } else {
                        // An empty feed counts as one error.
                        storedResult = "";
                        appPref.setErrorCount(appPref.getErrorCount() + 1);
                        if (appPref.getErrorCount() > 10) {
                            Intent intent = new Intent(context,
                                    ErrorActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            return storedResult;
                        }

                    }
                } else {
                    // A page without the station RSS link counts as one error.
                    storedResult = "";
                    appPref.setErrorCount(appPref.getErrorCount() + 1);
                    if (appPref.getErrorCount() > 10) {
                        Intent intent = new Intent(context, ErrorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return storedResult;
                    }

                }
            } else {
                // A page containing the site's error message counts as one error.
                storedResult = "";
                appPref.setErrorCount(appPref.getErrorCount() + 1);
                if (appPref.getErrorCount() > 10) {
                    Intent intent = new Intent(context, ErrorActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return storedResult;
                }
            }
        } else {
            // An empty page, including a failed getResult, counts as one error.
            storedResult = "";
            appPref.setErrorCount(appPref.getErrorCount() + 1);
            if (appPref.getErrorCount() > 10) {
                Intent intent = new Intent(context, ErrorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return storedResult;
            }
        }
        return storedResult;
    }

    /**
     * Fallback reading from a latitude/longitude lookup whose base URL and key come from string
     * resources. It runs GetDataFromLatLong and waits for its result. A blank result becomes "City
     * Not Found", which onPostExecute sends to the error screen. A null result stays null.
     */
    private String getResultFromWunderGround() {
        Log.e("Result ", "Result from wonderground");
        String URL = context.getResources().getString(R.string.baseURL)
                + "lat=" + latitude + "&lon=" + longitude + "&APPID=" + context.getResources().getString(R.string.API_KEY);
        try {
            // get() blocks until the inner task finishes. That is acceptable only because every
            // caller runs inside doInBackground, never on the main thread. The task runs on the
            // thread pool: the serial executor would queue it behind the task that is waiting.
            pressureValue = new GetDataFromLatLong(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URL).get();
        } catch (InterruptedException e) {
            Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN $getResultFromWunderGround$ :: error = " + e.toString());
        } catch (ExecutionException e) {
            Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN $getResultFromWunderGround$ :: error = " + e.toString());
        }

        if (pressureValue != null) {
            if (pressureValue.trim().length() == 0) {
                pressureValue = "City Not Found";
            }
        }

        return pressureValue;
    }

    /**
     * Background fetch of one pressure reading, followed by storing it, the threshold checks and
     * the dashboard update on the main thread. Only one path runs per instance: the first airport
     * whose page lacks "City Not Found", otherwise the latitude/longitude lookup.
     */
    private class GetPressureData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            try {

                // The XML lists airports near the device's coordinates; each gives a code and a
                // country.
                String url = "http://airports.pidgets.com/v1/airports?near=" + latitude + "," + longitude;
                XMLParser xmlParser = new XMLParser();
                String xml = xmlParser.getXmlFromUrl(url);

                // When the response carries a deprecation notice, the text before the XML
                // declaration is removed so the DOM parser sees a document that starts with the
                // declaration.
                if (xml.contains("Deprecated")) {
                    xml = "<?xml version" + xml.split("<?xml version")[1];
                }

                Document document = xmlParser.getDomElement(xml);

                NodeList nodeList = document.getElementsByTagName("airport");
                Element element;

                String airportCode;
                String countryName;

                // Airports are tried in the service's order.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    element = (Element) nodeList.item(i);

                    airportCode = xmlParser.getValue(element, "code");
                    countryName = xmlParser.getValue(element, "country");

                    result = getResult(airportCode, countryName);

                    // The first page without "City Not Found" decides the result, even when
                    // extraction then returns "". Later airports are not tried.
                    if (!result.contains("City Not Found")) {
                        result = getOutputFromResult(result);
                        return result;
                    }
                }
                // call to wonder ground for result
                result = getResultFromWunderGround();
            } catch (Exception e) {
                Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN $doInBackground$ :: error = " + e.toString());
                // Any failure in the airport path, including an unparseable list, also falls back
                // to the lookup.
                result = getResultFromWunderGround();

            }
            return result;
        }

        @Override
        protected void onPreExecute() {

        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String pressureValue) {

            double pressureValueInDouble;
            // The conversion goes from inHg to mb, rounded up to two decimals and then half-up to
            // one. Example: 29.92 * 33.8637526 = 1013.2035, times 100 and ceil gives 101321, then
            // 1013.21, rounding to 1013.2.
            if (pressureValue != null && pressureValue.equals("City Not Found") == false && pressureValue.equals("") == false) {

                // inHg to mb
                pressureValueInDouble = Math.abs(Double.parseDouble(pressureValue));
                pressureValueInDouble = pressureValueInDouble * 33.8637526 * 100;
                pressureValueInDouble = Math.ceil(pressureValueInDouble);
                pressureValueInDouble = pressureValueInDouble / 100;
                pressureValueInDouble = PubVar.round(pressureValueInDouble, 1,
                        BigDecimal.ROUND_HALF_UP);

                String pressureText = String.valueOf(pressureValueInDouble) + " mb";
            }

            Utils.storeInLogCats();

            try {

                // Null, empty and "City Not Found" results store nothing and run no checks; only
                // the dashboard section after this try still runs.
                if (pressureValue != "" && pressureValue != null) {
                    // The only value that opens the error screen with a Type extra, so that screen
                    // can tell a failed location lookup from the feed error limit.
                    if (pressureValue.equals("City Not Found")) {

                        Intent intent = new Intent(context, ErrorActivity.class);
                        intent.putExtra("Type", "City Not Found");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // The reading is timestamped when the result arrives, not when it was
                        // measured. This millisecond string is the DateTime used by the database
                        // queries and pruning.
                        lastCheckedTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
                        Utils.savePrefrence(context, "pressureValue", pressureValue);
                        lastPressureValue = pressureValue;

                        db.getLastAddedTime();

                        AirPressureClass objAirPressure = new AirPressureClass();

                        objAirPressure.setAirPressureValue(lastPressureValue);
                        objAirPressure.setDateTime(lastCheckedTime);
                        // The new reading is inserted before the checks below, so the database
                        // history they read includes it.
                        db.insetPressureDetail(objAirPressure);

                        try {

                            // The same timestamp is also kept in a readable dd-MM-yyyy HH:mm:ss
                            // form for display.
                            Date date = new Date(Long.parseLong(lastCheckedTime));
                            DateFormat formatter = new SimpleDateFormat(
                                    "dd-MM-yyyy HH:mm:ss");

                            appPref.setLastAirPressureTime(formatter.format(date));

                            appPref.setLastAirPressureValue(lastPressureValue);

                        } catch (Exception e) {
                            Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN $onPostExecute$ :: error = " + e.toString());
                        }

                        long currentTime = Calendar.getInstance().getTimeInMillis();

                        // Both windows are stored in hours and converted to milliseconds: "3"
                        // gives 10800000.
                        long timeDurationAlarm = Long.parseLong(appPref.getTimeDurationAlarm());
                        timeDurationAlarm = timeDurationAlarm * 1000 * 60 * 60;

                        long timeDurationWarning = Long.parseLong(appPref.getTimeDurationWarning());
                        timeDurationWarning = timeDurationWarning * 1000 * 60 * 60;
                        boolean isShowAlarm = false;
                        boolean isSendWarningNotification = false;

                        // Check for Alarm
                        if (Double.parseDouble(appPref.getLastAirPressureValue()) < Double.parseDouble(appPref.getMinimumBarometricValue())) {

                            long totalTime = currentTime - timeDurationAlarm;
                            isShowAlarm = db.isShowAlarm(totalTime, Double.parseDouble(appPref.getDropValueAlarm()));

                            if (isShowAlarm == true) {

                                // Sound plays on the first alarm ("0" means none recorded) or once
                                // at least THREE_HOUR_MILLISECONDS has passed since the last
                                // sounded one. Within that gap the alarm still shows, but
                                // silently.
                                if (appPref.getLastAlarmWithSoundVibrateTime().equals("0")) {
                                    appPref.setIsPlaySoundAlarm("Yes");
                                } else if (!appPref.getLastAlarmWithSoundVibrateTime().equals("0") && currentTime - Long.parseLong(appPref.getLastAlarmWithSoundVibrateTime()) >= Constants.THREE_HOUR_MILLISECONDS) {
                                    appPref.setIsPlaySoundAlarm("Yes");
                                } else {
                                    appPref.setIsPlaySoundAlarm("No");
                                }
                                if (appPref.getIsPlaySoundAlarm().equals("Yes")) {
                                    startAlarmScreen(true);
                                    // Only sounded alarms update the time, so quiet repeats do not
                                    // push back the next sounded one.
                                    appPref.setLastAlarmWithSoundVibrateTime(objAirPressure.getDateTime());
                                } else {
                                    startAlarmScreen(false);
                                }
                            }
                        }

                        // Check for warning
                        long totalTime = currentTime - timeDurationWarning;
                        isSendWarningNotification = db.isSendNotification(totalTime, Double.parseDouble(appPref.getDropValueWarning()));

                        if (isSendWarningNotification == true) {

                            if (appPref.getLastWarningWithSoundVibrateTime().equals("0")) {
                                appPref.setIsPlaySoundWarning("Yes");
                            } else if (!appPref.getLastWarningWithSoundVibrateTime().equals("0") && currentTime - Long.parseLong(appPref.getLastWarningWithSoundVibrateTime()) >= Constants.THREE_HOUR_MILLISECONDS) {
                                // Stores the milliseconds elapsed since the last sounded warning
                                // in a static field before the sound is re-armed.
                                Constants.TWELVE_TIME = currentTime - Long.parseLong(appPref.getLastWarningWithSoundVibrateTime());

                                appPref.setIsPlaySoundWarning("Yes");
                            } else {
                                Debugger.debugE(" NO ");
                                appPref.setIsPlaySoundWarning("No");
                            }
                            if (appPref.getIsPlaySoundWarning().equals("Yes")) {
                                showWarningNotification(true);
                                // As with the alarm, only sounded warnings record their time.
                                appPref.setLastWarningWithSoundVibrateTime(objAirPressure.getDateTime());
                            } else {
                                showWarningNotification(false);
                            }
                        }

                        if (appPref.getLastTemprature().length() > 0) {

                            // The stored value is in inHg, so it is converted to mb before it is
                            // compared with this fixed threshold. Both this condition and the
                            // temperature condition must hold before the database is asked about
                            // the last three hours.
                            if (Double.parseDouble(appPref.getLastAirPressureValue()) * 33.8637526 < 989.8414072681763) {

                                // Uses the temperature from the last successful airport reading,
                                // which may be older than this pressure reading when the fallback
                                // lookup supplied it.
                                if (Double.parseDouble(appPref.getLastTemprature()) > 40) {

                                    totalTime = currentTime - Constants.THREE_HOUR_MILLISECONDS;
                                    // The firestorm query always looks back
                                    // THREE_HOUR_MILLISECONDS, independent of the configurable
                                    // windows, and reuses the warning flag variable.
                                    isSendWarningNotification = db.isShowFireStorm(totalTime);

                                    if (isSendWarningNotification == true) {
                                        if (appPref.getLastFireStormWithSoundVibrateTime().equals("0")) {
                                            appPref.setIsPlaySoundFireStorm("Yes");
                                        } else if (!appPref.getLastFireStormWithSoundVibrateTime().equals("0") && currentTime - Long.parseLong(appPref.getLastFireStormWithSoundVibrateTime()) >= Constants.THREE_HOUR_MILLISECONDS) {
                                            appPref.setIsPlaySoundFireStorm("Yes");
                                        } else {
                                            Debugger.debugE(" NO ");
                                            appPref.setIsPlaySoundFireStorm("No");
                                        }

                                        if (appPref.getIsPlaySoundFireStorm().equals("Yes")) {
                                            showFireStormNotification(true);
                                            appPref.setLastFireStormWithSoundVibrateTime(objAirPressure.getDateTime());
                                        } else {
                                            showFireStormNotification(false);
                                        }
                                    }
                                }
                            }
                        }
                        // When online, pruning waits until GetSettingsData has loaded fresh
                        // windows. Offline, it prunes now with the stored ones.
                        if (CommonFunctions.isConnectedToInternet(context)) {
                            objGetSettingsData = new GetSettingsData();
                            objGetSettingsData.execute();
                        } else {
                            deleteHistoryData();
                        }
                    }

                }

            } catch (Exception e) {
                Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN $onPostExecute$ :: error = " + e.toString());
            }
            // Cleared before the UI block, so a failure there does not leave the finished task
            // referenced.
            objgetPressureData = null;
            try {

                // The dashboard views are static fields of DashboardFragment. Any exception here,
                // such as a view not yet set, skips the rest of this block, including the PubVar
                // dashboard values.
                if (appPref.getLastTemprature().length() > 0) {
                    DashboardFragment.txtTempLabel.setText("Temperature : " + appPref.getLastTemprature() + " \u2103");
                } else {
                    DashboardFragment.txtTempLabel.setText("Temperature : -");
                }

                long currentMillis = Calendar.getInstance().getTimeInMillis();
                long oneHourTime = currentMillis - Constants.HOUR_MILLISECONDS;
                long threeHourTime = currentMillis - Constants.THREE_HOUR_MILLISECONDS;

                // The database returns a signed change since the given time, in inHg. The
                // magnitude is converted to mb for display; the sign picks the arrow.
                double changedPressureValue1 = db.getChangedPressureValue(oneHourTime);
                Double airPressureValue1 = Math.abs(changedPressureValue1);
                airPressureValue1 = airPressureValue1 * 33.8637526;

                double changedPressureValue3 = db.getChangedPressureValue(threeHourTime);
                Double airPressureValue3 = Math.abs(changedPressureValue3);
                airPressureValue3 = airPressureValue3 * 33.8637526;

                // The arrow follows the signed change; the text shows its size.
                if (changedPressureValue1 > 0) {
                    DashboardFragment.imgArrow1Hour
                            .setBackgroundResource(R.drawable.pressure_arrow_up);
                    DashboardFragment.imgArrow1Hour.setVisibility(View.VISIBLE);
                    // Rounded up to two decimals, then half-up to one. Example: a change of -0.05
                    // inHg is 1.6932 mb, ceil gives 1.70, shown as "1.7 mb" with a down arrow.
                    DashboardFragment.txt1HourPressure
                            .setText(String.valueOf(PubVar.round((Math
                                            .ceil(airPressureValue1 * 100) / 100), 1,
                                    BigDecimal.ROUND_HALF_UP))
                                    + " mb");

                    Debugger.debugE("UP TURE***************************"
                            + changedPressureValue1);

                } else if (changedPressureValue1 < 0) {
                    DashboardFragment.imgArrow1Hour
                            .setBackgroundResource(R.drawable.pressure_arrow_down);
                    DashboardFragment.imgArrow1Hour.setVisibility(View.VISIBLE);
                    DashboardFragment.txt1HourPressure
                            .setText(String.valueOf(PubVar.round((Math
                                            .ceil(airPressureValue1 * 100) / 100), 1,
                                    BigDecimal.ROUND_HALF_UP))
                                    + " mb");
                    Debugger.debugE("DOWN TURE***************************"
                            + changedPressureValue1);

                } else {
                    // An exact zero change hides the arrow and shows "steady"; any non-zero
                    // change, however small, shows a direction.
                    DashboardFragment.imgArrow1Hour.setVisibility(View.GONE);
                    DashboardFragment.txt1HourPressure.setText("steady");
                    Debugger.debugE("STEADY***************************"
                            + changedPressureValue1);
                }

                if (changedPressureValue3 > 0) {
                    DashboardFragment.imgArrow3Hour
                            .setBackgroundResource(R.drawable.pressure_arrow_up);
                    DashboardFragment.imgArrow3Hour.setVisibility(View.VISIBLE);
                    DashboardFragment.txt3HourPressure
                            .setText(String.valueOf((PubVar.round((Math
                                            .ceil(airPressureValue3 * 100) / 100), 1,
                                    BigDecimal.ROUND_HALF_UP)))
                                    + " mb");

                    Debugger.debugE("UP TURE***************************"
                            + changedPressureValue1);

                } else if (changedPressureValue3 < 0) {
                    DashboardFragment.imgArrow3Hour
                            .setBackgroundResource(R.drawable.pressure_arrow_down);
                    DashboardFragment.imgArrow3Hour.setVisibility(View.VISIBLE);
                    DashboardFragment.txt3HourPressure
                            .setText(String.valueOf((PubVar.round((Math
                                            .ceil(airPressureValue3 * 100) / 100), 1,
                                    BigDecimal.ROUND_HALF_UP)))
                                    + " mb");
                    Debugger.debugE("DOWN TURE***************************"
                            + changedPressureValue1);

                } else {
                    DashboardFragment.imgArrow3Hour.setVisibility(View.GONE);
                    DashboardFragment.txt3HourPressure.setText("steady");
                    Debugger.debugE("STEADY***************************"
                            + changedPressureValue1);
                }

                // The sign of the change between the two latest readings sets the main arrow; zero
                // hides it.
                double difference =         db
                        .getPressureChangeWithLastPressure();
                Debugger.debugE("last added value diff -- "
                        + difference);

                if (difference > 0) {
                    DashboardFragment.imgArrow.setVisibility(View.VISIBLE);

                    DashboardFragment.imgArrow.setBackgroundResource(R.drawable.pressure_arrow_up);
                } else if (difference < 0) {
                    DashboardFragment.imgArrow.setVisibility(View.VISIBLE);
                    DashboardFragment.imgArrow.setBackgroundResource(R.drawable.pressure_arrow_down);
                } else {
                    DashboardFragment.imgArrow.setVisibility(View.GONE);

                }

                String value = db.getLastAddedPressureValue();

                // The stored inHg string must parse, otherwise the catch skips the remaining
                // dashboard values.
                double mLastValue = Double.parseDouble(value);
                // convert last value
                mLastValue = mLastValue * 33.8637526;
                mLastValue = Math.ceil(mLastValue * 100) / 100;
                // Rounded up and then half-up to two decimals. Example: 29.92 gives 1013.2035,
                // ceil 1013.21, shown as "1013.21 mb".
                mLastValue = PubVar.round(mLastValue, 2, BigDecimal.ROUND_HALF_UP);

                DashboardFragment.txtLastPressureValue
                        .setText(String.valueOf(mLastValue) + " mb");
                PubVar.DASHBOARD_TEMP_LEVEL = appPref.getLastTemprature();
                // The 1-hour value is stored unrounded in mb, while the 3-hour value below is
                // rounded to one decimal first.
                PubVar.DASHBOARD_1_HOUR_PRESSURE = airPressureValue1;

                airPressureValue3 = Math.ceil(airPressureValue3 * 100) / 100;
                airPressureValue3 = PubVar.round(airPressureValue3, 1,
                        BigDecimal.ROUND_HALF_UP);

                // The alarm notification text reads this field, so a value stored here is used by
                // the next run's alarm.
                PubVar.DASHBOARD_3_HOUR_PRESSURE = airPressureValue3;
                PubVar.DASHBOARD_LAST_PRESSURE_VALUE = mLastValue;

            } catch (Exception e) {
                Log.d("ThunderStormLog", "[RefreshTimerBroadcastReceiver] *ERROR* IN $onPostExecute$ :: error = " + e.toString());
            }
        }

    }

    /**
     * Reloads the thresholds, windows and refresh interval from the settings service into
     * preferences and PubVar. Its onPostExecute then prunes history with the new windows and
     * re-arms the alarm if the interval changed.
     */
    private class GetSettingsData extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String url_select = context
                        .getString(R.string.get_settins_data_url);

                JSONParser jParser = new JSONParser();

                List<NameValuePair> pairs = new ArrayList<>();
                // The settings are requested as a GET with a fixed id parameter of "2".
                pairs.add(new BasicNameValuePair("id", "2"));

                JSONArray jsonArray = jParser.makeHttpRequest(url_select,
                        "GET", pairs);
                JSONObject obj;
                // Each object overwrites the same preferences, so if the array holds several, the
                // last one wins.
                for (int i = 0; i < jsonArray.length(); i++) {

                    obj = jsonArray.getJSONObject(i);

                    String refreshTimeLatest = obj.getString("refreshtime");

                    // This compares against the stored interval before the update below overwrites
                    // it; reversing the order would never detect a change.
                    if (!refreshTimeLatest.equals(appPref.getRefreshTime())) {
                        isUpdateTimer = true;
                    }

                    appPref.setDropValueAlarm(obj
                            .getString("dropvaluealarm"));

                    appPref.setDropValueWarning(obj.getString("dropvaluewarning"));
                    appPref.setHistoryHours(obj.getString("historyhr"));
                    appPref.setRefreshTime(obj.getString("refreshtime"));
                    appPref.setHistoryMinute(obj.getString("historyminute"));
                    appPref.setMinimumBarometricValue(obj.getString("minbarometricvalue"));
                    appPref.setTimeDurationAlarm(obj.getString("timedurationalarm"));
                    appPref.setTimeDurationWarning(obj.getString("timedurationwarning"));

                    // save in static object
                    PubVar.WEB_SERVICE_ID = obj.getString("id");
                    // Each value must parse as a number. The first missing key or bad number
                    // throws, leaving the fields written so far in place and the rest unchanged.
                    PubVar.WEB_SERVICE_REFRESH_TIME = Double.parseDouble(obj
                            .getString("refreshtime"));
                    PubVar.WEB_SERVICE_HISTORY_HOUR = Double.parseDouble(obj
                            .getString("historyhr"));
                    PubVar.WEB_SERVICE_DROP_VALUE_ALARM = Double.parseDouble(obj
                            .getString("dropvaluealarm"));
                    PubVar.WEB_SERVICE_TIME_DURATION_ALARM = Double.parseDouble(obj
                            .getString("timedurationalarm"));
                    PubVar.WEB_SERVICE_MINBAROMETRIC_VALUE = Double.parseDouble(obj
                            .getString("minbarometricvalue"));

                    PubVar.WEB_SERVICE_DROP_VALUE_WARNING = Double.parseDouble(obj
                            .getString("dropvaluewarning"));
                    PubVar.WEB_SERVICE_TIME_DURATION_WARNING = Double.parseDouble(obj
                            .getString("timedurationwarning"));

                    PubVar.WEB_SERVICE_HISTORY_MINUTE = Double.parseDouble(obj
                            .getString("historyminute"));

                    PubVar.WEB_SERVICE_IS_NOTIFICATION_SEND = Integer.parseInt(obj
                            .getString("isNotificationSend"));

                    PubVar.WEB_SERVICE_DEVICE_TOKEN = obj
                            .getString("deviceToken");
                }
            } catch (Exception e) {
                Log.d("ThunderStormLog", "[RefreshTimerBrocastRecevier] *ERROR* IN $GetSettingsData:doInBackground$ :: error = " + e.toString());
            }
            // The result is ignored; onPostExecute runs the same way whether the fetch succeeded
            // or not.
            return "";
        }

        @Override
        protected void onPostExecute(String result_) {
            // Pruning runs even after a failed fetch, then using the stored windows.
            objGetSettingsData = null;
            deleteHistoryData();
            // The alarm is re-armed only when the interval changed, since updateTimer's first
            // trigger is immediate and would start another refresh at once.
            if (isUpdateTimer == true) {

                Debugger.debugE(" REFRESH TIME CHANGE : UPDATE TIMER----------------");
                updateTimer();
            }
        }
    }
}
