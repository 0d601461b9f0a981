/*
 * Test helpers that drive the app under Robolectric the way the launcher, the alarm manager,
 * dialogs and a user's finger do, then read back what the app left behind: preferences, audio
 * state, alarms, notifications and draw records. Follow-on screens are built from the intents the
 * app itself started. Most actions end with idle(), so work posted by clicks and receivers has run
 * before a test asserts. angleOf turns a time into a dial angle, touch places that angle on a
 * circle round the dial's centre, and drag steps a finger clockwise round it.
 */
package com.zaldador.myclockads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Drives the app as its users and the system do: the launcher, alarms, dialogs and screens. */
public final class App {
	private App() {}

	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		// The preferences named by DrawClock.PREFS_PKG in private mode (0). The timer, schedule
		// and skin settings the tests check are read from here.
		return context().getSharedPreferences(DrawClock.PREFS_PKG, 0);
	}

	public static AudioManager audio() {
		return (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
	}

	/** Starts the launcher activity the way the launcher does, from the package manager's launch intent. */
	public static Activity launch() throws Exception {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// The class named in the launch intent is loaded by reflection, so the test follows
		// whichever activity the manifest marks as launcher. setup() runs the activity through
		// create, start and resume and makes it visible.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the app last asked for, with the intent it gave. */
	public static <T extends Activity> T startNext(Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// taken once. The asserts fail when nothing was started or when a different screen was
		// started.
		Intent intent = shadowOf(context()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static void idle() {
		// Runs every task already queued on the main looper, so posted work such as a click
		// handler's has finished before the next assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The scheduled alarm whose intent goes to the given receiver, or null. */
	public static ScheduledAlarm alarmFor(Class<?> receiver) {
		AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			// Matches on the component of the intent saved in the alarm's PendingIntent, and the
			// first matching alarm is returned.
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				return alarm;
		}
		return null;
	}

	/** Sends the receiver's alarm as the alarm manager does when it goes off. */
	public static void fire(Class<?> receiver) throws PendingIntent.CanceledException {
		ScheduledAlarm alarm = alarmFor(receiver);
		assertNotNull("no alarm for " + receiver.getSimpleName(), alarm);
		// send() delivers the saved intent to its receiver, and idle() then runs what the receiver
		// posted. The alarm stays in the scheduled list, so a repeating one can be fired again, as
		// ScheduleTest does.
		alarm.operation.send();
		idle();
	}

	public static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when no notification with that id is showing, which tests use to prove a
		// notification was cancelled.
		return shadowOf(nm).getNotification(id);
	}

	public static AlertDialog latestAlert() {
		// The latest alert dialog shown in this test, or null. Tests check for null to prove that
		// a click opened no dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void press(AlertDialog dialog, int which) {
		// Clicks the button view itself, so the click goes the same way as a user's tap.
		dialog.getButton(which).performClick();
		idle();
	}

	public static void ok(AlertDialog dialog) {
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	public static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	public static MyDialog adDialog() {
		// Searches every dialog shown so far and returns the first MyDialog, or null when none was
		// shown.
		return (MyDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyDialog).findFirst().orElse(null);
	}

	/** Launches the app and closes its ad dialog, as a user does before using the screen. */
	public static MyClockActivity launchMain() throws Exception {
		MyClockActivity activity = (MyClockActivity) launch();
		// Assumes launch() showed the ad dialog; when it did not, adDialog() is null and this line
		// throws NullPointerException.
		adDialog().findViewById(R.id.closeButton).performClick();
		return activity;
	}

	/** Chooses an item of the activity's options menu. */
	public static void menu(Activity activity, int itemId) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		// onPrepareOptionsMenu runs first so item state is set as it is just before the menu
		// opens. The assert then fails the test on a missing id, rather than letting
		// performIdentifierAction quietly do nothing.
		activity.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(itemId));
		menu.performIdentifierAction(itemId, 0);
		idle();
	}

	public static DrawClock dial(Activity activity) {
		// The dial is the first child of the clock1 panel; the launch test checks that this child
		// is a DrawClock.
		return (DrawClock) ((LinearLayout) activity.findViewById(R.id.clock1)).getChildAt(0);
	}

	/** Draws the view at its laid-out size, as the screen's redraw does; returns what was drawn. */
	public static String draw(View view) {
		// The bitmap takes the view's current size, so the view must already be laid out; a width
		// or height of 0 makes createBitmap throw. The returned description is Robolectric's
		// record of draw calls, which tests search for drawable names and bitmap sizes.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas).getDescription();
	}

	/** A touch on the dial at the angle (degrees clockwise from 12 o'clock), then a redraw. */
	public static void touch(Activity activity, int action, double angle) {
		DrawClock clock = dial(activity);
		int[] at = new int[2];
		// dispatchTouchEvent on the activity takes window coordinates, so the dial's offset in the
		// window is added below.
		clock.getLocationInWindow(at);
		// Points lie on a circle whose radius is a third of the shorter side, round the view's
		// centre. Angle 0 is 12 o'clock. sin moves x right, and cos is subtracted from y because
		// screen y grows downward, so 90 degrees lands at 3 o'clock: x = centre + radius, y =
		// centre.
		double radius = Math.min(clock.getWidth(), clock.getHeight()) / 3.0;
		float x = (float) (at[0] + clock.getWidth() / 2.0 + radius * Math.sin(Math.toRadians(angle)));
		float y = (float) (at[1] + clock.getHeight() / 2.0 - radius * Math.cos(Math.toRadians(angle)));
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		// Each touch is followed by a draw, as happens between events on a device.
		draw(clock);
	}

	/** The dial's angle of a time: half a degree a minute, plus half a degree to stay inside its quarter. */
	public static double angleOf(Calendar time) {
		// HOUR runs 0 to 11, and a 12-hour dial spans 720 minutes at 0.5 degree each. For 3:15
		// this gives (180 + 15) / 2 = 97.5, plus 0.5, so 98 degrees.
		return (time.get(Calendar.HOUR) * 60 + time.get(Calendar.MINUTE)) / 2.0 + 0.5;
	}

	/** A quarter hour about two hours from now. */
	public static Calendar quarterAhead() {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.HOUR, 2);
		// Integer division rounds the minute down to a quarter. For example, 2:47 plus two hours
		// is 4:47, and 47 / 15 * 15 = 45, giving 4:45:00.000. The result is always at least 1 h 45
		// min ahead, and clearing seconds and milliseconds lets it equal the dial's rounded times.
		time.set(Calendar.MINUTE, time.get(Calendar.MINUTE) / 15 * 15);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time;
	}

	/** Drags clockwise on the dial from the start time over the given hours, in steps of an hour. */
	public static void drag(Activity activity, Calendar start, int hours) {
		double angle = angleOf(start);
		touch(activity, MotionEvent.ACTION_DOWN, angle);
		// 30 degrees is one hour on the dial. Starting from 98 degrees with hours = 3, the moves
		// go to 128, 158 and 188, and the finger lifts at 188.
		for (int h = 1; h <= hours; h++)
			touch(activity, MotionEvent.ACTION_MOVE, angle + h * 30);
		touch(activity, MotionEvent.ACTION_UP, angle + hours * 30);
	}
}
