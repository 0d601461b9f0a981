/*
 * Holds one schedule as read from the database and passed between activities as a Serializable
 * extra. The receiver uses the date range, the repeat rule, the hour and minute fields, weekdays
 * and status to decide when to fire, and the list uses title, startTime, endTime, repeatType and
 * status to draw each row.
 */
package com.zaldador.myclockads.schedule;

import java.io.Serializable;
import java.util.Calendar;

public class ScheduleData implements Serializable
{
	/**
	 * Fixed id that Java serialization uses to match the serialized data to this class.
	 */
	private static final long serialVersionUID = 4185862124320195684L;
	public static enum RepeatType { DAILY, WEEKLY, WEEKDAYS};
	public static enum WeekDays
	{ 
		Sun, Mon, Tue, Wed, Thu, Fri, Sat;
		/**
		 * Maps 0 to 6 to Sun to Sat, the same order as weekdays. Any other value gives "error".
		 */
		public static String getString(int day)
		{
			String res = "";
			switch (day)
			{
				case 0: res = Sun.name(); break;
				case 1: res = Mon.name(); break;
				case 2: res = Tue.name(); break;
				case 3: res = Wed.name(); break;
				case 4: res = Thu.name(); break;
				case 5: res = Fri.name(); break;
				case 6: res = Sat.name(); break;
				default: res = "error"; break;
			}
			return res;
		}
	};

	public long rowID;
	public String title;
	public RepeatType repeatType;
	public int repeatNum;
	public Calendar startDate;
	public Calendar endDate;
	public Calendar startTime;
	public Calendar endTime;
	/**
	 * The receiver's daily window is checked against these four ints, not against startTime and
	 * endTime.
	 */
	public int startHour;
	public int startMin;
	public int endHour;
	public int endMin;
	public boolean[] weekdays = new boolean[7]; // indexed Sun..Sat
	public int ringMode;
	/**
	 * 1 means enabled, both for the list checkbox and for the receiver. Any other value counts as
	 * off.
	 */
	public int status;

	/**
	 * Null fields are left out, and rowID, the hour and minute ints and ringMode are never
	 * included.
	 */
	public String toString()
	{
		String result = "";
		result = "title:" + title;
		if (repeatType != null)
			result += " repeatType:" + repeatType.name();
		result += " repeatNum:" + repeatNum;
		if (startDate != null)
			result += " startDate:" + startDate.getTime().toString();
		if (endDate != null)
			result += " endDate:" + endDate.getTime().toString();
		if (startTime != null)
			result += " startTime:" + startTime.getTime().toString();
		if (endTime != null)
			result += " endTime:" + endTime.getTime().toString();
		if (weekdays != null)
		{
			result += " week:";
			for (int i = 0; i < weekdays.length; i++)
				result += weekdays[i] + " ";
		}
		result +=  " status:" + status;
		return result;
	}

	/**
	 * The calendar's date as one number, year, month and day, so that dates compare by day
	 * whatever their time of day.
	 */
	public static int dayOf(Calendar cal)
	{
		// Month runs from 0 to 11, so month * 100 + day stays below 10000 and the sum orders the
		// same way as the dates. For example, month index 2 and day 5 add 205.
		return cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}
}
