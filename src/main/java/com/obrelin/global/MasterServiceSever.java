/*
 * Runs a second background service whose worker thread wakes once a minute and, about every three
 * minutes while the device is online, checks stored barometric readings for a severe-thunderstorm
 * pattern. onCreate opens the DataBase, and onStartCommand starts the worker after interrupting
 * any live one held in PubVar. The check combines a 12-hour fall read from the database with the
 * 3-hour fall that MasterServiceNew stores in PubVar. It shares the NORMAL_ALARM_NOTIFY flag with
 * that service.
 */
package com.obrelin.global;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import com.sollavan.R;
import com.obrelin.util.AppPreferences;
import com.obrelin.util.CommonFunctions;
import com.obrelin.util.Constants;
import com.obrelin.util.DataBase;

import java.math.BigDecimal;

public class MasterServiceSever extends Service {
    private final String LOG_TAG = "ThunderStorm";
    /**
     * Due time in ms for the next check; its start value of 0 makes the first connected tick check
     * at once.
     */
    private long long_severe_notification = 0;
    private AppPreferences appPref;
    /**
     * default_interval is static, so it is set before this instance field: three minutes, so the
     * check runs about every third connected minute tick.
     */
    private long long_update_severe_notification = default_interval * 3;
    private static long default_interval = Constants.MINUTE_MILLISECONDS;
    private static final long interval_OneMin = Constants.MINUTE_MILLISECONDS;

    @Override
    public IBinder onBind(Intent intent) {
        // Null makes the service unbindable; it is driven only by start requests.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent RootIntent) {
        super.onTaskRemoved(RootIntent);
        if (RootIntent != null) {
            try {
                Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "] $onTaskRemoved$ :: On Task removed by (" + RootIntent.toString() + ")");
            } catch (Exception ex) {
                Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "] *ERROR* IN $onTaskRemoved$ :: error = " + ex.toString());
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "] $onLowMemory$ :: Running on Low Memory");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            PubVar.IS_MASTER_SERVICE_SEVER_RUNNING = false;
            // The worker thread leaves its loop when interrupted.
            if (PubVar.MainServiceThreadSever != null) {
                PubVar.MainServiceThreadSever.interrupt();
            }
            Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "] $onDestroy$ :: Destorying Master Service");
        } catch (Exception e) {
            Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "] *ERROR* IN $onDestroy$ :: error = " + e.toString());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            PubVar.IS_MASTER_SERVICE_SEVER_RUNNING = true;
            // onCreate precedes the first onStartCommand, so masterDB exists before the worker
            // queries it; if this throws, masterDB stays null and each check fails inside its own
            // catch.
            masterDB = new DataBase(PubVar.AppContext);
            Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "] $onCreate$ :: Master Service Stated");
        } catch (Exception ex) {
            Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "] *ERROR* IN $onCreate$ :: error = " + ex.toString());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (PubVar.MainServiceThreadSever == null) {
                StartMainTask();
            } else if (!PubVar.MainServiceThreadSever.isAlive()) {
                StartMainTask();
            } else {
                // The old loop leaves through its InterruptedException handler, so only one loop
                // runs.
                PubVar.MainServiceThreadSever.interrupt();
                StartMainTask();
            }
            Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "] $onStartCommand$ :: Starting Main Task");
        } catch (Exception ex) {
            Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "] *ERROR* IN $onStartCommand$ :: error = " + ex.toString());
        }
        // START_STICKY has Android recreate the service after its process is killed; the intent,
        // possibly null, is never read.
        return START_STICKY;
    }

    private void StartMainTask() {
        try {
            PubVar.MainServiceThreadSever = new Thread() {
                public void run() {
                    super.run();
                    while (true) {
                        try {
                            if (System.currentTimeMillis() > long_severe_notification) {
                                // Offline ticks skip the check without moving the due time, so it
                                // runs on the next connected tick.
                                if (CommonFunctions.isConnectedToInternet(PubVar.AppContext)) {
                                    processSevereNotification();
                                    long_severe_notification = System.currentTimeMillis() + long_update_severe_notification;
                                }
                            }
                            // An interrupt that arrives during the check leaves the interrupt flag
                            // set, so this sleep throws at once and the loop still ends.
                            sleep(interval_OneMin);
                        } catch (InterruptedException ex) {
                            // Interrupted when a new main task replaces this one or the service ends
                            return;
                        } catch (Exception ex) {
                            // processSevereNotification catches its own exceptions, so an
                            // exception reaching here comes from the connectivity check.
                            Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "_" + "StartMainTask" + "] *ERROR* IN $MainServiceThreadSever$ :: error = " + ex.toString());
                        }
                    }
                }
            };
            PubVar.MainServiceThreadSever.setName("ThunderStormServiceSeverThread");
            PubVar.MainServiceThreadSever.start();
        } catch (Exception ex) {
            Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "] *ERROR* IN $StartMainTask$ :: error = " + ex.toString());
        }
    }

    /**
     * Taken anew at each check, so the 12-hour window is measured from then.
     */
    long currentTime = System.currentTimeMillis();
    double last12HourPressure = 0.0;
    double last5HourPressure = 0.0;
    double last6HourPressure = 0.0;
    private double pressureValue12Hour = 0.0;
    private double Hg12Hour = 0.0;
    private DataBase masterDB = null;

    private void processSevereNotification() {
        try {
            // Skipped while the flag is false, as after this alarm or MasterServiceNew's alarms;
            // MasterServiceNew's supercell check or the else branch below sets it true again.
            if (PubVar.NORMAL_ALARM_NOTIFY) {
                // Inclusive band of 991 to 1005, just above MasterServiceNew's cyclone band of 100
                // to 990.
                if (PubVar.DASHBOARD_LAST_PRESSURE_VALUE >= 991 && PubVar.DASHBOARD_LAST_PRESSURE_VALUE <= 1005) {
                    /*processing for severe thunderstorm notification*/
                    currentTime = System.currentTimeMillis();
                    pressureValue12Hour = masterDB.getChangedPressureValue(currentTime - Constants.TWELVE_HOUR_MILLISECONDS);
                    // inHg to mb; the change is last minus first, so a fall counts positive
                    Hg12Hour = -pressureValue12Hour * 33.8637526;
                    // Example: a 12-hour change of -0.30 gives 10.159..., ceil of ×100 is 1016, so
                    // 10.16 goes to PubVar.round for one place half-up.
                    last12HourPressure = PubVar.round(Math.ceil(Hg12Hour * 100) / 100, 1, BigDecimal.ROUND_HALF_UP);
                    PubVar.DASHBOARD_12_HOUR_PRESSURE = last12HourPressure;
                    // This 3-hour fall is written by MasterServiceNew's supercell check, so its
                    // freshness follows that service's checks; when it is under 4.0 the flag stays
                    // as it is.
                    if (PubVar.DASHBOARD_3_HOUR_PRESSURE >= 4.0) {
                        if (PubVar.DASHBOARD_12_HOUR_PRESSURE >= 8.0) {
                            showSevereAlarm();
                            PubVar.NORMAL_ALARM_NOTIFY = false;
                        } else {
                            PubVar.NORMAL_ALARM_NOTIFY = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "] *ERROR* IN $processSevereNotification$ :: error = " + ex.toString());
        }
    }

    private void showSevereAlarm() {
        try {
            NotificationManager mNotifyMgr = (NotificationManager) PubVar.AppContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification.Builder(PubVar.AppContext)
                    .setContentTitle("Severe Thunderstorm Warning")
                    .setContentText("Severe Thunderstorm expected within 2 hours")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(PubVar.AppContext.getResources(), R.drawable.notification_icon))
                    .setStyle(new Notification.BigTextStyle().bigText("Severe Thunderstorm expected within 2 hours" + "\n" + "Last 3 hours pressure fall: " + PubVar.DASHBOARD_3_HOUR_PRESSURE
                            + " mb" + "\n" + "Last 12 hours pressure fall: " + PubVar.DASHBOARD_12_HOUR_PRESSURE + " mb"
                            + "\n" + "Last Pressure Value: " + PubVar.DASHBOARD_LAST_PRESSURE_VALUE + " mb"))
                    .setAutoCancel(true)
                    .build();
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            // Id 4 keeps this alarm apart from the supercell and cyclone ones, while a repeat
            // replaces the previous severe alarm; the defaults set on the built object add sound
            // and vibration.
            mNotifyMgr.notify(4, notification);
        } catch (Exception ex) {
            Log.d(LOG_TAG, "[" + MasterServiceSever.class.getSimpleName() + "] *ERROR* IN $showSevereAlarm$ :: error = " + ex.toString());
        }
    }
}
