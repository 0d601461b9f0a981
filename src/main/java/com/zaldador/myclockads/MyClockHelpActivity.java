/*
 * Shows the app's help screen. onCreate inflates the help layout and puts one fixed text into its
 * txtHelp view; there is no other state or input.
 */
package com.zaldador.myclockads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The help screen of the main menu: a plain text on how to use the app.
 */
public class MyClockHelpActivity extends Activity {

	/**
	 * One constant string joined at compile time. The "\n\n" pairs split it into paragraphs when
	 * the TextView shows it. MainScreenTest checks only that the text starts with "Drag on the
	 * dial".
	 */
	private static final String HELP_TEXT =
		"Drag on the dial to choose a time span: touch where it should start, move round the dial "
		+ "and lift your finger where it should end. Times are rounded to the quarter hour, and a "
		+ "span under 15 minutes is dropped.\n\n"
		+ "Choose Silent, Vibrate or Loud, then press Start to set the timer. Reset clears the span.\n\n"
		+ "Menu:\n"
		+ "Skin - choose one of the packaged clock faces.\n"
		+ "SD Card - use a picture from the SD card as the clock face.\n"
		+ "Sound Settings - choose which volumes a change applies to (ringtone, media, alarm, notification).\n"
		+ "Clock Settings - show the clock hands on the dial.\n"
		+ "Schedule - make repeating schedules (daily, weekly or on weekdays) that switch the phone "
		+ "silent, vibrate or loud.\n"
		+ "Notifications - show a notification in the bar, or a message upon opening the app, while "
		+ "a timer or schedule is running.";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById; without it the lookup returns null and
		// setText throws NullPointerException.
		setContentView(R.layout.help);
		TextView txtHelp = (TextView) findViewById(R.id.txtHelp);
		txtHelp.setText(HELP_TEXT);
	}
}
