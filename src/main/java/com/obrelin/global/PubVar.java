/*
 * Holds process-wide static state shared across the app: the application context, running flags
 * and thread handles for background services, settings mirrored from the web service, and
 * dashboard pressure readings. It also has two small helpers. No field is volatile or
 * synchronized, so a value written on a service thread has no visibility guarantee on another
 * thread beyond what callers add.
 */
package com.obrelin.global;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Random;

public class PubVar {
    public static final String LOG_TAG = "ThunderStormLog";
    public static int NotificationID;
    public static boolean NORMAL_ALARM_NOTIFY = false;
    public static boolean IS_MASTER_SERVICE_RUNNING = false;
    public static boolean IS_MASTER_SERVICE_SEVER_RUNNING = false;
    public static boolean IS_MASTER_SERVICE_NEW_RUNNING = false;
    public static Thread MainServiceThread;
    public static Thread MainServiceThreadSever;
    public static Thread MainServiceThreadNew;
    /**
     * Must be set before PubFun.getSQLTableName runs, because that method passes it to the adapter
     * constructor.
     */
    public static Context AppContext;
    public static int lastScrollIndex;

    /*WEB_SERVICE*/
    public static String WEB_SERVICE_DEVICE_TOKEN = "";
    public static String WEB_SERVICE_ID = "";
    public static double WEB_SERVICE_REFRESH_TIME;
    public static double WEB_SERVICE_HISTORY_HOUR;
    public static double WEB_SERVICE_HISTORY_MINUTE;
    public static double WEB_SERVICE_MINBAROMETRIC_VALUE;
    public static double WEB_SERVICE_TIME_DURATION_ALARM;
    public static double WEB_SERVICE_DROP_VALUE_ALARM;
    public static double WEB_SERVICE_TIME_DURATION_WARNING;
    public static double WEB_SERVICE_DROP_VALUE_WARNING;
    public static int WEB_SERVICE_IS_NOTIFICATION_SEND;
    /*WEB_SERVICE*/

    public static int sqlTableIndex;
    public static int lastScrollIndexSQL;

    public static String BAROMETRIC_PRESSURE = "";
    public static String DASHBOARD_TEMP_LEVEL = "";

    public static double DASHBOARD_3_HOUR_PRESSURE;
    public static double DASHBOARD_6_HOUR_PRESSURE;
    public static double DASHBOARD_12_HOUR_PRESSURE;
    public static double DASHBOARD_1_HOUR_PRESSURE;
    public static double DASHBOARD_4_HOUR_PRESSURE;
    public static double DASHBOARD_8_HOUR_PRESSURE;
    public static double DASHBOARD_LAST_PRESSURE_VALUE;
    public static double DASHBOARD_5_HOUR_PRESSURE;

    public static boolean milantesting = true;


    /**
     * Web-service response text and a busy flag, kept as static fields of a nested class with no
     * instance state.
     */
    public final static class AppSettings {
        public static String WebService_Response = "";
        public static boolean WebService_IsRunning = false;
    }

    /**
     * Returns a value from 0 to 34566 inclusive, or -1 if an exception is caught. A new Random is
     * created on each call and nothing checks earlier results, so IDs can repeat.
     */
    public static int GetRandomID() {
        int nn = 0;
        try {
            Random rand = new Random();
            nn = rand.nextInt(34567);
        } catch (Exception ex) {
            ex.printStackTrace();
            nn = -1;
        }
        return nn;
    }

    /**
     * The BigDecimal is built from the exact binary value of the double, so halfway cases may not
     * round as written. For example, round(2.675, 2, BigDecimal.ROUND_HALF_UP) yields 2.67,
     * because the stored value is just below 2.675. An invalid roundingMode throws
     * IllegalArgumentException, and NaN or infinity throws NumberFormatException.
     */
    public static double round(double value, int places, int roundingMode) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, roundingMode);
        return bd.doubleValue();
    }
}
