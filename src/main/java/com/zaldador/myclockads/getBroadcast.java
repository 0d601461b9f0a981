/*
 * Restores timed playback and schedule state after this app is updated in place, following the
 * same steps as the boot receiver. Timer flags and times come from the app's private shared
 * preferences. A stored window that is still ahead or in progress goes back to startTempTimer, an
 * ended one is closed at once, and unset times clear the running flag. A running scheduler is
 * ended, and the ten-second repeating schedule-check alarm is registered again.
 */
package com.zaldador.myclockads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.Toast;

import com.zaldador.myclockads.alarm.MyClockTimerManager;
import com.zaldador.myclockads.schedule.MyClockScheduleTimeReceiver;

public class getBroadcast extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
    	// The replaced-package broadcast names the updated package in its data, so the data string
    	// is compared to keep updates of other packages out; the action check comes first, so the
    	// data is read only for this action.
    	if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) &&
    			intent.getDataString().equals("package:com.zaldador.myclockads")) {
    		Toast.makeText(context, "Software has been upgraded to a new version.", Toast.LENGTH_LONG).show();

    		SharedPreferences settings = context.getSharedPreferences(DrawClock.PREFS_PKG, Context.MODE_PRIVATE);
			
			// 以下で、更新前に定期動作を行っていたか調べる
			boolean mTimerIsRunning = MyClockTimerManager.getTimerStoreIsRunning(settings);
			if (mTimerIsRunning) {
				// Get shared value
		        long mDefaultTime = 0;
				long mStartTime = MyClockTimerManager.getTimerStoreStartTime(settings);
				long mEndTime = MyClockTimerManager.getTimerStoreEndTime(settings);
				
				// StartTime/EndTimeが有効な場合だけ処理する
		        MyClockTimerManager mTimerManager = new MyClockTimerManager(context);
        		// Times of zero or less count as unset; for example, an end of 0 leaves only the
        		// running flag being cleared.
        		if (mStartTime > mDefaultTime && mEndTime > mDefaultTime) {
					if (mStartTime > System.currentTimeMillis() &&
						mEndTime > System.currentTimeMillis()) {
						// 再生予定が更新前に設定されていれば、開始と終了アプリケーションを復帰させる。
						mTimerManager.startTempTimer(MyClockTimerManager.getTimerStoreAction(settings), mStartTime, mEndTime);
					} else
					if (mStartTime <= System.currentTimeMillis() &&
						mEndTime >  System.currentTimeMillis()) {
						// 現在再生していれば、開始と終了アプリケーションを復帰させる。
						mTimerManager.startTempTimer(MyClockTimerManager.getTimerStoreAction(settings), mStartTime, mEndTime);
					} else
					if (mStartTime < System.currentTimeMillis() &&
						mEndTime <= System.currentTimeMillis()) {
						//既に再生が終了していれば、終了処理をすぐ行う。
						mTimerManager.endTempAction();
					}
        		} else {
        			MyClockTimerManager.setTimerStoreIsRunning(settings, false);
        		}
			}
        	// スケジューラが動作していた場合、リセットさせる
        	boolean mScheduleTimerIsRunning = MyClockTimerManager.getScheduleIsRunning(settings);
			// Checked even when no timed window was running, so a scheduler left active before the
			// update is ended.
			if (mScheduleTimerIsRunning) {
				MyClockTimerManager mTimerManager = new MyClockTimerManager(context);
				mTimerManager.endScheduleAction(context, settings);
			}
			// 10秒ごとにスケジュール確認用のアラームを設定する
	        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        long triggerSec = 1000 * 10;
            Intent iiEnd = new Intent(context, MyClockScheduleTimeReceiver.class);
            // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier PendingIntent for this
            // receiver before a new one is built.
            PendingIntent piiEnd = PendingIntent.getBroadcast(context, 0, iiEnd, PendingIntent.FLAG_CANCEL_CURRENT);
	        // The first broadcast is due at once, then every 10000 ms on the non-waking
	        // elapsed-time clock.
	        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
	        		SystemClock.elapsedRealtime(),
	        		triggerSec, piiEnd);
    	}
    }	
}
