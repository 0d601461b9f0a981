/*
 * Tests the schedule screens and the repeating check behind them: the list opened from the main
 * menu, the detail form with its pickers and validation, rows stored through DBAdapter, and
 * MyClockScheduleTimeReceiver. On each fired alarm, that receiver compares the enabled schedules
 * with the present time and switches or restores the ringer. Helpers insert rows straight into the
 * database, or open the detail form with a hand-built intent, so each rule can be tried on its
 * own. Results are read back from the database, preferences, audio, notifications and toasts.
 */
package com.zaldador.myclockads.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldador.myclockads.App;
import com.zaldador.myclockads.MyClockActivity;
import com.zaldador.myclockads.R;
import com.zaldador.myclockads.alarm.MyClockTimeStartReceiver;
import com.zaldador.myclockads.alarm.MyClockTimerManager;
import com.zaldador.myclockads.db.DBAdapter;
import com.zaldador.myclockads.schedule.ScheduleData.RepeatType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	@Before
	public void forgetCachedPreferences() {
		// The receiver keeps the first context's preferences for the process; each test is a new process here.
		MyClockScheduleTimeReceiver.settings = null;
	}

	private static List<ScheduleData> saved() {
		// open() returns the adapter, so it chains; the finally block closes it even when getAll
		// throws.
		DBAdapter db = new DBAdapter(App.context()).open();
		try {
			return db.getAll();
		} finally {
			db.close();
		}
	}

	private static Calendar time(int hour, int minute) {
		// Only hour and minute are set; the date stays today, and seconds and milliseconds keep
		// their present values.
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		return time;
	}

	/**
	 * Builds an enabled schedule (status 1) starting today with a repeat number of 1. Each day is
	 * an index into weekdays; 0 is Sunday, as the weekly test takes today as DAY_OF_WEEK - 1.
	 */
	private static ScheduleData schedule(String title, RepeatType type, Calendar start, Calendar end, int... days) {
		ScheduleData sd = new ScheduleData();
		sd.title = title;
		sd.repeatType = type;
		sd.repeatNum = 1;
		sd.startDate = Calendar.getInstance();
		sd.startTime = start;
		sd.endTime = end;
		for (int day : days)
			sd.weekdays[day] = true;
		sd.status = 1;
		return sd;
	}

	private static void insert(ScheduleData sd) {
		DBAdapter db = new DBAdapter(App.context()).open();
		db.insert(sd);
		db.close();
	}

	/** A daily schedule whose window holds the present minute, within today. */
	private static ScheduleData dailyNow(int ringMode) {
		// The window runs from 30 minutes ago to 30 minutes ahead, clamped to 00:00 and 23:59 so
		// it stays within today. At 23:50 the end becomes 23:59 rather than 00:20 tomorrow.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, -30);
		if (start.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
			start = time(0, 0);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.MINUTE, 30);
		if (end.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
			end = time(23, 59);
		ScheduleData sd = schedule("Now", RepeatType.DAILY, start, end);
		sd.ringMode = ringMode;
		return sd;
	}

	private static MyClockScheduleListActivity openList(MyClockActivity main) {
		App.menu(main, R.id.menu_schedule);
		MyClockScheduleListActivity list = App.startNext(MyClockScheduleListActivity.class);
		// The list shows its own ad dialog, which is closed the same way launchMain closes the
		// main one.
		App.adDialog().findViewById(R.id.closeButton).performClick();
		return list;
	}

	private static MyClockScheduleDetailActivity detail(Activity list, IntentForResult[] request) {
		request[0] = shadowOf(list).getNextStartedActivityForResult();
		// The list must start the form for a result with REQUEST_CODE_SCHEDULEDATA_CHANGE; idle()
		// lets the form fill its fields.
		assertEquals(MyClockActivity.REQUEST_CODE_SCHEDULEDATA_CHANGE, request[0].requestCode);
		MyClockScheduleDetailActivity detail = Robolectric.buildActivity(MyClockScheduleDetailActivity.class, request[0].intent).setup().get();
		App.idle();
		return detail;
	}

	/** A detail screen opened with the data and mode the list hands on. */
	private static MyClockScheduleDetailActivity detail(ScheduleData sd, String mode) {
		Intent intent = new Intent(App.context(), MyClockScheduleDetailActivity.class);
		intent.putExtra("curScheduleData", sd);
		intent.putExtra("ActionType", mode);
		MyClockScheduleDetailActivity detail = Robolectric.buildActivity(MyClockScheduleDetailActivity.class, intent).setup().get();
		App.idle();
		return detail;
	}

	private static String pressOk(MyClockScheduleDetailActivity detail) {
		detail.findViewById(R.id.scheduledata_ok).performClick();
		App.idle();
		// Returns null when OK was accepted and the form finished; otherwise returns the message
		// of the alert that refused it.
		return detail.isFinishing() ? null : App.message(App.latestAlert()).toString();
	}

	private static View row(MyClockScheduleListActivity list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.schedulelist);
		// With a null convertView, the adapter builds a fresh row rather than returning the one on
		// screen.
		return listView.getAdapter().getView(position, null, listView);
	}

	/** The row's enabled checkbox; the adapter gives it the row's position as its id. */
	private static CheckBox status(View row, int position) {
		return (CheckBox) row.findViewById(position);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void newScheduleFromDialSpanIsSavedAndListed() throws Exception {
		MyClockActivity main = App.launchMain();
		Calendar start = App.quarterAhead();
		// A new schedule takes its times from the dial's span. Saving it sets the check alarm,
		// repeating every 10000 ms.
		App.drag(main, start, 2);
		MyClockScheduleListActivity list = openList(main);
		list.findViewById(R.id.schedulelist_newtext).performClick();
		IntentForResult[] request = new IntentForResult[1];
		MyClockScheduleDetailActivity detail = detail(list, request);

		SimpleDateFormat hhmm = new SimpleDateFormat("hh:mm a");
		assertEquals(hhmm.format(start.getTime()), text(detail.getWindow().getDecorView(), R.id.scheduledata_starttime));
		((EditText) detail.findViewById(R.id.scheduledata_title)).setText("Work");
		assertEquals(null, pressOk(detail));
		assertEquals(10000L, App.alarmFor(MyClockScheduleTimeReceiver.class).interval);

		shadowOf(list).receiveResult(request[0].intent, Activity.RESULT_OK, null);
		View row = row(list, 0);
		assertEquals("Work", text(row, R.id.scheduleitem_title));
		// Moving start two hours on gives the span's end, which the row's info text must end with,
		// before "DAILY".
		start.add(Calendar.HOUR, 2);
		assertTrue(text(row, R.id.scheduleitem_info).endsWith(" - " + hhmm.format(start.getTime()) + "   DAILY"));
		assertTrue(status(row, 0).isChecked());
	}

	@Test
	public void okRefusesInvalidSchedules() {
		insert(schedule("Work", RepeatType.DAILY, time(8, 0), time(9, 0)));
		// Each case changes one thing in an otherwise valid 12:00–13:00 daily schedule and expects
		// that message. c[0] is both the case key and the title. "Work" repeats the saved title,
		// and "0" and "53" also become the repeat number.
		String[][] cases = {
				{"", "Please set a title for new Schedule."},
				{"Work", "Please set a new title for new Schedule."},
				{"0", "Reoccurrence Number must be larger than 0 and less than 52"},
				{"53", "Reoccurrence Number must be larger than 0 and less than 52"},
				{"noday", "Select which day the reoccuring timer should run."},
				{"enddate", "End date must be lagger than Start Date."},
				{"notime", "Please set start time and end time."},
				{"backwards", "End time must be larger than start time."},
				{"overlap", "Saved timers cannot overlap."},
		};
		for (String[] c : cases) {
			ScheduleData sd = schedule(c[0], RepeatType.DAILY, time(12, 0), time(13, 0));
			if (c[0].equals("0") || c[0].equals("53"))
				sd.repeatNum = Integer.parseInt(c[0]);
			if (c[0].equals("noday"))
				sd.repeatType = RepeatType.WEEKLY;
			if (c[0].equals("enddate")) {
				sd.endDate = Calendar.getInstance();
				sd.endDate.add(Calendar.DAY_OF_MONTH, -1);
			}
			if (c[0].equals("notime"))
				sd.startTime = null;
			if (c[0].equals("backwards"))
				sd.startTime = time(14, 0);
			// 8:30–13:00 overlaps the saved daily 8:00–9:00 schedule.
			if (c[0].equals("overlap"))
				sd.startTime = time(8, 30);
			MyClockScheduleDetailActivity detail = detail(sd, MyClockScheduleDetailActivity.SHOW_STATUS_NEW);
			assertEquals(c[0], c[1], pressOk(detail));
		}
		// None of the refused forms saved anything; only the inserted row remains.
		assertEquals(1, saved().size());
	}

	@Test
	public void overlapOnSharedDayCountsSharedBoundaries() {
		insert(schedule("Monday", RepeatType.WEEKLY, time(10, 0), time(11, 0), 1));
		// The same hours on Monday overlap, and so does a weekdays schedule of 10–12 with Monday
		// set. 11:00–12:00 only touches the saved 10–11 and is accepted, which makes two rows.
		assertEquals("Saved timers cannot overlap.",
				pressOk(detail(schedule("Same", RepeatType.WEEKLY, time(10, 0), time(11, 0), 1), MyClockScheduleDetailActivity.SHOW_STATUS_NEW)));
		assertEquals("Saved timers cannot overlap.",
				pressOk(detail(schedule("Longer", RepeatType.WEEKDAYS, time(10, 0), time(12, 0), 1), MyClockScheduleDetailActivity.SHOW_STATUS_NEW)));
		assertEquals(null,
				pressOk(detail(schedule("After", RepeatType.WEEKLY, time(11, 0), time(12, 0), 1), MyClockScheduleDetailActivity.SHOW_STATUS_NEW)));
		assertEquals(2, saved().size());
	}

	@Test
	public void listShowsNoonAsTwelveAfterALanguageChange() throws Exception {
		insert(schedule("Lunch", RepeatType.DAILY, time(12, 30), time(13, 0)));
		Locale language = Locale.getDefault();
		// The phone's language changes to one with other AM/PM markers after the schedule is saved.
		Locale.setDefault(Locale.KOREA);
		try {
			MyClockScheduleListActivity list = openList(App.launchMain());
			// The row must read 12:30 and 01:00 with the PM marker, even though the default locale
			// is Korean when it is shown.
			assertEquals("12:30 PM - 01:00 PM   DAILY", text(row(list, 0), R.id.scheduleitem_info));
		} finally {
			// Restoring the default locale keeps later tests in the same JVM unaffected.
			Locale.setDefault(language);
		}
	}

	/** With ring volume 5 and a saved schedule for now, the list's Start sets the check going. */
	private static MyClockScheduleListActivity startedListWithScheduleNow(int ringMode) throws Exception {
		App.audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		insert(dailyNow(ringMode));
		MyClockScheduleListActivity list = openList(App.launchMain());
		list.findViewById(R.id.schedulelist_start).performClick();
		return list;
	}

	@Test
	public void uncheckedScheduleIsSkippedByTheCheck() throws Exception {
		MyClockScheduleListActivity list = startedListWithScheduleNow(0);
		View row = row(list, 0);
		// Unchecking writes status 0 to the database at once, and binding the same view again must
		// not recheck it. The check then skips the row: no schedule runs and ring stays at 5.
		status(row, 0).setChecked(false);
		// The row scrolls off and back: the list binds the same view to it again.
		ListView listView = (ListView) list.findViewById(R.id.schedulelist);
		listView.getAdapter().getView(0, row, listView);
		assertFalse(status(row, 0).isChecked());
		assertEquals(0, saved().get(0).status);

		App.fire(MyClockScheduleTimeReceiver.class);
		assertFalse(MyClockTimerManager.getScheduleIsRunning(App.prefs()));
		assertEquals(5, App.audio().getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void editUpdatesRowAndEndsRunningSchedule() throws Exception {
		MyClockScheduleListActivity list = startedListWithScheduleNow(0);
		// Firing inside the window starts the schedule. Editing then updates the same row, so
		// there is still one row, ends the running schedule and restores ring 5.
		App.fire(MyClockScheduleTimeReceiver.class);
		assertTrue(MyClockTimerManager.getScheduleIsRunning(App.prefs()));

		ListView listView = (ListView) list.findViewById(R.id.schedulelist);
		listView.performItemClick(row(list, 0), 0, 0);
		IntentForResult[] request = new IntentForResult[1];
		MyClockScheduleDetailActivity detail = detail(list, request);
		EditText title = (EditText) detail.findViewById(R.id.scheduledata_title);
		assertEquals("Now", title.getText().toString());
		title.setText("Renamed");
		assertEquals(null, pressOk(detail));

		assertEquals("Renamed", saved().get(0).title);
		assertEquals(1, saved().size());
		assertFalse(MyClockTimerManager.getScheduleIsRunning(App.prefs()));
		assertEquals(5, App.audio().getStreamVolume(AudioManager.STREAM_RING));
		shadowOf(list).receiveResult(request[0].intent, Activity.RESULT_OK, null);
		assertEquals("Renamed", text(row(list, 0), R.id.scheduleitem_title));
	}

	@Test
	public void deleteAsksInEditModeOnlyAndCancelSavesNothing() {
		insert(schedule("Work", RepeatType.DAILY, time(8, 0), time(9, 0)));
		MyClockScheduleDetailActivity fresh = detail(schedule("New", RepeatType.DAILY, time(12, 0), time(13, 0)), MyClockScheduleDetailActivity.SHOW_STATUS_NEW);
		// In new mode, delete only shows a refusal, and cancel returns RESULT_CANCELED without
		// saving.
		fresh.findViewById(R.id.scheduledata_delete).performClick();
		assertEquals("Cannot delete when new a schedule", App.message(App.latestAlert()).toString());
		fresh.findViewById(R.id.scheduledata_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(fresh).getResultCode());
		assertEquals(1, saved().size());

		MyClockScheduleDetailActivity edit = detail(saved().get(0), MyClockScheduleDetailActivity.SHOW_STATUS_EDIT);
		// In edit mode, delete asks first; OK removes the row and finishes the form.
		edit.findViewById(R.id.scheduledata_delete).performClick();
		assertEquals("Do you want to delete this schedule?", App.message(App.latestAlert()).toString());
		App.ok(App.latestAlert());
		assertTrue(edit.isFinishing());
		assertEquals(0, saved().size());
	}

	@Test
	public void pickersSetTheFieldsThatOkSaves() {
		MyClockScheduleDetailActivity detail = detail(schedule("Picked", RepeatType.DAILY, time(12, 0), time(13, 0)), MyClockScheduleDetailActivity.SHOW_STATUS_NEW);
		detail.findViewById(R.id.scheduledata_starttime).performClick();
		TimePickerDialog startTime = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime sets the picker before OK, so the set listener receives those values. Hours
		// are in 24-hour form, so 9:30 shows as "09:30 AM".
		startTime.updateTime(9, 30);
		App.ok(startTime);
		detail.findViewById(R.id.scheduledata_endtime).performClick();
		TimePickerDialog endTime = (TimePickerDialog) ShadowDialog.getLatestDialog();
		endTime.updateTime(10, 45);
		App.ok(endTime);
		assertEquals("09:30 AM", text(detail.getWindow().getDecorView(), R.id.scheduledata_starttime));

		detail.findViewById(R.id.scheduledata_startdate).performClick();
		DatePickerDialog startDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
		startDate.updateDate(2027, Calendar.JANUARY, 4);
		App.ok(startDate);
		detail.findViewById(R.id.scheduledata_enddate).performClick();
		DatePickerDialog endDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
		endDate.updateDate(2027, Calendar.JUNE, 30);
		App.ok(endDate);
		// Clearing the end date shows "No date" and saves it as null.
		detail.findViewById(R.id.scheduledata_clrenddate).performClick();
		assertEquals("No date", text(detail.getWindow().getDecorView(), R.id.scheduledata_enddate));

		Spinner repeatType = (Spinner) detail.findViewById(R.id.scheduledata_repeattype);
		// The spinner position is the enum's ordinal, so the spinner's order must match
		// RepeatType's. idle() lets the selection listener run.
		repeatType.setSelection(RepeatType.WEEKLY.ordinal());
		App.idle();
		detail.findViewById(R.id.scheduledata_weekdays).performClick();
		// In the weekly list, item 2 is Tuesday. The negative button drops that pick, so the
		// Tuesday label stays gray.
		shadowOf(App.latestAlert()).clickOnItem(2);
		App.press(App.latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Color.GRAY, ((TextView) detail.findViewById(R.id.scheduledata_weekdays_tue)).getCurrentTextColor());

		// Weekdays mode hides the Sunday and Saturday labels. In its list, items 0 and 2 are saved
		// as weekdays[1] and weekdays[3], with Tuesday unset.
		repeatType.setSelection(RepeatType.WEEKDAYS.ordinal());
		App.idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.scheduledata_weekdays).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.scheduledata_weekdays_sun).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.scheduledata_weekdays_sat).getVisibility());
		detail.findViewById(R.id.scheduledata_weekdays).performClick();
		shadowOf(App.latestAlert()).clickOnItem(0);
		shadowOf(App.latestAlert()).clickOnItem(2);
		App.ok(App.latestAlert());
		assertEquals(Color.WHITE, ((TextView) detail.findViewById(R.id.scheduledata_weekdays_mon)).getCurrentTextColor());
		((EditText) detail.findViewById(R.id.scheduledata_repeatnum)).setText("2");
		// The vibrate button is saved as ringMode 1.
		detail.findViewById(R.id.scheduledata_ringmode_vibrate).performClick();
		assertEquals(null, pressOk(detail));

		ScheduleData sd = saved().get(0);
		assertEquals(9, sd.startHour);
		assertEquals(30, sd.startMin);
		assertEquals(10, sd.endHour);
		assertEquals(45, sd.endMin);
		assertEquals("2027-01-04", new SimpleDateFormat("yyyy-MM-dd").format(sd.startDate.getTime()));
		assertEquals(null, sd.endDate);
		assertEquals(RepeatType.WEEKDAYS, sd.repeatType);
		assertEquals(2, sd.repeatNum);
		assertTrue(sd.weekdays[1] && sd.weekdays[3] && !sd.weekdays[2]);
		assertEquals(1, sd.ringMode);
	}

	@Test
	public void endDateOfTodayCountsTheWholeDay() throws Exception {
		ScheduleData endsToday = dailyNow(1);
		// The end date is today and the start date is cleared. The check must still count today as
		// inside the range and switch to vibrate. A new schedule for the same window with no start
		// date is then refused as overlapping.
		endsToday.endDate = Calendar.getInstance();
		insert(endsToday);
		MyClockScheduleDetailActivity edit = detail(saved().get(0), MyClockScheduleDetailActivity.SHOW_STATUS_EDIT);
		edit.findViewById(R.id.scheduledata_clrstartdate).performClick();
		assertEquals(null, pressOk(edit));

		App.fire(MyClockScheduleTimeReceiver.class);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, App.audio().getRingerMode());
		ScheduleData sameTime = dailyNow(0);
		sameTime.title = "Same";
		sameTime.startDate = null;
		assertEquals("Saved timers cannot overlap.", pressOk(detail(sameTime, MyClockScheduleDetailActivity.SHOW_STATUS_NEW)));
	}

	@Test
	public void startOnListSetsRepeatingCheck() throws Exception {
		MyClockScheduleListActivity list = openList(App.launchMain());
		// Start with an empty list still sets the repeating check and toasts that the list was
		// saved.
		list.findViewById(R.id.schedulelist_start).performClick();
		assertEquals(10000L, App.alarmFor(MyClockScheduleTimeReceiver.class).interval);
		assertEquals(" Scheduled List Changes Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkSwitchesRingerOnceInWindowAndRestoresOutside() throws Exception {
		startedListWithScheduleNow(1);
		// The first fire inside the window switches to vibrate and posts notification 12316. After
		// the second fire, the stored ring volume is still 5.
		App.fire(MyClockScheduleTimeReceiver.class);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, App.audio().getRingerMode());
		assertEquals("Volume Anytime Scheduled Timer",
				App.notification(12316).extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
		App.fire(MyClockScheduleTimeReceiver.class);
		assertEquals(5, MyClockTimerManager.getScheduleVolRing(App.prefs()));

		DBAdapter db = new DBAdapter(App.context()).open();
		// Disabling the row leaves no enabled window around now. The next check restores normal
		// mode and ring 5 and cancels the notification.
		db.updateStatus(saved().get(0).rowID, false);
		db.close();
		App.fire(MyClockScheduleTimeReceiver.class);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, App.audio().getRingerMode());
		assertEquals(5, App.audio().getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(null, App.notification(12316));
	}

	@Test
	public void weeklyScheduleFiresOnItsDayOnlyAndTimerTakesPrecedence() throws Exception {
		// today runs 0 to 6 from Sunday. The schedule first has only tomorrow set, so the check
		// leaves it off. Once today is added, a started timer still keeps the schedule off;
		// clearing that flag lets it run.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		ScheduleData weekly = dailyNow(0);
		weekly.repeatType = RepeatType.WEEKLY;
		weekly.weekdays[(today + 1) % 7] = true;
		insert(weekly);
		MyClockScheduleListActivity list = openList(App.launchMain());
		list.findViewById(R.id.schedulelist_start).performClick();
		App.fire(MyClockScheduleTimeReceiver.class);
		assertFalse(MyClockTimerManager.getScheduleIsRunning(App.prefs()));

		ScheduleData sd = saved().get(0);
		sd.weekdays[today] = true;
		DBAdapter db = new DBAdapter(App.context()).open();
		db.update(sd.rowID, sd);
		db.close();
		MyClockTimerManager.setTimerStoreIsStarted(App.prefs(), true);
		App.fire(MyClockScheduleTimeReceiver.class);
		assertFalse(MyClockTimerManager.getScheduleIsRunning(App.prefs()));

		MyClockTimerManager.setTimerStoreIsStarted(App.prefs(), false);
		App.fire(MyClockScheduleTimeReceiver.class);
		assertTrue(MyClockTimerManager.getScheduleIsRunning(App.prefs()));
	}
}
