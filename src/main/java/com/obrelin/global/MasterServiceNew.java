/*
 * Runs a background service whose worker thread wakes once a minute and, while the device is
 * online, checks stored barometric readings for two alarm patterns. onCreate opens the DataBase
 * and converts the last stored reading to millibars. onStartCommand starts the worker and replaces
 * any live one held in PubVar. Each due tick runs processCycloneNotification and then
 * processEarlySuperCellNotification; these write pressure falls in mb into PubVar dashboard fields
 * and post notifications. Both checks use the shared PubVar.NORMAL_ALARM_NOTIFY flag, which
 * MasterServiceSever's severe check also reads.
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

public class MasterServiceNew extends Service {
    private final String LOG_TAG = "ThunderStorm";
    public static String TAG = MasterServiceNew.class.getSimpleName();
    /**
     * Wall-clock time in ms when the next check is due; its start value of 0 makes the first
     * connected tick check at once.
     */
    private long long_cyclone_notification = 0;
    private AppPreferences appPref;
    /**
     * default_interval is static, so it is set before this instance field: one minute, so both
     * checks run on every one-minute tick that has a connection.
     */
    private long long_update_cyclone_notification = default_interval * 1;
    private static long default_interval = Constants.MINUTE_MILLISECONDS;
    private static final long interval_OneMin = Constants.MINUTE_MILLISECONDS;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only by start requests.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent RootIntent) {
        super.onTaskRemoved(RootIntent);
        if (RootIntent != null) {
            try {
                Log.d(LOG_TAG, "[" + MasterServiceNew.class.getSimpleName() + "] $onTaskRemoved$ :: On Task removed by (" + RootIntent.toString() + ")");
            } catch (Exception ex) {
                Log.d(LOG_TAG, "[" + MasterServiceNew.class.getSimpleName() + "] *ERROR* IN $onTaskRemoved$ :: error = " + ex.toString());
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(LOG_TAG, "[" + MasterServiceNew.class.getSimpleName() + "] $onLowMemory$ :: Running on Low Memory");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cleared here so other code reading this flag knows a later start must create the
            // service again; the worker thread is interrupted and leaves its loop.
            PubVar.IS_MASTER_SERVICE_NEW_RUNNING = false;
            if (PubVar.MainServiceThreadNew != null) {
                PubVar.MainServiceThreadNew.interrupt();
            }
            Log.d(LOG_TAG, "[" + MasterServiceNew.class.getSimpleName() + "] $onDestroy$ :: Destorying Master Service");
        } catch (Exception e) {
            Log.d(LOG_TAG, "[MasterSerivceNew] *ERROR* IN $onDestroy$ :: error = " + e.toString());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            PubVar.IS_MASTER_SERVICE_NEW_RUNNING = true;
            // Android calls onCreate before the first onStartCommand, so masterDB exists before
            // any worker queries it; if this constructor throws, masterDB stays null and later
            // queries throw and are logged.
            masterDB = new DataBase(PubVar.AppContext);
            // stored value is in inHg, converted to mb
            PubVar.BAROMETRIC_PRESSURE = String.valueOf(PubVar.round(Math.ceil(Double.parseDouble(masterDB.getLastAddedPressureValue()) * 33.8637526 * 100) / 100, 2, BigDecimal.ROUND_HALF_UP));
            // Example: a stored 29.50 gives 998.9807..., ceil of ×100 is 99899, so 998.99. If the
            // stored value does not parse, this line is skipped and currentBarometricpressure
            // keeps 0.0, which passes the ≤ 1005 supercell gate.
            currentBarometricpressure = Double.parseDouble(PubVar.BAROMETRIC_PRESSURE);
            Log.d(LOG_TAG, "[" + MasterServiceNew.class.getSimpleName() + "] $onCreate$ :: Master Service Stated");
        } catch (Exception ex) {
            Log.d(LOG_TAG, "[MasterSerivceNew] *ERROR* IN $onCreate$ :: error = " + ex.toString());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Every start request ends with one fresh worker; the branches differ only in whether
            // a live old one is interrupted first.
            if (PubVar.MainServiceThreadNew == null) {
                StartMainTask();
            } else if (!PubVar.MainServiceThreadNew.isAlive()) {
                StartMainTask();
            } else {
                // The running loop leaves through its InterruptedException handler, so only one
                // loop runs.
                PubVar.MainServiceThreadNew.interrupt();
                StartMainTask();
            }
            Log.d(LOG_TAG, "[" + MasterServiceNew.class.getSimpleName() + "] $onStartCommand$ :: Starting Main Task");
        } catch (Exception ex) {
            Log.d(LOG_TAG, "[" + MasterServiceNew.class.getSimpleName() + "] *ERROR* IN $onStartCommand$ :: error = " + ex.toString());
        }
        // START_STICKY asks Android to recreate the service after its process is killed and call
        // this again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    private void StartMainTask() {
        try {
            // An anonymous Thread subclass, so run() can call sleep directly; it reads and writes
            // the fields of the service instance that started it.
            PubVar.MainServiceThreadNew = new Thread() {
                public void run() {
                    super.run();
                    while (true) {
                        try {
                            if (System.currentTimeMillis() > long_cyclone_notification) {
                                // Offline ticks skip both checks and leave the due time unchanged,
                                // so they run on the next connected tick.
                                if (CommonFunctions.isConnectedToInternet(PubVar.AppContext)) {
                                    // Order matters: the cyclone check reads
                                    // DASHBOARD_3_HOUR_PRESSURE before the supercell check
                                    // refreshes it, so it uses the value stored before this tick.
                                    processCycloneNotification();
                                    processEarlySuperCellNotification();
                                    long_cyclone_notification = System.currentTimeMillis() + long_update_cyclone_notification;
                                }
                            }
                            // An interrupt that lands while a check runs leaves the interrupt flag
                            // set, so this sleep throws at once and the loop still ends, unless
                            // something in the checks clears the flag.
                            sleep(interval_OneMin);
                        } catch (InterruptedException ex) {
                            // Interrupted when a new main task replaces this one or the service ends
                            return;
                        } catch (Exception ex) {
                            // processEarlySuperCellNotification has no handler of its own, so its
                            // exceptions land here; the due-time update is then skipped.
                            Log.d(LOG_TAG, "[" + MasterServiceNew.class.getSimpleName() + "_" + "StartMainTask" + "] *ERROR* IN $MainServiceThreadNew$ :: error = " + ex.toString());
                        }
                    }
                }
            };
            PubVar.MainServiceThreadNew.setName("ThunderStormServiceThreadNew");
            PubVar.MainServiceThreadNew.start();
        } catch (Exception ex) {
            Log.d(LOG_TAG, "[" + MasterServiceNew.class.getSimpleName() + "] *ERROR* IN $StartMainTask$ :: error = " + ex.toString());
        }
    }

    private DataBase masterDB = null;
    private void processCycloneNotification() {
        try {
            // After this alarm clears the flag, processEarlySuperCellNotification runs next in the
            // same tick and, when its pressure gate passes, sets it back to true on each branch
            // where its own alarm does not fire.
            if (PubVar.NORMAL_ALARM_NOTIFY) {
                // Inclusive band of 100 to 990; MasterServiceSever covers 991 to 1005.
                if (PubVar.DASHBOARD_LAST_PRESSURE_VALUE >= 100 && PubVar.DASHBOARD_LAST_PRESSURE_VALUE <= 990) {
                    /*processing for cyclone notification*/
                    currentTime = System.currentTimeMillis();
                    pressureValue8Hour = masterDB.getChangedPressureValue(currentTime - Constants.EIGHT_HOUR_MILLISECONDS);
                    // The change is last minus first, so a fall counts positive and a rise negative.
                    Hg8Hour = -pressureValue8Hour * 33.8637526;
                    // Example: a change of -0.25 gives 8.4659..., ceil of ×100 is 847, so 8.47
                    // goes to PubVar.round for one place half-up.
                    last8HourPressure = PubVar.round(Math.ceil(Hg8Hour * 100) / 100, 1, BigDecimal.ROUND_HALF_UP);
                    PubVar.DASHBOARD_8_HOUR_PRESSURE = last8HourPressure;
                    Log.d(TAG, "last8HourPressure: " + last8HourPressure);
                    // With a 3-hour fall under 4.0, the flag is left as it is.
                    if (PubVar.DASHBOARD_3_HOUR_PRESSURE >= 4.0) {
                        if (PubVar.DASHBOARD_8_HOUR_PRESSURE >= 8.0) {
                            showCycloneAlarm();
                            // A false flag blocks later cyclone checks and MasterServiceSever's
                            // severe checks until something sets it true.
                            PubVar.NORMAL_ALARM_NOTIFY = false;
                        } else {
                            PubVar.NORMAL_ALARM_NOTIFY = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(LOG_TAG, "[" + MasterServiceNew.class.getSimpleName() + "] *ERROR* IN $processCycloneNotification$ :: error = " + ex.toString());
        }
    }

    private void showCycloneAlarm() {
        try {
            NotificationManager mNotifyMgr = (NotificationManager) PubVar.AppContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification.Builder(PubVar.AppContext)
                    .setContentTitle("Cyclone/Hurricane/Typhoon Warning")
                    .setContentText("Cyclone/Hurricane/Typhoon is expected within 5 hours")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(PubVar.AppContext.getResources(), R.drawable.notification_icon))
                    .setStyle(new Notification.BigTextStyle().bigText("Cyclone/Hurricane/Typhoon is expected within 5 hours" + "\n" + "Last 3 hours pressure fall: " + PubVar.DASHBOARD_3_HOUR_PRESSURE
                            + " mb" + "\n" + "Last 8 hours pressure fall: " + PubVar.DASHBOARD_8_HOUR_PRESSURE + " mb"
                            + "\n" + "Last Pressure Value: " + PubVar.DASHBOARD_LAST_PRESSURE_VALUE + " mb"))
                    .setAutoCancel(true)
                    .build();
            Log.d(LOG_TAG, "[" + "showCycloneAlarm new service" + "] *Done* IN $showCycloneAlarm$ :: showed notification = ");
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            // The fixed id 3 makes a repeated cyclone alarm replace the earlier one; the supercell
            // and severe alarms use ids 2 and 4.
            mNotifyMgr.notify(3, notification);
        } catch (Exception ex) {
            Log.d(LOG_TAG, "[" + MasterServiceNew.class.getSimpleName() + "] *ERROR* IN $showSevereAlarm$ :: error = " + ex.toString());
        }
    }

    long currentTime = System.currentTimeMillis();
    double last12HourPressure = 0.0;
    double last8HourPressure = 0.0;
    double last6HourPressure = 0.0;
    private double pressureValue8Hour = 0.0;
    private double Hg8Hour = 0.0;
    private double pressureValue6Hour = 0.0;
    private double Hg6Hour = 0.0;
    private double pressureValue3Hour = 0.0;
    double last3HourPressure = 0.0;
    private double Hg3Hour = 0.0;
    double lastHourPressure = 0;
    /**
     * Assigned in this class only in onCreate, so the supercell gate uses that start value for the
     * life of the service.
     */
    double currentBarometricpressure = 0.0;
    double pressuredifference = 0.0;
    private void processEarlySuperCellNotification() {
        // This check ignores NORMAL_ALARM_NOTIFY, so its alarm can post again on each due tick
        // while the conditions hold.
        if (currentBarometricpressure <= 1005.0) {
            /*processing for early supercell notification*/
            currentTime = System.currentTimeMillis();
            pressureValue3Hour = masterDB.getChangedPressureValue(currentTime - Constants.THREE_HOUR_MILLISECONDS);
            Log.d(TAG, "pressureValue3Hour" + pressureValue3Hour);
            // a fall counts positive, a rise negative
            Hg3Hour = -pressureValue3Hour * 33.8637526;
            // Example: a 3-hour change of -0.02 gives 0.6772..., ceil of ×100 is 68, so 0.68 goes
            // to PubVar.round.
            last3HourPressure = PubVar.round(Math.ceil(Hg3Hour * 100) / 100, 1, BigDecimal.ROUND_HALF_UP);
            Log.d(TAG, "last3HourPressure" + last3HourPressure);
            PubVar.DASHBOARD_3_HOUR_PRESSURE = last3HourPressure;
            Log.d(TAG, "PubVar.DASHBOARD_3_HOUR_PRESSURE: " + PubVar.DASHBOARD_3_HOUR_PRESSURE);

            // Each call below queries again with its own window start and takes its own index
            // (4h→0, 3h→1, 2h→2, 1h→3, 5h→4); if a returned list is too short, get throws and the
            // method ends there.
            Log.d(TAG, "Four Hour Pressure: " + masterDB.getChangedFourHrPressureValue(currentTime - Constants.FOUR_HOUR_MILLISECONDS).get(0));
            Double pressureValue0 = Double.parseDouble(masterDB.getChangedFourHrPressureValue(currentTime - Constants.FOUR_HOUR_MILLISECONDS).get(0).getAirPressureValue());
            Double pressureValue1 = Double.parseDouble(masterDB.getChangedFourHrPressureValue(currentTime - Constants.THREE_HOUR_MILLISECONDS).get(1).getAirPressureValue());
            Double pressureValue2 = Double.parseDouble(masterDB.getChangedFourHrPressureValue(currentTime - Constants.TWO_HOUR_MILLISECONDS).get(2).getAirPressureValue());
            Double pressureValue3 = Double.parseDouble(masterDB.getChangedFourHrPressureValue(currentTime - Constants.HOUR_MILLISECONDS).get(3).getAirPressureValue());
            Double pressureValue4 = Double.parseDouble(masterDB.getChangedFourHrPressureValue(currentTime - Constants.FIVE_HOUR_MILLISECONDS).get(4).getAirPressureValue());
            Log.d(TAG, "PressureValue " + pressureValue4 + " " + pressureValue0 + " " + pressureValue1 + " " + pressureValue2 + " " + pressureValue3);

            /*Processing for extended fall*/
            Double diff0 = pressureValue1 - pressureValue0;
            Double diff1 = pressureValue2 - pressureValue1;
            Double diff2 = pressureValue3 - pressureValue2;

            Double diff3 = pressureValue2 - pressureValue1;
            Double diff4 = pressureValue3 - pressureValue2;
            Double diff5 = pressureValue4 - pressureValue3;

            // The two averages share diff1/diff3 and diff2/diff4, so they are equal exactly when
            // diff5 equals diff0. They are compared within 1e-6, past the noise of double
            // subtraction, since readings such as 29.20 and 29.17 have no exact binary form.
            Double PressureDiff = (diff0 + diff1 + diff2) / 3.0;
            // Example: p0 to p4 of 29.50, 29.47, 29.44, 29.41 and 29.38 give every step about
            // -0.03, so the averages match and the equality test passes.
            Double PressureDiff1 = (diff3 + diff4 + diff5) / 3.0;
            Log.d(TAG, "PressureDiff: " + PressureDiff + "  " + PressureDiff1);

            // With lastHourPressure at its 0 start value, pressuredifference equals the 3-hour
            // fall; for example, a 0.5 mb fall meets the 0.33 test.
            pressuredifference = last3HourPressure - lastHourPressure;
            Log.d(TAG, "pressuredifference: " + pressuredifference + "  " + PubVar.DASHBOARD_3_HOUR_PRESSURE);

            // The alarm needs a 3-hour fall of at least 4.0 mb or a pressuredifference of at least
            // 0.33, and matching averages as well. Otherwise the flag is set true, which reopens
            // the cyclone and severe checks.
            if (PubVar.DASHBOARD_3_HOUR_PRESSURE >= 4.0 || pressuredifference >= 0.33) {
                if (Math.abs(PressureDiff - PressureDiff1) < 1e-6) {
                    showEarlyCycloneAlarm();
                    PubVar.NORMAL_ALARM_NOTIFY = false;
                } else {
                    PubVar.NORMAL_ALARM_NOTIFY = true;
                }
            } else {
                PubVar.NORMAL_ALARM_NOTIFY = true;
            }

        }
    }


    private void showEarlyCycloneAlarm() {
        Log.d(TAG, "showEarlyCycloneAlarm: ");
        try {
            NotificationManager mNotifyMgr = (NotificationManager) PubVar.AppContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification.Builder(PubVar.AppContext)
                    .setContentTitle("Supercell Thunderstorm and Tornado")
                    .setContentText("3 hours early warning of a Supercell Thunderstorm and Tornado")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(PubVar.AppContext.getResources(), R.drawable.notification_icon))
                    .setStyle(new Notification.BigTextStyle().bigText("3 hours Early Warning of a Supercell Thunderstorm and Tornado. 70% chance of Tornado if Supercell Thunderstorm is long-lived."))
                    .setAutoCancel(true)
                    .build();
            Log.d(LOG_TAG, "[" + "showEarlyCycloneAlarm" + "] *Done* IN $showEarlyCycloneAlarm$ :: showed notification = ");
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            // Id 2 keeps this alarm apart from the cyclone and severe ones, while a repeat
            // replaces the previous supercell alarm.
            mNotifyMgr.notify(2, notification);
        } catch (Exception ex) {
            Log.d(LOG_TAG, "[" + MasterService.class.getSimpleName() + "] *ERROR* IN $showEarlyCycloneAlarm$ :: error = " + ex.toString());
        }
    }
}
