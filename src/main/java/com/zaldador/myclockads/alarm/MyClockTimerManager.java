/*
 * Switches the phone's ringer mode and stream volumes for two features, a one-off timer and a
 * recurring schedule, and later puts the saved values back, keeping all state in one
 * SharedPreferences file. The timer path starts in startTempTimer, which stores the action and
 * times and sets AlarmManager broadcasts for start and end; startTempAction applies the action,
 * and endTempAction restores the stored volumes, each posting or cancelling an ongoing
 * notification. The schedule path runs startScheduleAction, which snapshots the current volumes on
 * its first call and then applies each new action, and endScheduleAction, which restores that
 * snapshot. Both paths share setAction and the VOL_CTR flags that choose which streams are
 * touched.
 */
package com.zaldador.myclockads.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Toast;

import com.zaldador.myclockads.DrawClock;
import com.zaldador.myclockads.MyClockActivity;
import com.zaldador.myclockads.R;

import java.util.Calendar;

public class MyClockTimerManager {

	
	private static final String TAG = "MyClockTimerManager";
	/**
	 * Context used for system services, intents, toasts and notifications; every instance method
	 * relies on it.
	 */
	private Context myContext;
    
    
    

	
    /**
     * Set by the constructor; storeVolume reopens the same file, and the instance methods that
     * take no prefs parameter use this field.
     */
    SharedPreferences settings = null;
    
    
    //---- MyClockTempTimer -----
    
    public final static String PREFS_NAME_TIMERSTORE_ISRUNING = "PREFS_NAME_TIMERSTORE_ISRUNING";
    
    /**
     * Ringer mode and four stream volumes for the timer; storeVolume writes them and endTempAction
     * reads them back, falling back to normal mode and volume 0 when absent.
     */
    public final static String PREFS_NAME_TIMERSTORE_VOL_RINGMODE = "PREFS_NAME_TIMERSTORE_VOL_RINGMODE";
    public final static String PREFS_NAME_TIMERSTORE_VOL_MUSIC = "PREFS_NAME_TIMERSTORE_VOL_MUSIC";
    public final static String PREFS_NAME_TIMERSTORE_VOL_NOTIF = "PREFS_NAME_TIMERSTORE_VOL_NOTIF";
    public final static String PREFS_NAME_TIMERSTORE_VOL_ALARM = "PREFS_NAME_TIMERSTORE_VOL_ALARM";
    public final static String PREFS_NAME_TIMERSTORE_VOL_RING = "PREFS_NAME_TIMERSTORE_VOL_RING";
    
    /**
     * ISSTARTED becomes true once the action is applied; ISRUNING covers the span from
     * startTempTimer until endTempAction, so it can be true while ISSTARTED is still false.
     */
    public final static String PREFS_NAME_TIMERSTORE_ISSTARTED = "PREFS_NAME_TIMERSTORE_ISSTARTED";
    /**
     * Action code is 0 silent, 1 vibrate, 2 loud; the two times are epoch milliseconds.
     */
    public final static String PREFS_NAME_TIMERSTORE_ACTION = "PREFS_NAME_TIMERSTORE_ACTION";
    public final static String PREFS_NAME_TIMERSTORE_STARTTIME = "PREFS_NAME_TIMERSTORE_STARTTIME";
    public final static String PREFS_NAME_TIMERSTORE_ENDTIME = "PREFS_NAME_TIMERSTORE_ENDTIME";
	

    /**
     * ISRUNING marks that a schedule snapshot is held; a second startScheduleAction while it is
     * true must not overwrite that snapshot.
     */
    public final static String PREFS_NAME_SCHEDULE_ISRUNING = "PREFS_NAME_SCHEDULE_ISRUNING";
    /**
     * Stored with putLong and read with getLong; -1 means no schedule action is applied.
     */
    public final static String PREFS_NAME_SCHEDULE_CURRENT_STATUS = "PREFS_NAME_SCHEDULE_CURRENT_STATUS";
    /**
     * Schedule snapshot of ringer mode and volumes, written by storeScheduleVolumn and read by
     * endScheduleAction.
     */
    public final static String PREFS_NAME_SCHEDULE_VOL_RINGMODE = "PREFS_NAME_SCHEDULE_VOL_RINGMODE";
    public final static String PREFS_NAME_SCHEDULE_VOL_MUSIC = "PREFS_NAME_SCHEDULE_VOL_MUSIC";
    public final static String PREFS_NAME_SCHEDULE_VOL_NOTIF = "PREFS_NAME_SCHEDULE_VOL_NOTIF";
    public final static String PREFS_NAME_SCHEDULE_VOL_ALARM = "PREFS_NAME_SCHEDULE_VOL_ALARM";
    public final static String PREFS_NAME_SCHEDULE_VOL_RING = "PREFS_NAME_SCHEDULE_VOL_RING";


    
	
    
	
	/**
	 * Last notification text, written on every start notification whether or not it is posted.
	 */
	public final static String PREFS_NOTIFICATION_MESSAGE = "PREFS_NOTIFICATION_MESSAGE";
	/**
	 * A start notification is posted only when the Notification_Bar flag is true; both flags
	 * default to false.
	 */
	public final static String PREFS_NotificationSettings_Notification_Bar = "PREFS_NotificationSettings_Notification_Bar";
	public final static String PREFS_NotificationSettings_Upon_Opening_App = "PREFS_NotificationSettings_Upon_Opening_App";
	
	
    /**
     * Per-stream switches read by setAction and both end methods; media and alarm default to
     * false, notification and ringtone to true, and all three methods use the same defaults so the
     * same streams are changed and restored.
     */
    public final static String PREFS_NAME_VOL_CTR_MEDIA = "PREFS_NAME_VOL_CTR_MEDIA";
    public final static String PREFS_NAME_VOL_CTR_NOTIFICATION = "PREFS_NAME_VOL_CTR_NOTIFICATION";
    public final static String PREFS_NAME_VOL_CTR_ALARM = "PREFS_NAME_VOL_CTR_ALARM";
    public final static String PREFS_NAME_VOL_CTR_RINGTONE = "PREFS_NAME_VOL_CTR_RINGTONE";
    
///////////////////////////////////////////////////////////////////////////////
// 			Constructors

	
	public MyClockTimerManager(Context c){
		myContext = c;
		
        // All keys below live in this one private file, shared with the static helpers.
        settings = myContext.getSharedPreferences(DrawClock.PREFS_PKG, Context.MODE_PRIVATE);
		
	}
	

///////////////////////////////////////////////////////////////////////////////
// 			Volume Now Timer

	public void startTempTimer(int newAction, long startTime, long endTime){
		
		
		// for debug logout
		Calendar calStart = Calendar.getInstance();
		// Calendars exist only to log readable times.
		calStart.setTimeInMillis(startTime);
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTimeInMillis(endTime);

		// Logged at error level, though these are plain traces.
		Log.e(TAG, calStart.getTime().toString());
		Log.e(TAG, calEnd.getTime().toString());

		// store 
		setTimerStoreAction(settings, newAction);
        // The action is stored before anything runs, because startTempAction reads it back from
        // prefs instead of taking a parameter.
        setTimerStoreStartTime(settings, startTime);
        setTimerStoreEndTime(settings, endTime);
		
		AlarmManager am = (AlarmManager) myContext.getSystemService(Context.ALARM_SERVICE); 
        
        // A start time at or before now runs at once; e.g. start 10:00 with now 10:05 takes the
        // else branch and applies the action immediately.
        if(startTime > System.currentTimeMillis()){
	        Intent iiStart = new Intent(myContext, MyClockTimeStartReceiver.class);
	        
	        // FLAG_CANCEL_CURRENT replaces any previously scheduled start intent
        	PendingIntent piiStart = PendingIntent.getBroadcast(myContext, 0, iiStart, PendingIntent.FLAG_CANCEL_CURRENT);
        	// RTC does not wake the device, so the broadcast is delivered once the device is next
        	// awake.
        	am.set(AlarmManager.RTC, startTime, piiStart);
        	
        	
        	
    		Toast.makeText(myContext, "Volume Timer Start", Toast.LENGTH_SHORT).show();

        }else{
        	
        	// Runs synchronously, so the ringer change and notification happen before this method
        	// returns.
        	startTempAction();

    		Toast.makeText(myContext, "Volume Timer Start", Toast.LENGTH_SHORT).show();
        	
        }
		
        
        // The end alarm is always set, even when the start ran immediately.
        Intent iiEnd = new Intent(myContext, MyClockTimeEndReceiver.class);
        
        
        // FLAG_CANCEL_CURRENT replaces any previously scheduled end intent
    	PendingIntent piiEnd = PendingIntent.getBroadcast(myContext, 1, iiEnd, PendingIntent.FLAG_CANCEL_CURRENT);
    	// Request code 1 keeps this PendingIntent apart from the start one (code 0);
    	// cancelTempTimer rebuilds both with the same codes to match them.
    	am.set(AlarmManager.RTC, endTime, piiEnd);
		
    	
		// Set last, after both alarms are registered.
		setTimerStoreIsRunning(this.settings, true);
    	
    	
	}
	

	/**
	 * Commits the five timer-restore values in one editor so they are written together.
	 */
	public void storeVolume(TimerSettingData tsd){
		
        settings = myContext.getSharedPreferences(DrawClock.PREFS_PKG, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(PREFS_NAME_TIMERSTORE_VOL_RINGMODE, tsd.ringMode);
        
        editor.putInt(PREFS_NAME_TIMERSTORE_VOL_MUSIC, tsd.vol_Music);
        
        editor.putInt(PREFS_NAME_TIMERSTORE_VOL_NOTIF, tsd.vol_Notification);
        
        editor.putInt(PREFS_NAME_TIMERSTORE_VOL_ALARM, tsd.vol_Alarm);
        
        editor.putInt(PREFS_NAME_TIMERSTORE_VOL_RING, tsd.vol_Ring);
        
        

        // commit blocks until the values are on disk.
        editor.commit();

		
	}
	
	
	/**
	 * Cancels both pending alarms and then restores at once, so calling it before the start fired
	 * still runs endTempAction.
	 */
	public void cancelTempTimer(){
		
		AlarmManager am = (AlarmManager) myContext.getSystemService(Context.ALARM_SERVICE);
        	
		Intent i = new Intent(myContext, MyClockTimeStartReceiver.class);
    	// A PendingIntent with the same component and request code matches the scheduled one,
    	// which is what lets am.cancel find it.
    	PendingIntent pi = PendingIntent.getBroadcast(myContext, 0, i, 0);
    	am.cancel(pi);
    	
        Intent i2 = new Intent(myContext, MyClockTimeEndReceiver.class);
    	PendingIntent pi2 = PendingIntent.getBroadcast(myContext, 1, i2, 0);
    	am.cancel(pi2);
    	
    	// if timer canceled before action start, end action anyway
    	endTempAction();

	}

	
	/**
	 * Reads the stored action, applies it, marks the timer as started, then posts the notification
	 * with the same action code.
	 */
	public void startTempAction(){
		int newAction = getTimerStoreAction(settings);
		setAction(myContext, this.settings, newAction);
        setTimerStoreIsStarted(this.settings, true);
        notifyTimerStart(newAction);
	}
	
	
	/**
	 * Builds an ongoing notification for the timer action and records its text in prefs; the
	 * notification is only shown when the bar setting allows it.
	 */
	public void notifyTimerStart(int newAction){
		
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager notiManager = (NotificationManager) myContext.getSystemService(ns);
    	
    	int icon = R.drawable.icon;
	    CharSequence tickerText = "Volume Now Timer Activated";
	    long when = System.currentTimeMillis();
	    
	    Notification notification = new Notification(icon, tickerText, when);
	    
	    // Ongoing and no-clear, so it stays until notifyTimerStop cancels id 12315.
	    notification.flags = Notification.FLAG_ONGOING_EVENT;
	    notification.flags |= Notification.FLAG_NO_CLEAR;

    	Context context = myContext;
    	CharSequence contentTitle = "Volume Now Timer";
    	String type = "";
    	// Codes outside 0 to 2 leave type empty, giving "Volume set to ".
    	switch (newAction){
    	case 0:
    		type = "Silent";
    		break;
    	case 1:
    		type = "Vibrate";
    		break;
    	case 2:
    		type = "Loud";
    		break;
    	}
    	CharSequence contentText = "Volume set to " + type;
    	
	    Intent notificationIntent = new Intent(myContext, MyClockActivity.class);
    	
	    // Tapping the notification opens MyClockActivity.
	    PendingIntent contentIntent = PendingIntent.getActivity(myContext, 0, notificationIntent, 0);


	    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		
		
        /// store preferences
	    String notificationMessage = "Volume Now Timer" + "\n" + "***Volume set to " + type + "***";
        // Message is stored before the display check, so it is saved even when nothing is posted.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_NOTIFICATION_MESSAGE, notificationMessage);
        editor.commit();
		
        
        
        // With both flags at their default false, no notification is posted.
        boolean Upon_Opening_App = this.settings.getBoolean(PREFS_NotificationSettings_Upon_Opening_App, false);
    	boolean Notification_Bar = this.settings.getBoolean(PREFS_NotificationSettings_Notification_Bar, false);
    	// Both branches post the same notification, so the result depends only on
    	// Notification_Bar.
    	if(!Upon_Opening_App && Notification_Bar){
    		// Id 12315 must match the cancel in notifyTimerStop.
    		notiManager.notify(12315, notification);
    	}else if(Upon_Opening_App && Notification_Bar){
    		
    		notiManager.notify(12315, notification);
    		
    	}
    	
		
		
	}

	
    /**
     * on time up, end action
     */
    public void endTempAction(){



        // restore ringer mode and volumes
    	AudioManager am = (AudioManager) myContext.getSystemService(Context.AUDIO_SERVICE);
        // Normal mode is set before the volume writes; the stored ringer mode is applied only
        // after all volumes are restored.
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        
        
        // set value or not
        boolean applyToAlarm = this.settings.getBoolean(PREFS_NAME_VOL_CTR_ALARM, false);
        if(applyToAlarm){
        	// Falls back to volume 0 when no alarm value was stored.
        	am.setStreamVolume(AudioManager.STREAM_ALARM, getTimerStoreVolAlarm(this.settings), AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
        
        boolean applyToMusic = this.settings.getBoolean(PREFS_NAME_VOL_CTR_MEDIA, false);
        if(applyToMusic){
        	am.setStreamVolume(AudioManager.STREAM_MUSIC, getTimerStoreVolMusic(this.settings), AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
        
        // Defaults to true, like in setAction, so streams lowered by default are restored by
        // default.
        boolean applyToNotification = this.settings.getBoolean(PREFS_NAME_VOL_CTR_NOTIFICATION, true);
        if(applyToNotification){
        	am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, getTimerStoreVolNotif(this.settings), AudioManager.FLAG_ALLOW_RINGER_MODES);
        }

        boolean applyToRing = this.settings.getBoolean(PREFS_NAME_VOL_CTR_RINGTONE, true);
        if(applyToRing){
        	am.setStreamVolume(AudioManager.STREAM_RING, getTimerStoreVolRing(this.settings), AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
        

        //set ringer mode
        am.setRingerMode(getTimerStoreRingMode(this.settings));
        
        
        
        // Both flags are cleared after the ringer mode is restored and before the notification is
        // removed.
        setTimerStoreIsRunning(this.settings, false);
        setTimerStoreIsStarted(this.settings, false);

        notifyTimerStop();
        
    
    }
	
	
    public void notifyTimerStop(){

    	String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager notiManager = (NotificationManager) myContext.getSystemService(ns);
    	// Cancels id 12315; nothing happens if it was never posted.
    	notiManager.cancel(12315);
    }
	

///////////////////////////////////////////////////////////////////////////////

	/**
	 * @return the isRunning
	 */
	public static boolean getTimerStoreIsRunning(SharedPreferences ss) {
		// Each getter returns its default when the key is absent; here an unset flag reads as not
		// running.
		return ss.getBoolean(PREFS_NAME_TIMERSTORE_ISRUNING, false);
	}
	
	/**
	 * @param isRunning the isRunning to set
	 */
	public static void setTimerStoreIsRunning(SharedPreferences ss, boolean isRunning) {
        // Each setter commits synchronously on its own editor, one key per call.
        SharedPreferences.Editor editor = ss.edit();
        editor.putBoolean(PREFS_NAME_TIMERSTORE_ISRUNING, isRunning);
        editor.commit();
	}

	
	/**
	 * @return the isStarted
	 */
	public static boolean getTimerStoreIsStarted(SharedPreferences ss) {
		return ss.getBoolean(PREFS_NAME_TIMERSTORE_ISSTARTED, false);
	}
	
	/**
	 * @param isStarted the isStarted to set
	 */
	public static void setTimerStoreIsStarted(SharedPreferences ss, boolean isStarted) {
        SharedPreferences.Editor editor = ss.edit();
        editor.putBoolean(PREFS_NAME_TIMERSTORE_ISSTARTED, isStarted);
        editor.commit();
	}
	
	
	/**
	 * @return the action
	 */
	public static int getTimerStoreAction(SharedPreferences ss) {
		return ss.getInt(PREFS_NAME_TIMERSTORE_ACTION, 0);
	}
	
	/**
	 * @param action the action to set
	 */
	public static void setTimerStoreAction(SharedPreferences ss, int action) {
        SharedPreferences.Editor editor = ss.edit();
        editor.putInt(PREFS_NAME_TIMERSTORE_ACTION, action);
        editor.commit();
	}

	
	/**
	 * @return the startTime
	 */
	public static long getTimerStoreStartTime(SharedPreferences ss) {
		// Returns 0 when no start time was stored.
		return ss.getLong(PREFS_NAME_TIMERSTORE_STARTTIME, 0);
	}
	
	/**
	 * @param startTime the startTime to set
	 */
	public static void setTimerStoreStartTime(SharedPreferences ss, long startTime) {
        SharedPreferences.Editor editor = ss.edit();
        editor.putLong(PREFS_NAME_TIMERSTORE_STARTTIME, startTime);
        editor.commit();
	}
	
	/**
	 * @return the endTime
	 */
	public static long getTimerStoreEndTime(SharedPreferences ss) {
		return ss.getLong(PREFS_NAME_TIMERSTORE_ENDTIME, 0);
	}
	
	/**
	 * @param endTime the endTime to set
	 */
	public static void setTimerStoreEndTime(SharedPreferences ss, long endTime) {
        SharedPreferences.Editor editor = ss.edit();
        editor.putLong(PREFS_NAME_TIMERSTORE_ENDTIME, endTime);
        editor.commit();
	}
	
	
	/**
	 * @return the ringMode
	 */
	public static int getTimerStoreRingMode(SharedPreferences ss) {
		// Defaults to normal mode, so a restore with no snapshot leaves the ringer audible.
		return ss.getInt(PREFS_NAME_TIMERSTORE_VOL_RINGMODE, AudioManager.RINGER_MODE_NORMAL);
	}
	
	
	/**
	 * @return the vol_Music
	 */
	public static int getTimerStoreVolMusic(SharedPreferences ss) {
		// Volume getters return 0 when the key is absent.
		return ss.getInt(PREFS_NAME_TIMERSTORE_VOL_MUSIC, 0);
	}
	
	/**
	 * @return the vol_Notification
	 */
	public static int getTimerStoreVolNotif(SharedPreferences ss) {
		return ss.getInt(PREFS_NAME_TIMERSTORE_VOL_NOTIF, 0);
	}
	
	/**
	 * @return the vol_Alarm
	 */
	public static int getTimerStoreVolAlarm(SharedPreferences ss) {
		return ss.getInt(PREFS_NAME_TIMERSTORE_VOL_ALARM, 0);
	}
	
	/**
	 * @return the vol_Ring
	 */
	public static int getTimerStoreVolRing(SharedPreferences ss) {
		return ss.getInt(PREFS_NAME_TIMERSTORE_VOL_RING, 0);
	}
	
	
	
	
///////////////////////////////////////////////////////////////////////////////
	

    
	/**
	 * @return the scheduleIsRunning
	 */
	public static boolean getScheduleIsRunning(SharedPreferences ss) {
		// False until startScheduleAction has taken a snapshot.
		return ss.getBoolean(PREFS_NAME_SCHEDULE_ISRUNING, false);
	}
	
	/**
	 * @param isRunning the scheduleIsRunning to set
	 */
	public static void setScheduleIsRunning(SharedPreferences ss, boolean isRunning) {
        SharedPreferences.Editor editor = ss.edit();
        editor.putBoolean(PREFS_NAME_SCHEDULE_ISRUNING, isRunning);
        editor.commit();
	}
	
	
    public static long getScheduleCurrentStatus(SharedPreferences ss){
    	// Default -1 means the first startScheduleAction always differs from any action code and
    	// applies it.
    	return ss.getLong(PREFS_NAME_SCHEDULE_CURRENT_STATUS, -1);
    }
    
    
    public static void setScheduleCurrentStatus(SharedPreferences ss, int status){
        SharedPreferences.Editor editor = ss.edit();
        // The int status is widened to long to match getScheduleCurrentStatus.
        editor.putLong(PREFS_NAME_SCHEDULE_CURRENT_STATUS, status);
        editor.commit();
    }
    
	
	
	/**
	 * @return the ringMode
	 */
	public static int getScheduleRingMode(SharedPreferences ss) {
		// Defaults to normal mode if no snapshot was stored.
		return ss.getInt(PREFS_NAME_SCHEDULE_VOL_RINGMODE, AudioManager.RINGER_MODE_NORMAL);
	}
	
	
	/**
	 * @return the vol_Music
	 */
	public static int getScheduleVolMusic(SharedPreferences ss) {
		// Schedule volume getters return 0 when no snapshot exists.
		return ss.getInt(PREFS_NAME_SCHEDULE_VOL_MUSIC, 0);
	}
	
	/**
	 * @return the vol_Notification
	 */
	public static int getScheduleVolNotif(SharedPreferences ss) {
		return ss.getInt(PREFS_NAME_SCHEDULE_VOL_NOTIF, 0);
	}
	
	/**
	 * @return the vol_Alarm
	 */
	public static int getScheduleVolAlarm(SharedPreferences ss) {
		return ss.getInt(PREFS_NAME_SCHEDULE_VOL_ALARM, 0);
	}
	
	/**
	 * @return the vol_Ring
	 */
	public static int getScheduleVolRing(SharedPreferences ss) {
		return ss.getInt(PREFS_NAME_SCHEDULE_VOL_RING, 0);
	}
	
	
	
///////////////////////////////////////////////////////////////////////////////
// 			Action methods

	
	/**
	 * action: 0 silent, 1 vibrate, 2 loud
	 */
	public void setAction(Context context, SharedPreferences settings, int action) {
		
		// Order in every case: normal ringer mode, then the enabled stream volumes, then the
		// target ringer mode last, so the final call decides the resulting mode.
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
        // An action outside 0 to 2 matches no case and changes nothing.
        switch(action){
        case 0:
        	//set ringer mode to silent
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            
            
            // set value or not
            boolean applyToAlarm = settings.getBoolean(PREFS_NAME_VOL_CTR_ALARM, false);
            if(applyToAlarm){
            	// Silent sets each enabled stream to 0 before the ringer switches to silent.
            	am.setStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);    
            }
            
            boolean applyToMusic = settings.getBoolean(PREFS_NAME_VOL_CTR_MEDIA, false);
            if(applyToMusic){
            	am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);    
            }
            
            boolean applyToNotification = settings.getBoolean(PREFS_NAME_VOL_CTR_NOTIFICATION, true);
            if(applyToNotification){
            	am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);    
            }
            
            boolean applyToRing = settings.getBoolean(PREFS_NAME_VOL_CTR_RINGTONE, true);
            if(applyToRing){
            	am.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);    
            }
            
            // Applied after the volume writes so it is the final mode.
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        	
        	break;
        case 1:
        	//set ringer mode to vibrate
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            
            
            // set value or not
            boolean applyToAlarm1 = settings.getBoolean(PREFS_NAME_VOL_CTR_ALARM, false);
            if(applyToAlarm1){
            	am.setStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);    
            }
            
            boolean applyToMusic1 = settings.getBoolean(PREFS_NAME_VOL_CTR_MEDIA, false);
            if(applyToMusic1){
            	am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);    
            }
            
            boolean applyToNotification1 = settings.getBoolean(PREFS_NAME_VOL_CTR_NOTIFICATION, true);
            if(applyToNotification1){
            	am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);    
            }
            
            boolean applyToRing1 = settings.getBoolean(PREFS_NAME_VOL_CTR_RINGTONE, true);
            if(applyToRing1){
            	am.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);    
            }
            
            // Vibrate zeroes the same enabled streams as silent; only the final ringer mode
            // differs.
            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        	
        	break;
        case 2:
        	//set ringer mode to loud
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            
            
            // set value or not
            boolean applyToAlarm2 = settings.getBoolean(PREFS_NAME_VOL_CTR_ALARM, false);
            if(applyToAlarm2){
            	// Loud uses each stream's own maximum, which varies by device and stream; e.g. a
            	// stream with max 15 is set to 15.
            	am.setStreamVolume(AudioManager.STREAM_ALARM, am.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_ALLOW_RINGER_MODES);    
            }
            
            boolean applyToMusic2 = settings.getBoolean(PREFS_NAME_VOL_CTR_MEDIA, false);
            if(applyToMusic2){
            	am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_ALLOW_RINGER_MODES);    
            }
            
            boolean applyToNotification2 = settings.getBoolean(PREFS_NAME_VOL_CTR_NOTIFICATION, true);
            if(applyToNotification2){
            	am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_ALLOW_RINGER_MODES);    
            }
            
            boolean applyToRing2 = settings.getBoolean(PREFS_NAME_VOL_CTR_RINGTONE, true);
            if(applyToRing2){
            	am.setStreamVolume(AudioManager.STREAM_RING, am.getStreamMaxVolume(AudioManager.STREAM_RING), AudioManager.FLAG_ALLOW_RINGER_MODES);    
            }
            
            // Normal mode again, so the raised volumes stay audible.
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        	
        	break;
        }
		
	}
	
	
	/**
	 * will start action when there is not running yet, it will do switch when there is a new action be set
	 * 
	 * @param context
	 * @param settings
	 * @param newAction
	 */
	public void startScheduleAction(Context context, SharedPreferences settings, int newAction) {
        
        // The snapshot is taken only on the first call; later calls keep the first saved volumes
        // and only switch the action.
        if(!MyClockTimerManager.getScheduleIsRunning(settings)){
        
	        TimerSettingData tsd = new TimerSettingData();
	        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			
	        int oldRingerMode = am.getRingerMode();
	        // Ringer is briefly set to normal so the four volumes are read in normal mode, then
	        // the original mode is put back before anything else changes.
	        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	        tsd.vol_Notification = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	        tsd.vol_Music = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	        tsd.vol_Alarm = am.getStreamVolume(AudioManager.STREAM_ALARM);
	        tsd.vol_Ring = am.getStreamVolume(AudioManager.STREAM_RING);
	        tsd.ringMode = oldRingerMode;
	        am.setRingerMode(oldRingerMode);
    		
	        // store volume setting into sp
	        storeScheduleVolumn(context, settings, tsd);
			MyClockTimerManager.setScheduleIsRunning(settings, true);
			
	        // The notification shows the first action only; later action switches do not repost
	        // it.
	        notifyScheduleStart(newAction);
        	
        }

        // Re-applies only on a change; e.g. status -1 and newAction 2 applies loud and stores 2,
        // while a repeat call with 2 does nothing.
        if(MyClockTimerManager.getScheduleCurrentStatus(settings) != newAction){
        	// do action immediately
        	setAction(context, settings, newAction);
        	MyClockTimerManager.setScheduleCurrentStatus(settings, newAction);
        }
        
	}

	
	/**
	 * The context parameter is not used; only the given prefs are written.
	 */
	public void storeScheduleVolumn(Context context, SharedPreferences settings, TimerSettingData tsd){
		
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(PREFS_NAME_SCHEDULE_VOL_RINGMODE, tsd.ringMode);
        
        editor.putInt(PREFS_NAME_SCHEDULE_VOL_MUSIC, tsd.vol_Music);
        
        editor.putInt(PREFS_NAME_SCHEDULE_VOL_NOTIF, tsd.vol_Notification);
        
        editor.putInt(PREFS_NAME_SCHEDULE_VOL_ALARM, tsd.vol_Alarm);
        
        editor.putInt(PREFS_NAME_SCHEDULE_VOL_RING, tsd.vol_Ring);
        
        editor.commit();
		
	}
	
	
	/**
	 * end schedule action and restore the stored volumes
	 * 
	 * @param context
	 * @param settings
	 */
	public void endScheduleAction(Context context, SharedPreferences settings){
		
        // Restores only when a snapshot is held; otherwise only the status reset below runs.
        if(MyClockTimerManager.getScheduleIsRunning(settings)){
        	
        	// Flag is cleared before restoring, so a repeat call skips the restore.
        	MyClockTimerManager.setScheduleIsRunning(settings, false);
        	
        	notifyScheduleStop();


            // restore ringer mode and volumes
        	AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Same order as in endTempAction: normal mode, enabled volumes, then the saved ringer
            // mode.
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            
            
            // set value or not
            boolean applyToAlarm = settings.getBoolean(PREFS_NAME_VOL_CTR_ALARM, false);
            if(applyToAlarm){
            	am.setStreamVolume(AudioManager.STREAM_ALARM, getScheduleVolAlarm(settings), AudioManager.FLAG_ALLOW_RINGER_MODES);
            }
            
            boolean applyToMusic = settings.getBoolean(PREFS_NAME_VOL_CTR_MEDIA, false);
            if(applyToMusic){
            	am.setStreamVolume(AudioManager.STREAM_MUSIC, getScheduleVolMusic(settings), AudioManager.FLAG_ALLOW_RINGER_MODES);
            }
            
            boolean applyToNotification = settings.getBoolean(PREFS_NAME_VOL_CTR_NOTIFICATION, true);
            if(applyToNotification){
            	am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, getScheduleVolNotif(settings), AudioManager.FLAG_ALLOW_RINGER_MODES);
            }

            boolean applyToRing = settings.getBoolean(PREFS_NAME_VOL_CTR_RINGTONE, true);
            if(applyToRing){
            	am.setStreamVolume(AudioManager.STREAM_RING, getScheduleVolRing(settings), AudioManager.FLAG_ALLOW_RINGER_MODES);
            }
            

            //set ringer mode
            am.setRingerMode(getScheduleRingMode(settings));
        }
        
        // Always reset, so the next startScheduleAction applies its action even if it equals the
        // last one.
        MyClockTimerManager.setScheduleCurrentStatus(settings, -1);
	}
	

	
    /**
     * Same structure as notifyTimerStart but with id 12316; it writes and reads through the field
     * settings, not the prefs passed to startScheduleAction.
     */
    public void notifyScheduleStart(int newAction){
	    String ns = Context.NOTIFICATION_SERVICE;

    	NotificationManager notiManager = (NotificationManager) myContext.getSystemService(ns);
    	
    	int icon = R.drawable.icon;
	    CharSequence tickerText = "Volume Anytime Timer Activated";
	    long when = System.currentTimeMillis();
	    
	    Notification notification = new Notification(icon, tickerText, when);
	    
	    notification.flags = Notification.FLAG_ONGOING_EVENT;
	    notification.flags |= Notification.FLAG_NO_CLEAR;

	    Context context = myContext;
    	CharSequence contentTitle = "Volume Anytime Scheduled Timer";
    	String type = "";
    	switch (newAction){
    	case 0:
    		type = "Silent";
    		break;
    	case 1:
    		type = "Vibrate";
    		break;
    	case 2:
    		type = "Loud";
    		break;
    	}
    	CharSequence contentText = "Volume set to " + type;

	    Intent notificationIntent = new Intent(myContext, MyClockActivity.class);
    	
	    PendingIntent contentIntent = PendingIntent.getActivity(myContext, 0, notificationIntent, 0);


	    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		
		
        /// store preferences
	    String notificationMessage = "Volume Anytime Scheduled Timer" + "\n" + "***Volume set to " + type + "***";
        // Uses the field settings even when startScheduleAction was handed a different prefs
        // object.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_NOTIFICATION_MESSAGE, notificationMessage);
        editor.commit();
		
        
        
        boolean Upon_Opening_App = this.settings.getBoolean(PREFS_NotificationSettings_Upon_Opening_App, false);
    	boolean Notification_Bar = this.settings.getBoolean(PREFS_NotificationSettings_Notification_Bar, false);
    	if(!Upon_Opening_App && Notification_Bar){
    		// Id 12316 must match the cancel in notifyScheduleStop.
    		notiManager.notify(12316, notification);
    	}else if(Upon_Opening_App && Notification_Bar){
    		
    		notiManager.notify(12316, notification);
    		
    	}
		
	}
	
	
	public void notifyScheduleStop(){

    	String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager notiManager = (NotificationManager) myContext.getSystemService(ns);
    	// Cancels only the schedule notification; the timer one (12315) is left alone.
    	notiManager.cancel(12316);
		
	}



///////////////////////////////////////////////////////////////////////////////
	
}
