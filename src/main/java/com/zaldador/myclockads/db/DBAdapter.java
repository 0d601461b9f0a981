/*
 * Keeps ScheduleData records in one SQLite table and converts them to and from rows. Callers must
 * call open() before any read or write, because db stays null until then, and call close()
 * afterwards. Writes store dates as yyyy-MM-dd text, times as 12-hour text with an English AM/PM
 * marker, the repeat type as its enum ordinal and the weekday flags as comma-joined booleans. The
 * get and getAll methods reverse each of these conversions, using parseTime for the times. The
 * nested helper creates the table on first use and migrates it when the version number rises.
 */
package com.zaldador.myclockads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zaldador.myclockads.schedule.ScheduleData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DBAdapter
{
	/**
	 * SQLite gives every table an implicit rowid column, so it can be queried and matched on even
	 * though the CREATE statement does not declare it.
	 */
	public static final String KEY_ROWID = "rowid";
	public static final String KEY_TITLE = "Title";
	public static final String KEY_STARTDATE = "StartDate";
	public static final String KEY_ENDDATE = "EndDate";
	public static final String KEY_STARTTIME = "StartTime";
	public static final String KEY_ENDTIME = "EndTime";
	public static final String KEY_REPEATTYPE = "RepeatType";
	public static final String KEY_REPEATNUMBER = "RepeatNumber";
	public static final String KEY_WEEKDAYS = "WeekDays";
	public static final String KEY_STATUS = "Status";
	public static final String KEY_RINGMODE = "RingMode";

	private static final String TAG = "DBAdapter";

	private static final String DATABASE_NAME = "MyClockDB";
	private static final String DATABASE_TABLE = "MyClockScheduleList";
	/**
	 * These two statements add the columns a version 1 table lacks; rows that already exist get no
	 * value in them.
	 */
	private static final String DATABASE_ALTER_V2_1 = "ALTER TABLE MyClockScheduleList ADD Status integer";
	private static final String DATABASE_ALTER_V2_2 = "ALTER TABLE MyClockScheduleList ADD RingMode integer";
	private static final int DATABASE_VERSION = 2;

	/**
	 * Every column is nullable and has no default, so insert and update decide what ends up in
	 * each column.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE "
			+ DATABASE_TABLE + " (" + KEY_TITLE + " text," + KEY_STARTDATE
			+ " text," + KEY_ENDDATE + " text," + KEY_STARTTIME + " text,"
			+ KEY_ENDTIME + " text," + KEY_REPEATTYPE + " integer,"
			+ KEY_REPEATNUMBER + " integer," + KEY_STATUS 
			+ " integer," + KEY_RINGMODE + " integer,"
			+ KEY_WEEKDAYS + " text " + ");";

	private final Context context;
	private DatabaseHelper DBHelper;
	/**
	 * Set only by open(), so every query method depends on open() having been called first.
	 */
	private SQLiteDatabase db;

	public DBAdapter(Context ctx)
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{

			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Only the exact step from 1 to 2 keeps existing rows by altering the table; any other
			// version pair drops the table and recreates it empty.
			if (oldVersion == 1 && newVersion == 2) {
				Log.w(TAG, "Upgrading database from version " + oldVersion
						+ " to " + newVersion + ", which will add columns");
				db.execSQL(DATABASE_ALTER_V2_1);
				db.execSQL(DATABASE_ALTER_V2_2);
			} else {
				Log.w(TAG, "Upgrading database from version " + oldVersion
						+ " to " + newVersion + ", which will destroy all old data");
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
			}
		}
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException
	{
		// The helper runs onCreate or onUpgrade here the first time the database is opened at a
		// new version.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close()
	{
		DBHelper.close();
	}

	// ---inserts a schedule into the database---
	public long insert(ScheduleData sd)
	{
		// ---separate formats for dates and times
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		// 12-hour clock with an English AM/PM marker, so the stored text reads back whatever the
		// device language.
		SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a", Locale.US);

		ContentValues initialValues = new ContentValues();
		// SimpleDateFormat is not thread-safe, so the formatters are created fresh for each call
		// instead of being shared.
		initialValues.put(KEY_TITLE, sd.title);

		/**
		 * insert datetime and repeat
		 */
		if (sd.startDate != null)
			initialValues.put(KEY_STARTDATE, sdf1.format(sd.startDate.getTime()));

		if (sd.endDate != null)
			initialValues.put(KEY_ENDDATE, sdf1.format(sd.endDate.getTime()));

		if (sd.startTime != null)
			initialValues.put(KEY_STARTTIME, sdf2.format(sd.startTime.getTime()));

		if (sd.endTime != null)
			initialValues.put(KEY_ENDTIME, sdf2.format(sd.endTime.getTime()));

		// The stored ordinal is read back through RepeatType.values(), so reordering the enum
		// constants would change the meaning of rows already saved.
		initialValues.put(KEY_REPEATTYPE, sd.repeatType.ordinal());
		initialValues.put(KEY_REPEATNUMBER, sd.repeatNum);

		String strs = "";
		// For example, flags {true, false, true} build "true,false,true," and the substring call
		// then drops the final comma.
		for (int i = 0; i < sd.weekdays.length; i++)
			strs += sd.weekdays[i] + ",";
		strs = strs.substring(0, strs.length() - 1);
		initialValues.put(KEY_WEEKDAYS, strs);
		initialValues.put(KEY_STATUS, sd.status);
		initialValues.put(KEY_RINGMODE, sd.ringMode);
		// SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// ---deletes a particular schedule---
	public boolean delete(long rowId)
	{
		// Returns true only when a row with that rowid existed and was removed.
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	// ---retrieves all the schedules---
	public List<ScheduleData> getAll()
	{
		Cursor cs = db.query(
				DATABASE_TABLE,
				new String[] { KEY_ROWID, KEY_TITLE, KEY_STARTDATE,
						KEY_ENDDATE, KEY_STARTTIME, KEY_ENDTIME, KEY_REPEATTYPE,
						KEY_REPEATNUMBER, KEY_WEEKDAYS, KEY_STATUS, KEY_RINGMODE }, null, null,
				null, null, null);

		List<ScheduleData> sdList = new ArrayList<ScheduleData>();

		// With no rows the list comes back empty rather than null.
		if (cs != null && cs.getCount() > 0) {
			while (cs.moveToNext()) {
				try {
					ScheduleData sd = new ScheduleData();
					sd.rowID = cs.getInt(cs.getColumnIndex(KEY_ROWID));
					sd.title = cs.getString(cs.getColumnIndex(KEY_TITLE));

					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

					Date date;
					String strStartDate = cs.getString(cs.getColumnIndex(KEY_STARTDATE));
					if (strStartDate != null) {
						// The date text parses to midnight of that day in the default time zone.
						date = sdf1.parse(strStartDate);
						sd.startDate = Calendar.getInstance();
						sd.startDate.setTime(date);
					}

					String strEndDate = cs.getString(cs.getColumnIndex(KEY_ENDDATE));
					if (strEndDate != null) {
						date = sdf1.parse(strEndDate);
						sd.endDate = Calendar.getInstance();
						sd.endDate.setTime(date);
					}

					String strStartTime = cs.getString(cs.getColumnIndex(KEY_STARTTIME));
					if (strStartTime != null) {
						// The result is a Date on the epoch day carrying only the clock time, so
						// only the hour and minute extracted below are meaningful; "02:05 PM"
						// gives startHour 14 and startMin 0.
						date = parseTime(strStartTime);
						sd.startTime = Calendar.getInstance();
						sd.startTime.setTime(date);
						sd.startHour = sd.startTime.get(Calendar.HOUR_OF_DAY);
						sd.startMin = sd.startTime.get(Calendar.MINUTE);
					}

					String strEndTime = cs.getString(cs.getColumnIndex(KEY_ENDTIME));
					if (strEndTime != null) {
						date = parseTime(strEndTime);
						sd.endTime = Calendar.getInstance();
						sd.endTime.setTime(date);
						sd.endHour = sd.endTime.get(Calendar.HOUR_OF_DAY);
						sd.endMin = sd.endTime.get(Calendar.MINUTE);
					}

					sd.repeatType = ScheduleData.RepeatType.values()[cs.getInt(cs.getColumnIndex(KEY_REPEATTYPE))];
					sd.repeatNum = cs.getInt(cs.getColumnIndex(KEY_REPEATNUMBER));
					sd.status = cs.getInt(cs.getColumnIndex(KEY_STATUS));
					sd.ringMode = cs.getInt(cs.getColumnIndex(KEY_RINGMODE));
					
					// String.split drops trailing empty strings, so "true,false," and "true,false"
					// both yield two entries.
					String[] strs = cs.getString(
							cs.getColumnIndex(KEY_WEEKDAYS)).split(",");
					// Any entry beyond the length of the weekdays array throws out of bounds; that
					// exception is caught and the entry is skipped, while Boolean.valueOf treats
					// any text other than "true" (ignoring case) as false.
					for (int i = 0; i < strs.length; i++) {
						try {
							sd.weekdays[i] = Boolean.valueOf(strs[i]);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					sdList.add(sd);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		if (cs != null)
			cs.close();

		return sdList;
	}

	// ---retrieves a particular schedule---
	public ScheduleData get(long rowId) throws SQLException
	{
		Cursor cs = db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_TITLE, KEY_STARTDATE, KEY_ENDDATE, KEY_STARTTIME,
				KEY_ENDTIME, KEY_REPEATTYPE, KEY_REPEATNUMBER,
				KEY_WEEKDAYS, KEY_STATUS, KEY_RINGMODE }, KEY_ROWID + "=" + rowId, null, null,
				null, null, null);

		if (cs != null) {
			cs.moveToFirst();
		}

		ScheduleData sd = new ScheduleData();
		// When no row matches, the caller gets a fresh ScheduleData with its default fields, not
		// null, so a missing row must be detected by the caller.
		if (cs != null && cs.getCount() > 0) {
			try {
				sd.rowID = cs.getInt(cs.getColumnIndex(KEY_ROWID));
				sd.title = cs.getString(cs.getColumnIndex(KEY_TITLE));

				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				String strStartDate = cs
						.getString(cs.getColumnIndex(KEY_STARTDATE));
				if (strStartDate != null) {
					date = sdf1.parse(strStartDate);
					sd.startDate = Calendar.getInstance();
					sd.startDate.setTime(date);
				}

				String strEndDate = cs
						.getString(cs.getColumnIndex(KEY_ENDDATE));
				if (strEndDate != null) {
					date = sdf1.parse(strEndDate);
					sd.endDate = Calendar.getInstance();
					sd.endDate.setTime(date);
				}

				String strStartTime = cs.getString(cs
						.getColumnIndex(KEY_STARTTIME));
				if (strStartTime != null) {
					date = parseTime(strStartTime);
					sd.startTime = Calendar.getInstance();
					sd.startTime.setTime(date);
					sd.startHour = sd.startTime.get(Calendar.HOUR_OF_DAY);
					sd.startMin = sd.startTime.get(Calendar.MINUTE);
				}

				String strEndTime = cs.getString(cs
						.getColumnIndex(KEY_ENDTIME));
				if (strEndTime != null) {
					date = parseTime(strEndTime);
					sd.endTime = Calendar.getInstance();
					sd.endTime.setTime(date);
					sd.endHour = sd.endTime.get(Calendar.HOUR_OF_DAY);
					sd.endMin = sd.endTime.get(Calendar.MINUTE);
				}

				sd.repeatType = ScheduleData.RepeatType.values()[cs.getInt(cs
						.getColumnIndex(KEY_REPEATTYPE))];
				sd.repeatNum = cs.getInt(cs.getColumnIndex(KEY_REPEATNUMBER));
				sd.status = cs.getInt(cs.getColumnIndex(KEY_STATUS));
				sd.ringMode = cs.getInt(cs.getColumnIndex(KEY_RINGMODE));

				String[] strs = cs.getString(
						cs.getColumnIndex(KEY_WEEKDAYS)).split(",");
				for (int i = 0; i < strs.length; i++) {
					try {
						// Unlike getAll, extra weekday entries are ignored silently here.
						sd.weekdays[i] = Boolean.valueOf(strs[i]);
					} catch (Exception ex) {
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (cs != null)
			cs.close();

		return sd;
	}

	/**
	 * Times are stored with English AM/PM markers; a row saved before that, in the device's own
	 * language, still reads while that language is set.
	 */
	private static Date parseTime(String text) throws ParseException
	{
		// The first attempt reads the English marker that insert and update write; the second
		// falls back to the device locale's marker.
		try {
			return new SimpleDateFormat("hh:mm a", Locale.US).parse(text);
		} catch (ParseException e) {
			return new SimpleDateFormat("hh:mm a").parse(text);
		}
	}

	// ---updates a schedule---
	public boolean update(long rowId, ScheduleData sd)
	{
		ContentValues args = new ContentValues();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a", Locale.US);
		args.put(KEY_TITLE, sd.title);

		// Null dates and times are not put, so those columns keep whatever value the row already
		// held instead of being cleared.
		if (sd.startDate != null)
			args.put(KEY_STARTDATE, sdf1.format(sd.startDate.getTime()));

		if (sd.endDate != null)
			args.put(KEY_ENDDATE, sdf1.format(sd.endDate.getTime()));

		if (sd.startTime != null)
			args.put(KEY_STARTTIME, sdf2.format(sd.startTime.getTime()));

		if (sd.endTime != null)
			args.put(KEY_ENDTIME, sdf2.format(sd.endTime.getTime()));

		args.put(KEY_REPEATTYPE, sd.repeatType.ordinal());
		args.put(KEY_REPEATNUMBER, sd.repeatNum);

		String strs = "";
		for (int i = 0; i < sd.weekdays.length; i++)
			strs += sd.weekdays[i] + ",";
		// Here the trailing comma is kept; the split on read discards the empty last entry, so the
		// flags read back the same as after insert.
		args.put(KEY_WEEKDAYS, strs);
		args.put(KEY_STATUS, sd.status);
		args.put(KEY_RINGMODE, sd.ringMode);

		// Returns true when at least one row matched the rowid.
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean updateStatus(long rowId, boolean status)
	{
		ContentValues args = new ContentValues();

		// The boolean is stored as the integer 1 or 0, the same integer column that insert and
		// update fill from sd.status.
		if (status)
			args.put(KEY_STATUS, 1);
		else
			args.put(KEY_STATUS, 0);

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
}
