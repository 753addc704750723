/*
 * Runs a started background service whose worker thread wakes once per interval and runs three
 * pressure-based alarm checks, posting a system notification when a check's thresholds are met.
 * onCreate marks the service as running in PubVar and opens the DataBase. onStartCommand launches
 * the worker and stores it in PubVar.MainServiceThread, so a later start or onDestroy can
 * interrupt it. Each check picks a pressure band from PubVar.DASHBOARD_LAST_PRESSURE_VALUE, scales
 * a stored pressure change by 33.8637526, publishes the result to a PubVar dashboard field and
 * compares it with fixed limits. All three checks share PubVar.NORMAL_ALARM_NOTIFY: a check runs
 * only while it is true, and posting any alarm clears it.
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

import java.util.Random;

public class MasterService extends Service {

	private AppPreferences appPref;
	private final String LOG_TAG = "ThunderStorm";
	/**
	 * Next-due timestamps in epoch milliseconds start at 0, so on a new instance the first pass
	 * runs all three checks at once if the device is online. After each run, the matching
	 * long_update_* gap is added to the current time.
	 */
	private long long_severe_notification = 0;
	/**
	 * Static fields are initialized before any instance, so default_interval already holds
	 * interval_OneMin here. The severe check therefore repeats every third interval, the cyclone
	 * check every interval and the early cyclone check every second interval.
	 */
	private  long long_update_severe_notification = default_interval * 3;
	private long long_cyclone_notification = 0;
	private  long long_update_cyclone_notification = default_interval * 1;
	private long long_earlycyclone_notification = 0;
	private  long long_update_earlycyclone_notification = default_interval * 2;
	
	private final static long interval_OneMin = Constants.MINUTE_MILLISECONDS;
	private static long default_interval = interval_OneMin;
	public MasterService() {
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; all work is started through onStartCommand.
		return null;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		 super.onTaskRemoved(rootIntent);
		 try{
	     if (rootIntent != null) {
	    	 Log.d(LOG_TAG,"[MasterService] $onTaskRemoved$ :: On Task removed by ("+rootIntent.toString()+")");
	     }
		 }catch(Exception e){
			 Log.d(LOG_TAG,"[MasterService] *ERROR* IN $onTaskRemoved$ :: error = "+e.toString());
		 }
	}
	
	@Override
	public void onLowMemory() {
		 super.onLowMemory();
		 Log.d(LOG_TAG,"[MasterService] $onLowMemory$ :: Running on Low Memory");
		 
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    try{
	    	// Cleared here and set in onCreate, so the flag tracks whether the service instance is
	    	// alive; the loop thread leaves through its InterruptedException handler.
	    	PubVar.IS_MASTER_SERVICE_RUNNING = false;
	    	if(PubVar.MainServiceThread != null){
	    		PubVar.MainServiceThread.interrupt();
	    	}
	    	Log.d(LOG_TAG,"[MasterService] $onDestroy$ :: Destorying Master Service");
	    }catch(Exception e){
	    	Log.d(LOG_TAG,"[MasterSerivce] *ERROR* IN $onDestroy$ :: error = "+e.toString());
	    }
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		try{
			// The flag is set before the DataBase is opened, so it reads true even if that
			// constructor throws and masterDB stays null; a later lookup then throws, and the
			// check's own catch logs it.
			PubVar.IS_MASTER_SERVICE_RUNNING = true;
			masterDB = new DataBase(PubVar.AppContext);
			Log.d(LOG_TAG,"[MasterService] $onCreate$ :: Master Service Stated");
		}catch(Exception e){
			Log.d(LOG_TAG,"[MasterSerivce] *ERROR* IN $onCreate$ :: error = "+e.toString());
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			//Thread for Notification send task
			if(PubVar.MainServiceThread == null){
				StartMainTask();
			}else if(!PubVar.MainServiceThread.isAlive()){
				StartMainTask();
			}else{
				PubVar.MainServiceThread.interrupt();
				StartMainTask();
			}
			Log.d(LOG_TAG,"[MasterService] $onStartCommand$ :: Starting Main Task");
		}catch(Exception e){
			Log.d(LOG_TAG,"[MasterService] *ERROR* IN $onStartCommand$ :: error = "+e.toString());
	    }
		
		// START_STICKY asks the system to recreate the service after it is killed; onStartCommand
		// then runs again, possibly with a null intent, which this method never reads.
		return START_STICKY;
	}
	
	private void StartMainTask(){
		try{
			PubVar.MainServiceThread = new Thread() {
				public void run() {
					super.run();
					// Each pass tests the three due times in a fixed order. If a check is due but
					// the device is offline, its due time is not moved, so it is retried on the
					// next pass one interval later instead of after its full gap.
					while(true){
						try{
							//Processing Severe Notification
							if(System.currentTimeMillis() > long_severe_notification){
								if(CommonFunctions.isConnectedToInternet(PubVar.AppContext)){
									processSevereNotification();
								   // The next due time counts from the end of processing, not from
								   // the old due time, so slow database reads push later runs
								   // back.
								   long_severe_notification = System.currentTimeMillis()+long_update_severe_notification;
								}
							}
							//Processing Cyclone Notification
							if(System.currentTimeMillis() > long_cyclone_notification){
								if(CommonFunctions.isConnectedToInternet(PubVar.AppContext)){
									processCycloneNotification();
								   long_cyclone_notification = System.currentTimeMillis()+long_update_cyclone_notification;
								}
							}
							//Processing Early Cyclone Notification
							if(System.currentTimeMillis() > long_earlycyclone_notification){
								if(CommonFunctions.isConnectedToInternet(PubVar.AppContext)){
									processEarlyCycloneNotification();
									//Setting update time
								   long_earlycyclone_notification = System.currentTimeMillis()+long_update_earlycyclone_notification;
								}
							}
							
							// An interrupt from onStartCommand or onDestroy lands here. If it
							// arrives while a check is running, the thread's interrupt flag stays
							// set and this sleep throws at once.
							sleep(interval_OneMin);//runs every 1 min
						} catch (InterruptedException e) {
							// Interrupted when a new main task replaces this one
							return;
						} catch (Exception e) {
							// Any other exception is logged and the loop starts its next pass
							// immediately, because the sleep for this pass was skipped.
							Log.d(LOG_TAG,"[MasterService_StartMainTask] *ERROR* IN $MainServiceThread$ :: error = "+e.toString());
						}
					}
				}
	        };
	        PubVar.MainServiceThread.setName("ThunderStormServiceThread");
	        PubVar.MainServiceThread.start();
		}catch(Exception e){
			Log.d(LOG_TAG,"[MasterService] *ERROR* IN $StartMainTask$ :: error = "+e.toString());
		}
	}
	
	/**
	 * Opened in onCreate; it stays null if opening fails.
	 */
	private DataBase masterDB = null;
	
	private double pressureValue12Hour = 0.0;
	private double Hg12Hour = 0.0;
	/**
	 * Set at construction, but rewritten just before each database lookup, so only those fresh
	 * values are used.
	 */
	long currentTime = System.currentTimeMillis();
	private void processSevereNotification(){
		try{
			// Once any alarm clears this flag, this check is skipped. In all three checks, every
			// branch that sets the flag back to true lies inside this same guard.
			if(PubVar.NORMAL_ALARM_NOTIFY){
				// The 991 to 1005 band never overlaps the 100 to 990 band used by the two cyclone
				// checks, so in one pass this check and those two cannot both act.
				if(PubVar.DASHBOARD_LAST_PRESSURE_VALUE >= 991 && PubVar.DASHBOARD_LAST_PRESSURE_VALUE <= 1005){
					currentTime = System.currentTimeMillis();
					// The lookup asks for the change since that moment.
					pressureValue12Hour = masterDB.getChangedPressureValue(currentTime - Constants.TWELVE_HOUR_MILLISECONDS);
					// The change is last minus first, so a fall counts positive. For example, a
					// change of -0.1 gives 3.38637526, which ceil at two decimals turns into 3.39
					// before the PubVar.round step.
					Hg12Hour = 33.8637526 * -pressureValue12Hour;

					last12HourPressure = Math.ceil(Hg12Hour * 100.0) / 100.0;
					last12HourPressure = PubVar.round(last12HourPressure, 1, 4);
					// The dashboard figure is published even when no alarm follows.
					PubVar.DASHBOARD_12_HOUR_PRESSURE = last12HourPressure;

					// DASHBOARD_3_HOUR_PRESSURE is read as stored, not computed here. Below 4 the
					// flag is left unchanged; for example, a 3-hour value of 4.2 with a 12-hour
					// value of 8.1 posts the alarm, and with 6.0 it does not.
					if ((PubVar.DASHBOARD_3_HOUR_PRESSURE >= 4)) {
						if ((PubVar.DASHBOARD_12_HOUR_PRESSURE >= 8)) {
							showSevereAlarm();
							// Clearing the flag after posting stops further alarms of all three
							// kinds while it stays false.
							PubVar.NORMAL_ALARM_NOTIFY = false;
						}else{
							PubVar.NORMAL_ALARM_NOTIFY = true;
						}
					}
				}
			}
		}catch(Exception e){
			Log.d(LOG_TAG,"[MasterService] *ERROR* IN $processSevereNotification$ :: error = "+e.toString());
		}
	}
	
	private double pressureValue5Hour = 0.0;
	private double Hg5Hour = 0.0;
	
	double last12HourPressure;
	double last5HourPressure;
	double last6HourPressure;

	private void processCycloneNotification() {

		try {
			if (PubVar.NORMAL_ALARM_NOTIFY) {

				if (PubVar.DASHBOARD_LAST_PRESSURE_VALUE >= 100 && PubVar.DASHBOARD_LAST_PRESSURE_VALUE <= 990) {

					currentTime = System.currentTimeMillis();
					pressureValue5Hour = masterDB.getChangedPressureValue(currentTime - Constants.FIVE_HOUR_MILLISECONDS);
					Log.d("Pressure value", "pressureValue5Hour: " + pressureValue5Hour);
					// a fall counts positive, a rise negative
					Hg5Hour = 33.8637526 * -pressureValue5Hour;

					// Worked example: a change of -0.2 gives 6.77275052, ceil turns 677.275052
					// into 678, and the value becomes 6.78 before the round step. With a 3-hour
					// value of at least 4, that clears the limit of 5.
					last5HourPressure = Math.ceil(Hg5Hour * 100.0) / 100.0;
					last5HourPressure = PubVar.round(last5HourPressure, 1, 4);
					PubVar.DASHBOARD_5_HOUR_PRESSURE = last5HourPressure;

					// Same 3-hour gate of 4 as the severe check; because this check runs earlier
					// in the pass, an alarm here clears the flag before the early cyclone check is
					// reached.
					if(PubVar.DASHBOARD_3_HOUR_PRESSURE >=4){
						if ((PubVar.DASHBOARD_5_HOUR_PRESSURE >= 5)) {
							showCycloneAlarm();
							PubVar.NORMAL_ALARM_NOTIFY = false;
						}else{
							PubVar.NORMAL_ALARM_NOTIFY = true;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.d(LOG_TAG,"[MasterService] *ERROR* IN $processCycloneNotification$ :: error = "+e.toString());
		}
    }

	private double pressureValue6Hour = 0.0;
	private double Hg6Hour = 0.0;

    private void processEarlyCycloneNotification() {

        try {
            if (PubVar.NORMAL_ALARM_NOTIFY) {

				if (PubVar.DASHBOARD_LAST_PRESSURE_VALUE >= 100 && PubVar.DASHBOARD_LAST_PRESSURE_VALUE <= 990) {

                    currentTime = System.currentTimeMillis();
                    // This path uses checkSPI instead of
                    // getChangedPressureValue.
                    pressureValue6Hour = masterDB.checkSPI(currentTime - Constants.SIX_HOUR_MILLISECONDS);
                    Log.d("Early cyclone", "Value" + pressureValue6Hour);
                    // Math.abs drops the sign, so a rise and a fall of the same size give the same
                    // figure. For example, ±0.02 gives 0.677275052, which ceil turns into 0.68
                    // before the round step.
                    Hg6Hour = 33.8637526 * Math.abs(pressureValue6Hour);

                    last6HourPressure = Math.ceil(Hg6Hour * 100.0) / 100.0;
                    last6HourPressure = PubVar.round(last6HourPressure, 1, 4);
                    PubVar.DASHBOARD_6_HOUR_PRESSURE = last6HourPressure;


                   // Unlike the other two checks, this one has no 3-hour gate. Within the 100 to
                   // 990 band, a change at or below 0.8 is enough to post the alarm, and any
                   // larger change sets the flag true.
                   if ((PubVar.DASHBOARD_6_HOUR_PRESSURE <= 0.8)) {

                       showEarlyCycloneAlarm();
                       PubVar.NORMAL_ALARM_NOTIFY = false;
                   }else{
                       PubVar.NORMAL_ALARM_NOTIFY = true;
                   }
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG,"[MasterService] *ERROR* IN $processEarlyCycloneNotification$ :: error = "+e.toString());
        }
    }


	private void showSevereAlarm(){
		try{
			NotificationManager mNotifyMgr = (NotificationManager) PubVar.AppContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notice = null;

		    	Notification.Builder builder = new Notification.Builder(PubVar.AppContext)
	    		.setContentTitle("Severe Thunderstorm Warning")
	    		.setContentText("Severe Thunderstorm expected within 2 hours")
	    		.setSmallIcon(R.drawable.notification_icon)
	    		.setLargeIcon(BitmapFactory.decodeResource(PubVar.AppContext.getResources(), R.drawable.notification_icon))
				.setStyle(new Notification.BigTextStyle().bigText("Severe Thunderstorm expected within 2 hours"+ "\n"+
						"Last 3 hours pressure fall: " + PubVar.DASHBOARD_3_HOUR_PRESSURE +" mb" + "\n" +
						"Last 12 hours pressure fall: " + PubVar.DASHBOARD_12_HOUR_PRESSURE +" mb" + "\n"+
						"Last Pressure Value: " + PubVar.DASHBOARD_LAST_PRESSURE_VALUE+" mb"))
	    		.setAutoCancel(true);
		    	notice = builder.build();
	        // The defaults are set on the built Notification after build() and add the system
	        // sound and vibration.
	        notice.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			Random rand = new Random();
			// nextInt(899) yields 0 to 898, so the id falls between 100 and 998. A new id leaves
			// earlier severe alarms on screen, while a repeated id replaces the notification that
			// already has that id.
			int  n = rand.nextInt(899) + 100;
	        mNotifyMgr.notify(n, notice);
		}catch(Exception e){
			Log.d(LOG_TAG,"[MasterService] *ERROR* IN $showSevereAlarm$ :: error = "+e.toString());
		}
	}
	
	private void showCycloneAlarm(){
		try{
			NotificationManager mNotifyMgr = (NotificationManager) PubVar.AppContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notice = null;

		    	Notification.Builder builder = new Notification.Builder(PubVar.AppContext)
	    		.setContentTitle("Cyclone/Hurricane/Typhoon Warning")
	    		.setContentText("Cyclone/Hurricane/Typhoon is expected within 2 hours")
	    		.setSmallIcon(R.drawable.notification_icon)
	    		.setLargeIcon(BitmapFactory.decodeResource(PubVar.AppContext.getResources(), R.drawable.notification_icon))
			    .setStyle(new Notification.BigTextStyle().bigText("Cyclone/Hurricane/Typhoon is expected within 2 hours"+ "\n"+
				"Last 3 hours pressure fall: " + PubVar.DASHBOARD_3_HOUR_PRESSURE +" mb" + "\n" +
				"Last 5 hours pressure fall: " + PubVar.DASHBOARD_5_HOUR_PRESSURE +" mb" + "\n" +
				"Last Pressure Value: " + PubVar.DASHBOARD_LAST_PRESSURE_VALUE+" mb"))
	    		.setAutoCancel(true);
		    	notice = builder.build();

				Log.d("ThunderStorm","[showCycloneAlarm] *Done* IN $showCycloneAlarm$ :: showed notification = ");
	        notice.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		    Random rand = new Random();
		    // nextInt(8999) plus 1000 gives ids from 1000 to 9998, a range that does not overlap
		    // the severe ids.
		    int  n = rand.nextInt(8999) + 1000;
		    
	        mNotifyMgr.notify(n, notice);
		}catch(Exception e){
			Log.d(LOG_TAG,"[MasterService] *ERROR* IN $showCycloneAlarm$ :: error = "+e.toString());
		}
	}


	private  void showEarlyCycloneAlarm(){

		try{
			NotificationManager mNotifyMgr = (NotificationManager) PubVar.AppContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notice = null;

				Notification.Builder builder = new Notification.Builder(PubVar.AppContext)
						.setContentTitle("Cyclone/Hurricane/Typhoon Early Warning")
						.setContentText("24 hours early warning of a Cyclone/Hurricane/Typhoon for the Tropics")
						.setSmallIcon(R.drawable.notification_icon)
						.setLargeIcon(BitmapFactory.decodeResource(PubVar.AppContext.getResources(), R.drawable.notification_icon))
						.setStyle(new Notification.BigTextStyle().bigText("24 hours early warning of a Cyclone/Hurricane/Typhoon for the Tropics"+ "\n"+
								"Last 6 hours pressure has been almost steady." ))
						.setAutoCancel(true);
				notice = builder.build();

				Log.d("ThunderStorm","[showEarlyCycloneAlarm] *Done* IN $showEarlyCycloneAlarm$ :: showed notification = ");
			notice.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		    // With a fixed id, each new early warning replaces a previous one that is still shown.
		    int  n = 2;

			mNotifyMgr.notify(n, notice);
		}catch(Exception e){
			Log.d(LOG_TAG,"[MasterService] *ERROR* IN $showEarlyCycloneAlarm$ :: error = "+e.toString());
		}
	}



}
