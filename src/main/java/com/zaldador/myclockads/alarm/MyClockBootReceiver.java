/*
 * Restores timed playback state after the device reboots, using values saved in shared preferences
 * before shutdown. A timed window that is still ahead or in progress is handed back to
 * startTempTimer, and one that has already ended gets its end action run at once. Stored times
 * that were never set cause the running flag to be cleared. A running scheduler is then ended, and
 * a repeating alarm is registered that broadcasts to the schedule receiver every ten seconds.
 */
package com.zaldador.myclockads.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.zaldador.myclockads.DrawClock;
import com.zaldador.myclockads.schedule.MyClockScheduleTimeReceiver;

public class MyClockBootReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences(DrawClock.PREFS_PKG, Context.MODE_PRIVATE);
		
		// 以下で、リブート前に定期動作を行っていたか調べる
		boolean mTimerIsRunning = MyClockTimerManager.getTimerStoreIsRunning(settings);
		if (mTimerIsRunning) {
			// Get shared value
	        long mDefaultTime = 0;
			long mStartTime = MyClockTimerManager.getTimerStoreStartTime(settings);
			long mEndTime = MyClockTimerManager.getTimerStoreEndTime(settings);
			
			// StartTime/EndTimeが有効な場合だけ処理する
	        MyClockTimerManager mTimerManager = new MyClockTimerManager(context);
    		// Times of zero or less count as unset: a stored start of 0 skips the restore and only
    		// clears the running flag.
    		if (mStartTime > mDefaultTime && mEndTime > mDefaultTime) {
				// Future and in-progress windows both pass the saved action with the original
				// start and end times, rather than times measured from now.
				if (mStartTime > System.currentTimeMillis() &&
					mEndTime > System.currentTimeMillis()) {
					// 再生予定がリブート前に設定されていれば、開始と終了アプリケーションを復帰させる。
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
		// Checked whether or not a timed window was active, so a scheduler left running is always
		// ended.
		if (mScheduleTimerIsRunning) {
			MyClockTimerManager mTimerManager = new MyClockTimerManager(context);
			mTimerManager.endScheduleAction(context, settings);
		}
		// 10秒ごとにスケジュール確認用のアラームを設定する
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 10 * 1000 ms gives a ten-second repeat interval.
        long triggerSec = 1000 * 10;
        Intent iiEnd = new Intent(context, MyClockScheduleTimeReceiver.class);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this receiver with request
        // code 0 before a new one is built.
        PendingIntent piiEnd = PendingIntent.getBroadcast(context, 0, iiEnd, PendingIntent.FLAG_CANCEL_CURRENT);
        // ELAPSED_REALTIME counts from boot and does not wake the device; the first broadcast is
        // due right away.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), triggerSec, piiEnd);
    }
}
