/*
 * Shows one schedule for creating or editing: its title, repeat count, repeat type, weekdays,
 * start and end dates and times, and ring mode. All of these are read from and written into the
 * shared curScheduleData object. initData fills the widgets from the launching intent, or from the
 * Bundle kept across a configuration change by onRetainNonConfigurationInstance, and the pickers
 * and dialogs then write the user's choices back into that object. Ok runs validateData, which
 * checks the fields and then calls validateTimeOverlap against the saved schedules. It then
 * inserts or updates the row and arms a repeating 10-second broadcast to
 * MyClockScheduleTimeReceiver. Delete removes the row after a confirmation, and Cancel returns
 * RESULT_CANCELED.
 */
package com.zaldador.myclockads.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zaldador.myclockads.DrawClock;
import com.zaldador.myclockads.R;
import com.zaldador.myclockads.alarm.MyClockTimerManager;
import com.zaldador.myclockads.db.DBAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MyClockScheduleDetailActivity extends Activity {

	private TextView txtStartDate;
	private TextView txtEndDate;
	private TextView txtStartTime;
	private TextView txtEndTime;
	private LinearLayout txtWeekDays;
	private Spinner spnRepeatType;
	private EditText txtTitle;
	private EditText txtRepeatNum;

	/**
	 * Set once by initData and then shared by every listener, picker callback and validation step;
	 * its weekdays array is indexed 0 = Sunday to 6 = Saturday, the same order setWeekDays and the
	 * seven-day dialog use.
	 */
	private ScheduleData curScheduleData;
	

	/**
	 * Holds SHOW_STATUS_NEW or SHOW_STATUS_EDIT as chosen in initData; it decides insert or update
	 * on Ok, whether Delete acts, and whether duplicate titles are refused, and it is kept across
	 * configuration changes.
	 */
	public String curShowStatus;
	private RadioButton scheduledata_ringmode_silent;
	private RadioButton scheduledata_ringmode_vibrate;
	private RadioButton scheduledata_ringmode_loud;
	RadioGroup rgRingMode;

	/**
	 * The two action values the launching intent passes under "ActionType"; they are always
	 * compared with equals.
	 */
	public static String SHOW_STATUS_NEW = "SHOW_STATUS_NEW";
	public static String SHOW_STATUS_EDIT = "SHOW_STATUS_EDIT";

	private Button btnDelete;
	/**
	 * Set by the repeat-type spinner to "WEEKLY" or "Weekdays" and read by the weekday click
	 * handler to choose the seven-day or the Monday-to-Friday dialog; the DAILY branch leaves it
	 * as it was.
	 */
	public String mytype;
	private TextView txtRepeatNum_str;
	private TextView txtWeekDays_str;
	private TextView txtWeekDays_Sun;
	private TextView txtWeekDays_Mon;
	private TextView txtWeekDays_Tue;
	private TextView txtWeekDays_Wed;
	private TextView txtWeekDays_Thu;
	private TextView txtWeekDays_Fri;
	private TextView txtWeekDays_Sat;
	/**
	 * Scratch array for the Weekdays dialog, index 0 = Monday to 4 = Friday, refilled from
	 * curScheduleData.weekdays[1..5] each time that dialog opens.
	 */
	boolean[] mondayToFriday = new boolean[5];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scheduledetail);
		
		txtTitle = (EditText) findViewById(R.id.scheduledata_title);
		txtRepeatNum = (EditText) findViewById(R.id.scheduledata_repeatnum);
		txtStartTime = (TextView) findViewById(R.id.scheduledata_starttime);
		txtEndTime = (TextView) findViewById(R.id.scheduledata_endtime);
		txtWeekDays = (LinearLayout) findViewById(R.id.scheduledata_weekdays);
		txtWeekDays_str = (TextView) findViewById(R.id.scheduledata_weekdays_str);
		spnRepeatType = (Spinner) findViewById(R.id.scheduledata_repeattype);
		txtStartDate = (TextView) findViewById(R.id.scheduledata_startdate);
		txtEndDate = (TextView) findViewById(R.id.scheduledata_enddate); 
		
		txtRepeatNum_str = (TextView) findViewById(R.id.scheduledata_repeatnum_str);
		txtWeekDays_Sun = (TextView) findViewById(R.id.scheduledata_weekdays_sun);
		txtWeekDays_Mon = (TextView) findViewById(R.id.scheduledata_weekdays_mon);
		txtWeekDays_Tue = (TextView) findViewById(R.id.scheduledata_weekdays_tue);
		txtWeekDays_Wed = (TextView) findViewById(R.id.scheduledata_weekdays_wed);
		txtWeekDays_Thu = (TextView) findViewById(R.id.scheduledata_weekdays_thu);
		txtWeekDays_Fri = (TextView) findViewById(R.id.scheduledata_weekdays_fri);
		txtWeekDays_Sat = (TextView) findViewById(R.id.scheduledata_weekdays_sat);
		scheduledata_ringmode_silent = (RadioButton) findViewById(R.id.scheduledata_ringmode_silent);
		scheduledata_ringmode_vibrate = (RadioButton) findViewById(R.id.scheduledata_ringmode_vibrate);
		scheduledata_ringmode_loud = (RadioButton) findViewById(R.id.scheduledata_ringmode_loud);
		rgRingMode = (RadioGroup) findViewById(R.id.scheduledata_ringmode_group);
		// Keeps ringMode in step with the checked button as 0 silent, 1 vibrate, 2 loud;
		// validateData derives the same values again from the checked id before saving.
		rgRingMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (scheduledata_ringmode_silent.isChecked()) {
					curScheduleData.ringMode = 0;
				} else if (scheduledata_ringmode_vibrate.isChecked()) {
					curScheduleData.ringMode = 1;
				} else if (scheduledata_ringmode_loud.isChecked()) {
					curScheduleData.ringMode = 2;
				}
			}
		});

		WindowManager wm;
		wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int displayWidth = display.getWidth();

		// The title is sized to the display width less 10 pixels; the two date fields below use
		// the width less 50.
		txtTitle.setWidth(displayWidth - 10);

		// The adapter positions must stay in the enum's declaration order, because the listener
		// maps a position back with RepeatType.values()[position] and initData selects a position
		// with ordinal().
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(ScheduleData.RepeatType.DAILY.toString());
		adapter.add(ScheduleData.RepeatType.WEEKLY.toString());
		adapter.add(ScheduleData.RepeatType.WEEKDAYS.toString());

		spnRepeatType.setPrompt("Reoccurrence Type");
		spnRepeatType.setAdapter(adapter);
		spnRepeatType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				curScheduleData.repeatType = ScheduleData.RepeatType
						.values()[position];

				// WEEKLY shows the weekday row with all seven labels; WEEKDAYS hides Sunday and
				// Saturday with INVISIBLE, so the other labels keep their places; DAILY hides the
				// whole row. The unit label beside the repeat count reads Weeks or Days to match.
				if (position == ScheduleData.RepeatType.WEEKLY.ordinal()) {
					mytype = "WEEKLY";
					txtWeekDays.setVisibility(View.VISIBLE);
					txtWeekDays_Sun.setVisibility(View.VISIBLE);
					txtWeekDays_Sat.setVisibility(View.VISIBLE);
					txtWeekDays_str.setVisibility(View.VISIBLE);
					txtRepeatNum_str.setText("Weeks");
				}
				else if (position == ScheduleData.RepeatType.WEEKDAYS.ordinal()) {
					mytype = "Weekdays";
					txtWeekDays.setVisibility(View.VISIBLE);
					txtWeekDays_Sun.setVisibility(View.INVISIBLE);
					txtWeekDays_Sat.setVisibility(View.INVISIBLE);
					txtWeekDays_str.setVisibility(View.VISIBLE);
					txtRepeatNum_str.setText("Weeks");
				}
				else if (position == ScheduleData.RepeatType.DAILY.ordinal()) {
					txtWeekDays.setVisibility(View.INVISIBLE);
					txtWeekDays_str.setVisibility(View.INVISIBLE);
					txtRepeatNum_str.setText("Days");
				} 	else {
					txtWeekDays.setVisibility(View.INVISIBLE);
					txtWeekDays_str.setVisibility(View.INVISIBLE);
				}
			}

			@SuppressWarnings("rawtypes")
			public void onNothingSelected(AdapterView parent) {
			}

		});

		txtStartTime.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				TimePickerDialog dlg = null;

				// The picker opens only when the schedule already carries a start time, because
				// StartTimeSet edits that Calendar in place rather than creating one; the last
				// argument false asks for a 12-hour picker.
				if (curScheduleData.startTime != null) {
					dlg = new TimePickerDialog(v.getContext(),
							new StartTimeSet(),
							curScheduleData.startTime
									.get(Calendar.HOUR_OF_DAY),
							curScheduleData.startTime.get(Calendar.MINUTE),
							false);
				}

				if (dlg != null)
					dlg.show();
			}
		});

		txtEndTime.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				TimePickerDialog dlg = null;

				if (curScheduleData.endTime != null) {
					dlg = new TimePickerDialog(v.getContext(),
							new EndTimeSet(),
							curScheduleData.endTime.get(Calendar.HOUR_OF_DAY),
							curScheduleData.endTime.get(Calendar.MINUTE), false);
				}

				if (dlg != null)
					dlg.show();
			}
		});

		txtStartDate.setWidth(display.getWidth() - 50);
		txtStartDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DatePickerDialog dlg;

				// With no start date the picker opens on today; the field shows "Now" in that
				// case, and validateData fills in the current moment when saving.
				if (curScheduleData.startDate != null) {
					dlg = new DatePickerDialog(v.getContext(),
							new StartDateSet(),
							curScheduleData.startDate.get(Calendar.YEAR),
							curScheduleData.startDate.get(Calendar.MONTH),
							curScheduleData.startDate.get(Calendar.DAY_OF_MONTH));
				} else {
					Calendar now = Calendar.getInstance();
					now.setTimeInMillis(System.currentTimeMillis());
					dlg = new DatePickerDialog(v.getContext(),
							new StartDateSet(), now.get(Calendar.YEAR),
							now.get(Calendar.MONTH),
							now.get(Calendar.DAY_OF_MONTH));
				}
				dlg.show();
			}
		});

		ImageButton ibClrStartDate = (ImageButton) findViewById(R.id.scheduledata_clrstartdate);
		ibClrStartDate.setImageResource(android.R.drawable.ic_input_delete);
		ibClrStartDate.setOnClickListener(new StartDateClear());

		txtEndDate.setWidth(display.getWidth() - 50);
		txtEndDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DatePickerDialog dlg;

				// A null end date means the schedule is open-ended; it is displayed as "No Date"
				// and the picker opens on today.
				if (curScheduleData.endDate != null) {
					dlg = new DatePickerDialog(v.getContext(),
							new EndDateSet(),
							curScheduleData.endDate.get(Calendar.YEAR),
							curScheduleData.endDate.get(Calendar.MONTH),
							curScheduleData.endDate.get(Calendar.DAY_OF_MONTH));
				} else {
					Calendar now = Calendar.getInstance();
					now.setTimeInMillis(System.currentTimeMillis());
					dlg = new DatePickerDialog(v.getContext(),
							new EndDateSet(), now.get(Calendar.YEAR),
							now.get(Calendar.MONTH),
							now.get(Calendar.DAY_OF_MONTH));
				}
				dlg.show();
			}
		});

		ImageButton ibClrEndDate = (ImageButton) findViewById(R.id.scheduledata_clrenddate);
		ibClrEndDate.setImageResource(android.R.drawable.ic_input_delete);
		ibClrEndDate.setOnClickListener(new EndDateClear());

		txtWeekDays.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mytype.equals("Weekdays"))
				{
					// Weekdays only covers Monday..Friday, i.e. weekdays[1..5]
					for(int i = 0; i < mondayToFriday.length; i++) {
						// mondayToFriday[0] is Monday (weekdays[1]).
						// Changes reach curScheduleData only through Ok.
						mondayToFriday[i] = curScheduleData.weekdays[i+1];
					}
					final CharSequence[] items = { "Monday", "Tuesday",	"Wendesday", "Thursday", "Friday"};
					new AlertDialog.Builder(v.getContext())
						.setTitle("Reoccurrence")
						.setMultiChoiceItems(items, mondayToFriday,
								new DialogInterface.OnMultiChoiceClickListener() {
									public void onClick(DialogInterface dialog,int which, boolean isChecked) {
								}
							})
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// With seven entries this runs i = 1..5 and copies
									// Monday..Friday back from mondayToFriday[0..4]; Sunday and Saturday
									// are then cleared, so a WEEKDAYS schedule never keeps a
									// weekend day.
									for(int i = 1; i < curScheduleData.weekdays.length-1; i++) {
										curScheduleData.weekdays[i] = mondayToFriday[i-1];
									}
									curScheduleData.weekdays[0] = false;
									curScheduleData.weekdays[6] = false;
									setWeekDays();
								}
							})
							.setNegativeButton("Close",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
				else if (mytype.equals("WEEKLY"))
				{
					final CharSequence[] items2 = { "Sunday", "Monday", "Tuesday",	"Wendesday", "Thursday", "Friday", "Saturday"};
					// The dialog ticks a copy; changes reach curScheduleData only through Ok.
					final boolean[] checked = curScheduleData.weekdays.clone();
					new AlertDialog.Builder(v.getContext())
						.setTitle("Reoccurrence")
						.setMultiChoiceItems(items2, checked,
							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
								}
							})
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The ticked copy replaces the array wholesale, so pressing
									// Close leaves the stored days untouched.
									curScheduleData.weekdays = checked;
									setWeekDays();
								}
							})
						.setNegativeButton("Close",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								}
						}).show();
				}
			}
		});

		Button btnOk = (Button) findViewById(R.id.scheduledata_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// validateData both checks the form and writes it into curScheduleData, so it must
				// run before the insert or update below.
				if (validateData() == false)
					return;

				DBAdapter dba = null;
				try {
					dba = new DBAdapter(v.getContext());
					dba.open();
					// A new schedule is inserted; an edited one is updated by its rowID.
					if (curShowStatus.equals(SHOW_STATUS_NEW)) {
						dba.insert(curScheduleData);
					}
					if (curShowStatus.equals(SHOW_STATUS_EDIT)) {
						dba.update(curScheduleData.rowID, curScheduleData);
						// When an edited schedule's action is currently running, it is ended
						// through MyClockTimerManager, using the preferences stored under
						// DrawClock.PREFS_PKG, before the alarm below is armed again.
						SharedPreferences settings = v.getContext().getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);
						if(MyClockTimerManager.getScheduleIsRunning(settings)) {
							MyClockTimerManager timer = new MyClockTimerManager(v.getContext());
							timer.endScheduleAction(v.getContext(), settings);
						}
					}

					AlarmManager am = (AlarmManager) v.getContext().getSystemService(Context.ALARM_SERVICE);

					// Let the schedule receiver check the schedules every 10 seconds
					Intent iiEnd = new Intent(v.getContext(), MyClockScheduleTimeReceiver.class);
					// FLAG_CANCEL_CURRENT with request code 0 cancels any earlier PendingIntent
					// for the same receiver intent, and the repeating alarm is armed with the
					// fresh one. ELAPSED_REALTIME starting at the current elapsed time fires at
					// once and then every 10000 ms, and it does not wake a sleeping device.
					PendingIntent piiEnd = PendingIntent.getBroadcast(v.getContext(), 0, iiEnd, PendingIntent.FLAG_CANCEL_CURRENT);
					am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1000 * 10, piiEnd);

				} catch (SQLException e) {
					e.printStackTrace();
					showMessage("Data Error",
							"Error when operation for database");
					// The screen stays open with the message, and the list is not told of a save.
					return;
				} finally {
					if (dba != null)
						dba.close();
				}
				// Only a save that passed validation and raised no SQLException reaches RESULT_OK
				// and finish.
				setResult(RESULT_OK);
				finish();
			}
		});

		btnDelete = (Button) findViewById(R.id.scheduledata_delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Delete acts only in edit mode and asks first; the row is removed by rowID, and
				// finish runs after the finally block whether or not the delete threw.
				if (curShowStatus.equals(SHOW_STATUS_EDIT)) {
					new AlertDialog.Builder(v.getContext())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("Delete")
							.setMessage("Do you want to delete this schedule?")
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											DBAdapter dba = null;
											try {
												dba = new DBAdapter(
														MyClockScheduleDetailActivity.this);
												dba.open();
												dba.delete(curScheduleData.rowID);
											} catch (SQLException e) {
												e.printStackTrace();
												showMessage("Data Error",
														"Error when operation for database");
											} finally {
												if (dba != null)
													dba.close();
											}
											finish();
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else {
					showMessage("Wrong Action",
							"Cannot delete when new a schedule");
				}
				// RESULT_OK is set as soon as the button is tapped, before the confirmation dialog
				// is answered.
				setResult(RESULT_OK);
			}
		});

		Button btnCancel = (Button) findViewById(R.id.scheduledata_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// initData runs last, so every widget and listener above already exists when it fills
		// them.
		initData();
	}

	/**
	 * Restores from the retained Bundle after a configuration change, otherwise from the intent
	 * extras "curScheduleData" and "ActionType"; it then sets the mode and copies each stored
	 * field into its widget.
	 */
	private void initData() {
		String actionType = "";
		Object reObj = getLastNonConfigurationInstance();
		if (reObj == null) {
			Bundle bd = getIntent().getExtras();
			curScheduleData = (ScheduleData) bd.get("curScheduleData");
			actionType = bd.getString("ActionType");
		} else {
			Bundle rtBd = (Bundle) reObj;
			curScheduleData = (ScheduleData) rtBd.get("retainScheduleData");
			actionType = rtBd.getString("retainActionType");
		}

		if (curScheduleData == null) {
			showMessage("Invalid Data", "");
		} else {
			if (SHOW_STATUS_EDIT.equals(actionType)) {
				curShowStatus = SHOW_STATUS_EDIT;
				// Delete is made clickable only in edit mode; its handler also refuses to act in
				// new mode and shows a message instead.
				if (btnDelete != null)
					btnDelete.setClickable(true);
			} else if (SHOW_STATUS_NEW.equals(actionType)) {
				curShowStatus = SHOW_STATUS_NEW;
				if (btnDelete != null)
					btnDelete.setClickable(false);
			}

			if (!(curScheduleData.title == null)) {
				txtTitle.setText(curScheduleData.title);
			}
			// A repeat count of 0 or less leaves the field empty, so validateData rejects the save
			// unless the user types a count.
			if (curScheduleData.repeatNum > 0) {
				txtRepeatNum.setText(String.valueOf(curScheduleData.repeatNum));
			}
			// With no stored repeat type, DAILY is assumed, matching the spinner's first entry.
			if (curScheduleData.repeatType != null) {
				spnRepeatType.setSelection(curScheduleData.repeatType.ordinal());
			} else {
				curScheduleData.repeatType = ScheduleData.RepeatType.DAILY;
			}
			
			if (curScheduleData.startDate != null) {
				txtStartDate.setText(DateFormat.getDateInstance().format(curScheduleData.startDate.getTime()));
			} else {
				txtStartDate.setText("Now");
			}
			if (curScheduleData.endDate != null) {
				txtEndDate.setText(DateFormat.getDateInstance().format((curScheduleData.endDate).getTime()));
			} else {
				txtEndDate.setText("No Date");
			}
			// Ring modes outside 0 to 2 fall back to silent.
			switch (curScheduleData.ringMode) {
			case 0:
				rgRingMode.check(R.id.scheduledata_ringmode_silent);
				break;
			case 1:
				rgRingMode.check(R.id.scheduledata_ringmode_vibrate);
				break;
			case 2:
				rgRingMode.check(R.id.scheduledata_ringmode_loud);
				break;
			default:
				rgRingMode.check(R.id.scheduledata_ringmode_silent);
			}

			setTimeText();
			setWeekDays();
		}
	}

	/**
	 * Formats with "hh:mm a", a 12-hour clock with AM/PM, so 14:05 shows as 02:05 PM; a null time
	 * leaves the layout's own text in place.
	 */
	private void setTimeText() {
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
		if (curScheduleData.startTime != null) {
			txtStartTime.setText(sdf.format(curScheduleData.startTime.getTime()));
		}
		if (curScheduleData.endTime != null) {
			txtEndTime.setText(sdf.format(curScheduleData.endTime.getTime()));
		}
	}

	/**
	 * Colours each day label white when its flag is set and gray when not, from index 0 Sunday to
	 * 6 Saturday; it changes only colours, never visibility, and any index past 6 matches no case.
	 */
	private void setWeekDays() {
		for (int i = 0; i < curScheduleData.weekdays.length; i++) {
			boolean flag = curScheduleData.weekdays[i];
			switch (i) {
			case 0:
				if (flag) {
					txtWeekDays_Sun.setTextColor(Color.WHITE);
				} else {
					txtWeekDays_Sun.setTextColor(Color.GRAY);
				}
				break;
			case 1:
				if (flag) {
					txtWeekDays_Mon.setTextColor(Color.WHITE);
				} else {
					txtWeekDays_Mon.setTextColor(Color.GRAY);
				}
				break;
			case 2:
				if (flag) {
					txtWeekDays_Tue.setTextColor(Color.WHITE);
				} else {
					txtWeekDays_Tue.setTextColor(Color.GRAY);
				}
				break;
			case 3:
				if (flag) {
					txtWeekDays_Wed.setTextColor(Color.WHITE);
				} else {
					txtWeekDays_Wed.setTextColor(Color.GRAY);
				}
				break;
			case 4:
				if (flag) {
					txtWeekDays_Thu.setTextColor(Color.WHITE);
				} else {
					txtWeekDays_Thu.setTextColor(Color.GRAY);
				}
				break;
			case 5:
				if (flag) {
					txtWeekDays_Fri.setTextColor(Color.WHITE);
				} else {
					txtWeekDays_Fri.setTextColor(Color.GRAY);
				}
				break;
			case 6:
				if (flag) {
					txtWeekDays_Sat.setTextColor(Color.WHITE);
				} else {
					txtWeekDays_Sat.setTextColor(Color.GRAY);
				}
				break;
			}
		}
	}

	/**
	 * Copies the form into curScheduleData while checking it, stopping at the first failure with a
	 * message and false; fields written before that failure stay written. The order is title,
	 * duplicate title for new schedules, repeat count, weekday choice, dates, ring mode and
	 * status, then the overlap check.
	 */
	private boolean validateData() {
		curScheduleData.title = txtTitle.getText().toString();

		if (curScheduleData.title.trim().equals("")) {
			showMessage("Invalid Data", "Please set a title for new Schedule.");
			return false;
		} else {
			DBAdapter dba = null;
			try {
				dba = new DBAdapter(this);
				dba.open();
				// Duplicate titles are refused only for new schedules, and only the typed title is
				// trimmed, so "Gym " clashes with a saved "Gym". Any exception here is printed,
				// and the check counts as passed.
				List<ScheduleData> mDataList = dba.getAll();
				for (ScheduleData sd : mDataList) {
					if (curScheduleData.title.trim().equals(sd.title) && curShowStatus.equals(SHOW_STATUS_NEW)) {
						showMessage("Invalid Data","Please set a new title for new Schedule.");
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dba != null)
					dba.close();
			}
		}

		try {
    	    // An empty or non-numeric field throws NumberFormatException, which is ignored, so
    	    // repeatNum keeps its earlier value and the range check decides. The accepted range is
    	    // 1 to 52 inclusive: 52 passes, while 0 and 53 fail.
    	    curScheduleData.repeatNum = Integer.parseInt(txtRepeatNum.getText() + "");
    	} catch(NumberFormatException nfe) {}
		
		if (curScheduleData.repeatNum > 0 && curScheduleData.repeatNum <= 52) {
		} else {
			showMessage("Invalid Data", "Reoccurrence Number must be larger than 0 and less than 52");
			return false;
		}

		// WEEKLY and WEEKDAYS need at least one ticked day; DAILY never looks at weekdays.
		if ((curScheduleData.repeatType == ScheduleData.RepeatType.WEEKLY) || (curScheduleData.repeatType == ScheduleData.RepeatType.WEEKDAYS)) {
			boolean flag = false;
			for (int i = 0; i < curScheduleData.weekdays.length; i++) {
				if (curScheduleData.weekdays[i]) {
					flag = true;
					break;
				}
			}

			if (flag == false) {
				showMessage("Invalid Data", "Select which day the reoccuring timer should run.");
				return false;
			}
		}

		// An unset start date becomes the current moment, so the end-date check and the overlap
		// test always have a start to compare.
		if (curScheduleData.startDate == null) {
			curScheduleData.startDate = Calendar.getInstance();
			curScheduleData.startDate.setTimeInMillis(System.currentTimeMillis());
		}
		// Compared by day, so an end date on the start's own day passes.
		if (curScheduleData.endDate != null && ScheduleData.dayOf(curScheduleData.endDate) < ScheduleData.dayOf(curScheduleData.startDate)) {
			showMessage("Invalid Data", "End date must be lagger than Start Date.");
			return false;
		}

		switch (rgRingMode.getCheckedRadioButtonId()) {
		case R.id.scheduledata_ringmode_silent:
			curScheduleData.ringMode = 0;
			break;
		case R.id.scheduledata_ringmode_vibrate:
			curScheduleData.ringMode = 1;
			break;
		case R.id.scheduledata_ringmode_loud:
			curScheduleData.ringMode = 2;
			break;
		default:
			curScheduleData.ringMode = 0;
		}

		// Every schedule that passes the checks above gets status 1 before the overlap test.
		curScheduleData.status = 1;

		if (!validateTimeOverlap())
			return false;

		return true;

	}

	/**
	 * Requires both times to be set, with start not later than end by full millisecond value
	 * (equal passes). It then compares only hours and minutes against each saved schedule whose
	 * date range meets this one. Database errors are printed and treated as no overlap, so the
	 * method then returns true.
	 */
	private boolean validateTimeOverlap() {
		if ((curScheduleData.startTime == null)
				|| (curScheduleData.endTime == null)) {
			showMessage("Invalid Data", "Please set start time and end time.");
			return false;
		} else if (curScheduleData.startTime.getTimeInMillis() > curScheduleData.endTime
				.getTimeInMillis()) {
			showMessage("Invalid Data", "End time must be larger than start time.");
			return false;
		} else {

			DBAdapter dba = null;
			try {
				dba = new DBAdapter(this);
				dba.open();
				List<ScheduleData> mDataList = dba.getAll();

				// Only the hour and minute of this schedule's times enter the comparisons below;
				// the date parts of these Calendars play no role there.
				int vsHour = curScheduleData.startTime.get(Calendar.HOUR_OF_DAY);
				int vsMin = curScheduleData.startTime.get(Calendar.MINUTE);
				int veHour = curScheduleData.endTime.get(Calendar.HOUR_OF_DAY);
				int veMin = curScheduleData.endTime.get(Calendar.MINUTE);

				for (ScheduleData sd : mDataList) {
					// A saved row with the same rowID is this schedule itself during an edit, and
					// it is skipped.
					if (sd.rowID == curScheduleData.rowID) {
						continue;
					}

					// The date ranges intersect unless one ends the day before the other starts; a
					// null end date is open-ended. A saved schedule ending Jan 5 against a new one
					// starting Jan 6 is skipped, and against one starting Jan 5 it is not.
					if (sd.endDate == null
							|| ScheduleData.dayOf(sd.endDate) >= ScheduleData
									.dayOf(curScheduleData.startDate)) {
						if (curScheduleData.endDate == null
								|| ScheduleData.dayOf(curScheduleData.endDate) >= ScheduleData
										.dayOf(sd.startDate)) {

							// For two week-based types in any combination, isEqDays becomes true
							// when both arrays tick the same index; new Mon/Wed against saved
							// Wed/Fri shares index 3.
							boolean isEqDays = false;

							if ((curScheduleData.repeatType == ScheduleData.RepeatType.WEEKLY)
									&& (sd.repeatType == ScheduleData.RepeatType.WEEKLY)) {
								for (int i = 0; i < curScheduleData.weekdays.length; i++) {
									if (curScheduleData.weekdays[i]
											&& sd.weekdays[i]) {
										isEqDays = true;
										break;
									}
								}
							}
							
							if ((curScheduleData.repeatType == ScheduleData.RepeatType.WEEKDAYS)
									&& (sd.repeatType == ScheduleData.RepeatType.WEEKDAYS)) {
								for (int i = 0; i < curScheduleData.weekdays.length; i++) {
									if (curScheduleData.weekdays[i]
											&& sd.weekdays[i]) {
										isEqDays = true;
										break;
									}
								}
							}

							if ((curScheduleData.repeatType == ScheduleData.RepeatType.WEEKLY)
									&& (sd.repeatType == ScheduleData.RepeatType.WEEKDAYS)) {
								for (int i = 0; i < curScheduleData.weekdays.length; i++) {
									if (curScheduleData.weekdays[i]
											&& sd.weekdays[i]) {
										isEqDays = true;
										break;
									}
								}
							}

							if ((curScheduleData.repeatType == ScheduleData.RepeatType.WEEKDAYS)
									&& (sd.repeatType == ScheduleData.RepeatType.WEEKLY)) {
								for (int i = 0; i < curScheduleData.weekdays.length; i++) {
									if (curScheduleData.weekdays[i]
											&& sd.weekdays[i]) {
										isEqDays = true;
										break;
									}
								}
							}
							
							// When a DAILY schedule meets any saved type, or any type meets a
							// saved DAILY one, days are not compared. The spans clash when this
							// end is after the saved start and this start is before the saved end,
							// both strictly, so new 09:00-10:00 beside saved 10:00-11:00 passes,
							// since 10:00 is not after 10:00.
							if ((curScheduleData.repeatType == ScheduleData.RepeatType.DAILY)
									&& (sd.repeatType == ScheduleData.RepeatType.WEEKLY)
									&& ((veHour > sd.startTime.get(Calendar.HOUR_OF_DAY)) || (sd.startTime.get(Calendar.HOUR_OF_DAY) == veHour && veMin > sd.startTime
											.get(Calendar.MINUTE)))
									&& ((vsHour < sd.endTime.get(Calendar.HOUR_OF_DAY)) || (sd.endTime.get(Calendar.HOUR_OF_DAY) == vsHour && vsMin < sd.endTime
											.get(Calendar.MINUTE)))) {
								showMessage("Invalid Data", "Saved timers cannot overlap.");
								return false;
							}
							
							if ((curScheduleData.repeatType == ScheduleData.RepeatType.DAILY)
									&& (sd.repeatType == ScheduleData.RepeatType.WEEKDAYS)
									&& ((veHour > sd.startTime.get(Calendar.HOUR_OF_DAY)) || (sd.startTime.get(Calendar.HOUR_OF_DAY) == veHour && veMin > sd.startTime
											.get(Calendar.MINUTE)))
									&& ((vsHour < sd.endTime.get(Calendar.HOUR_OF_DAY)) || (sd.endTime.get(Calendar.HOUR_OF_DAY) == vsHour && vsMin < sd.endTime
											.get(Calendar.MINUTE)))) {
								showMessage("Invalid Data", "Saved timers cannot overlap.");
								return false;
							}

							// The same strict test, with the week-based type on this side and
							// DAILY saved.
							if ((curScheduleData.repeatType == ScheduleData.RepeatType.WEEKLY)
									&& (sd.repeatType == ScheduleData.RepeatType.DAILY)
									&& ((veHour > sd.startTime.get(Calendar.HOUR_OF_DAY)) || (sd.startTime.get(Calendar.HOUR_OF_DAY) == veHour && veMin > sd.startTime
											.get(Calendar.MINUTE)))
									&& ((vsHour < sd.endTime.get(Calendar.HOUR_OF_DAY)) || (sd.endTime.get(Calendar.HOUR_OF_DAY) == vsHour && vsMin < sd.endTime
											.get(Calendar.MINUTE)))) {
								showMessage("Invalid Data", "Saved timers cannot overlap.");
								return false;
							}
							
							if ((curScheduleData.repeatType == ScheduleData.RepeatType.WEEKDAYS)
									&& (sd.repeatType == ScheduleData.RepeatType.DAILY)
									&& ((veHour > sd.startTime.get(Calendar.HOUR_OF_DAY)) || (sd.startTime.get(Calendar.HOUR_OF_DAY) == veHour && veMin > sd.startTime
											.get(Calendar.MINUTE)))
									&& ((vsHour < sd.endTime.get(Calendar.HOUR_OF_DAY)) || (sd.endTime.get(Calendar.HOUR_OF_DAY) == vsHour && vsMin < sd.endTime
											.get(Calendar.MINUTE)))) {
								showMessage("Invalid Data", "Saved timers cannot overlap.");
								return false;
							}
							
							// Two DAILY schedules also clash on any strict time intersection,
							// whatever their weekday flags.
							if ((curScheduleData.repeatType == ScheduleData.RepeatType.DAILY)
									&& (sd.repeatType == ScheduleData.RepeatType.DAILY)
									&& ((veHour > sd.startTime.get(Calendar.HOUR_OF_DAY)) || (sd.startTime.get(Calendar.HOUR_OF_DAY) == veHour && veMin > sd.startTime
											.get(Calendar.MINUTE)))
									&& ((vsHour < sd.endTime.get(Calendar.HOUR_OF_DAY)) || (sd.endTime.get(Calendar.HOUR_OF_DAY) == vsHour && vsMin < sd.endTime
											.get(Calendar.MINUTE)))) {
								showMessage("Invalid Data", "Saved timers cannot overlap.");
								return false;
							}
							
							if (isEqDays) {
								// Worked case for the three tests below: new 09:00-10:00 against
								// saved 08:30-09:30 fails the first test, as 09:00 lies after
								// 08:30 and before 09:30. New 08:00-12:00 against the same
								// schedule passes the first two tests and fails the third, because
								// it encloses 08:30-09:30.
								int tsHour = sd.startTime.get(Calendar.HOUR_OF_DAY);
								int tsMin = sd.startTime.get(Calendar.MINUTE);
								int teHour = sd.endTime.get(Calendar.HOUR_OF_DAY);
								int teMin = sd.endTime.get(Calendar.MINUTE);

								// The three tests run only when the saved start is strictly
								// earlier than its end.
								if (sd.startTime != null
										&& sd.endTime != null
										&& sd.startTime.getTimeInMillis() < sd.endTime
												.getTimeInMillis()) {

									// Overlap if the start or end lies inside the other range, or this range encloses it;
									// enclosing counts equal ends, so the same span, or a longer one starting or ending
									// with it, is refused
									if ((vsHour > tsHour || (tsHour == vsHour && vsMin > tsMin))
											&& (vsHour < teHour || (teHour == vsHour && vsMin < teMin))) {
										showMessage("Invalid Data", "Saved timers cannot overlap.");
										return false;
									} else if ((veHour > tsHour || (tsHour == veHour && veMin > tsMin))
											&& (veHour < teHour || (teHour == veHour && veMin < teMin))) {
										showMessage("Invalid Data", "Saved timers cannot overlap.");
										return false;
									} else if ((vsHour < tsHour || (tsHour == vsHour && vsMin <= tsMin))
											&& (veHour > teHour || (teHour == veHour && veMin >= teMin))) {
										showMessage("Invalid Data", "Saved timers cannot overlap.");
										return false;
									}
								}
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dba != null)
					dba.close();
			}
		}
		return true;

	}

	/**
	 * Shows an alert and returns at once without waiting for the user; its Ok button only
	 * dismisses the dialog.
	 */
	private void showMessage(String title, String msg) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title).setMessage(msg)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
							}
				}).show();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Bundle data = new Bundle();
		data.putSerializable("retainScheduleData", curScheduleData);
		data.putString("retainActionType", curShowStatus);
		return data;
	}

	public class StartDateSet implements DatePickerDialog.OnDateSetListener {

		/**
		 * Replaces startDate with a new Calendar set to the picked day. The month is zero-based on
		 * both sides, and the time-of-day fields keep the current clock time from getInstance.
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			curScheduleData.startDate = null;
			curScheduleData.startDate = Calendar.getInstance();
			curScheduleData.startDate.set(year, monthOfYear, dayOfMonth);
			txtStartDate.setText(DateFormat.getDateInstance().format((curScheduleData.startDate).getTime()));
		}
	}

	public class EndDateSet implements DatePickerDialog.OnDateSetListener {

		/**
		 * Replaces endDate in the same way. The overlap and end-date checks compare only the day,
		 * so the kept clock time does not affect them.
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			curScheduleData.endDate = null;
			curScheduleData.endDate = Calendar.getInstance();
			curScheduleData.endDate.set(year, monthOfYear, dayOfMonth);
			txtEndDate.setText(DateFormat.getDateInstance().format((curScheduleData.endDate).getTime()));
		}
	}

	public class StartDateClear implements View.OnClickListener {

		/**
		 * A null startDate is shown as "Now", and validateData replaces it with the current moment
		 * when saving.
		 */
		public void onClick(View view) {
			txtStartDate.setText("Now");
			curScheduleData.startDate = null;
		}
	}

	public class EndDateClear implements View.OnClickListener {

		/**
		 * A null endDate makes the schedule open-ended, and the overlap test then treats it as
		 * running forward without limit.
		 */
		public void onClick(View view) {
			txtEndDate.setText("No date");
			curScheduleData.endDate = null;
		}
	}

	public class StartTimeSet implements TimePickerDialog.OnTimeSetListener {

		/**
		 * Changes only the hour and minute of the existing startTime Calendar, keeping its date;
		 * it does nothing when the schedule has no start time.
		 */
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (curScheduleData.startTime != null) {
				curScheduleData.startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				curScheduleData.startTime.set(Calendar.MINUTE, minute);
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
				txtStartTime.setText(sdf.format(curScheduleData.startTime.getTime()));
			}
		}
	}

	public class EndTimeSet implements TimePickerDialog.OnTimeSetListener {

		/**
		 * Changes only the hour and minute of endTime and keeps its date. validateTimeOverlap
		 * compares start and end by full millisecond value, so those date parts still affect
		 * whether start counts as after end.
		 */
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (curScheduleData.endTime != null) {
				curScheduleData.endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				curScheduleData.endTime.set(Calendar.MINUTE, minute);
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
				txtEndTime.setText(sdf.format(curScheduleData.endTime.getTime()));
			}
		}
	}
}
