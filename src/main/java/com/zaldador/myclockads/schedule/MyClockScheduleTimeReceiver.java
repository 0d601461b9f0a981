/*
 * Decides on each broadcast whether a schedule should be active now, and starts or ends the
 * schedule action through MyClockTimerManager. A running timer wins: the schedule status is set to
 * -1 and nothing else happens. Otherwise every stored schedule is checked in order, and the first
 * enabled one whose dates, daily time window and repeat rule all match the current moment starts
 * the action. If none match, the action is ended.
 */
package com.zaldador.myclockads.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.util.Log;

import com.zaldador.myclockads.DrawClock;
import com.zaldador.myclockads.alarm.MyClockTimerManager;
import com.zaldador.myclockads.db.DBAdapter;

import java.util.Calendar;
import java.util.List;

public class MyClockScheduleTimeReceiver extends BroadcastReceiver
{
	/**
	 * Loaded on the first broadcast and kept for later ones in the same process.
	 */
	static SharedPreferences settings = null;
	static String TAG = "ScheduleAlarm";
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (settings == null)
			settings = context.getSharedPreferences(DrawClock.PREFS_PKG, Context.MODE_PRIVATE);
		if (MyClockTimerManager.getTimerStoreIsStarted(settings))
		{
			// a running timer takes precedence over the schedule
			if (MyClockTimerManager.getScheduleCurrentStatus(settings) != -1)
				MyClockTimerManager.setScheduleCurrentStatus(settings, -1);
			return;
		}

		DBAdapter db = null;
	    try 
		{
			db = new DBAdapter(context);
			db.open();
			MyClockTimerManager timerManager = new MyClockTimerManager(context);
			
			long curTime = System.currentTimeMillis();
			Calendar curCal = Calendar.getInstance();
			curCal.setTimeInMillis(curTime);
			List<ScheduleData> mDataList = db.getAll();
			// Only numbers the log lines, and counts disabled schedules too.
			int counter = 0;
			boolean hit = false;
			for (ScheduleData sd : mDataList)
			{
				counter++;
				if (sd.status != 1)
					continue;
				Log.d(TAG, counter + " " + sd.startHour + ":" + sd.startMin + " " + sd.endHour + ":" + sd.endMin);
				// A schedule whose start date is still in the future is skipped.
				if (sd.startDate.getTimeInMillis() > curTime)
					continue;
				
				// A null endDate means the schedule never expires; it runs through its end date's day.
				if (sd.endDate == null || ScheduleData.dayOf(sd.endDate) >= ScheduleData.dayOf(curCal))
				{
					int curHour = curCal.get(Calendar.HOUR_OF_DAY);
					int curMin = curCal.get(Calendar.MINUTE);
					// Compares hour and minute on a 0 to 23 clock with both ends included. A 9:00
					// to 17:30 window matches at 17:30 but not at 17:31.
					if ((curHour > sd.startHour || (curHour == sd.startHour && curMin >= sd.startMin)) &&
					(curHour < sd.endHour || (curHour == sd.endHour && curMin <= sd.endMin)))
					{
						Log.e(TAG, "fire1");
						// Whole days since startDate. Integer division drops the rest, so 10.5
						// days gives 10.
						long days = (curTime - sd.startDate.getTimeInMillis()) / (24 * 60 *60 * 1000);
						Log.e(TAG, "days:" + days);
						// Fires every repeatNum-th day. With repeatNum 2, day 10 fires and day 11
						// does not.
						if (sd.repeatType == ScheduleData.RepeatType.DAILY && days % sd.repeatNum == 0)
						{
							Log.e(TAG, "fire2");
							timerManager.startScheduleAction(context, settings, sd.ringMode);
							hit = true;
							// The first matching schedule wins, and later ones are not checked.
							break;
						}
						
						if (sd.repeatType == ScheduleData.RepeatType.WEEKLY || sd.repeatType == ScheduleData.RepeatType.WEEKDAYS)
						{
							// DAY_OF_WEEK runs from Sunday as 1, so subtracting 1 matches the
							// Sun..Sat order of weekdays. Whole weeks come from days / 7, e.g. 15
							// days gives 2 weeks, which fires when repeatNum is 2.
							if (sd.weekdays[curCal.get(Calendar.DAY_OF_WEEK) - 1] && (int)(days / 7) % sd.repeatNum == 0)
							{
								Log.e(TAG, "fire4");
								timerManager.startScheduleAction(context, settings, sd.ringMode);
								hit = true;
								break;
							}
						}
					}
				}
			}
			
			// Also runs when the list is empty or no schedule is enabled.
			if (!hit)
				timerManager.endScheduleAction(context, settings);
		} 
		catch (SQLException e) 
		{
			// After a database error, the action is neither started nor ended.
			e.printStackTrace();
		}
    	finally
    	{
    		 if (db != null)
    		 	db.close();
    	}
	}
}
