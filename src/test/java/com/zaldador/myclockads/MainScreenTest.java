/*
 * Robolectric tests of the main screen as a user meets it: launch with the ad dialog, picking a
 * span by dragging on the dial, Start and Reset, and the options menu. They follow the whole chain
 * from the confirm dialog to the alarm receivers. Start stores the present volumes and the chosen
 * action in preferences and sets start and end alarms. Firing the alarms switches the ringer and
 * posts a notification, then restores both. Tests that need a running timer build one through
 * startTimer, or seed preferences and volumes first.
 */
package com.zaldador.myclockads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zaldador.myclockads.alarm.MyClockTimeEndReceiver;
import com.zaldador.myclockads.alarm.MyClockTimeStartReceiver;
import com.zaldador.myclockads.alarm.MyClockTimerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void launchShowsDialRingerModeAndButtons() throws Exception {
		// The ringer is set before launch, so the checked radio button must reflect the phone's
		// mode when the screen opens.
		App.audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Activity activity = App.launch();

		assertTrue(activity instanceof MyClockActivity);
		LinearLayout panel = (LinearLayout) activity.findViewById(R.id.clock1);
		assertTrue(panel.getChildAt(0) instanceof DrawClock);
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.volume_type);
		assertEquals(R.id.volume_type_vibrate, group.getCheckedRadioButtonId());
		assertTrue(activity.findViewById(R.id.startButton).isShown());
		assertTrue(activity.findViewById(R.id.resetButton).isShown());
	}

	@Test
	public void adDialogClosesAndOpensPaidVersion() throws Exception {
		Activity activity = App.launch();
		MyDialog dialog = App.adDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.paid_button).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store intent is compared by action and by parsed data; closing the dialog afterwards
		// must leave it not showing.
		assertEquals(Uri.parse("http://market.android.com/details?id=com.zaldador.myclock"), store.getData());

		dialog.findViewById(R.id.closeButton).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dragPicksQuarterHourSpanAndDropsShortOne() throws Exception {
		MyClockActivity activity = App.launchMain();
		DrawClock clock = App.dial(activity);
		Calendar start = App.quarterAhead();

		// For a start of 4:45, lgStartTime must fall in the 4:45 minute (compared as milliseconds
		// / 60000), and lgEndTime must be exactly 3 * 3600000 ms later, at 7:45.
		App.drag(activity, start, 3);
		assertEquals(DrawClock.CLICK_STATUS_UP, clock.iCurClickStatus);
		assertEquals(start.getTimeInMillis() / 60000, clock.lgStartTime / 60000);
		assertEquals(3 * 3600000L, clock.lgEndTime - clock.lgStartTime);
		assertTrue(clock.strStartClockText.startsWith(clock.getTimeText(start)));

		double angle = App.angleOf(start);
		// A 3-degree drag is six minutes of dial time, under the 15-minute minimum, so the dial
		// drops the span and goes back to its initial status.
		App.touch(activity, MotionEvent.ACTION_DOWN, angle);
		App.touch(activity, MotionEvent.ACTION_MOVE, angle + 3);
		App.touch(activity, MotionEvent.ACTION_UP, angle + 3);
		assertEquals(DrawClock.CLICK_STATUS_INIT, clock.iCurClickStatus);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeUsesMain2AndPicksSpan() throws Exception {
		// The "land" qualifier selects landscape resources and the rotation tells the activity the
		// display has turned. The landscape layout's radio group is vertical, and dragging must
		// still give an exact two-hour span.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		MyClockActivity activity = App.launchMain();
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.volume_type);
		assertEquals(LinearLayout.VERTICAL, group.getOrientation());

		Calendar start = App.quarterAhead();
		App.drag(activity, start, 2);
		DrawClock clock = App.dial(activity);
		assertEquals(start.getTimeInMillis() / 60000, clock.lgStartTime / 60000);
		assertEquals(2 * 3600000L, clock.lgEndTime - clock.lgStartTime);
	}

	@Test
	public void startStoresVolumesSchedulesAlarmsAndCloses() throws Exception {
		App.audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		MyClockActivity activity = App.launchMain();
		// With no span yet, Start opens no confirm dialog, so latestAlert is still null.
		activity.findViewById(R.id.startButton).performClick();
		assertEquals(null, App.latestAlert());

		// Vibrate is picked before the drag. The confirm message names it, and it is stored below
		// as action 1.
		activity.findViewById(R.id.volume_type_vibrate).performClick();
		App.drag(activity, App.quarterAhead(), 2);
		DrawClock clock = App.dial(activity);
		activity.findViewById(R.id.startButton).performClick();
		AlertDialog confirm = App.latestAlert();
		assertTrue(App.message(confirm).toString().startsWith("Do you want to set volume to vibrate from"));
		App.ok(confirm);

		// Ring volume 5, read when Start is confirmed, is stored for restoring later. Both alarms
		// trigger exactly at the dial's span ends, and the screen finishes.
		assertEquals(1, MyClockTimerManager.getTimerStoreAction(App.prefs()));
		assertEquals(5, MyClockTimerManager.getTimerStoreVolRing(App.prefs()));
		assertTrue(MyClockTimerManager.getTimerStoreIsRunning(App.prefs()));
		assertEquals(clock.lgStartTime, App.alarmFor(MyClockTimeStartReceiver.class).triggerAtTime);
		assertEquals(clock.lgEndTime, App.alarmFor(MyClockTimeEndReceiver.class).triggerAtTime);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resetClearsSpanSoStartDoesNothing() throws Exception {
		MyClockActivity activity = App.launchMain();
		App.drag(activity, App.quarterAhead(), 2);
		activity.findViewById(R.id.resetButton).performClick();
		App.draw(App.dial(activity));

		// A start time of 0 means no span, so the second Start shows no dialog.
		assertEquals(0, App.dial(activity).lgStartTime);
		activity.findViewById(R.id.startButton).performClick();
		assertEquals(null, App.latestAlert());
	}

	/** Picks a two-hour span with the given ring mode and confirms Start, as a user does. */
	private static void startTimer(int ringModeButton) throws Exception {
		MyClockActivity activity = App.launchMain();
		activity.findViewById(ringModeButton).performClick();
		App.drag(activity, App.quarterAhead(), 2);
		activity.findViewById(R.id.startButton).performClick();
		// If the drag made no span, no confirm dialog exists, latestAlert() is null, and ok()
		// throws NullPointerException.
		App.ok(App.latestAlert());
	}

	@Test
	public void timerAlarmsSwitchRingerWithNotificationThenRestore() throws Exception {
		// Volume 5 is what the end alarm must bring back; the silent start drops the ring stream
		// to 0 in between.
		App.audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		startTimer(R.id.volume_type_silent);

		App.fire(MyClockTimeStartReceiver.class);
		assertEquals(AudioManager.RINGER_MODE_SILENT, App.audio().getRingerMode());
		assertEquals(0, App.audio().getStreamVolume(AudioManager.STREAM_RING));
		// The timer notification is read by the id 12315 the test expects. Its title and text come
		// from the extras, and its content intent must open the main screen.
		Notification notification = App.notification(12315);
		assertEquals("Volume Now Timer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Volume set to Silent", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MyClockActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// The end alarm restores normal mode and volume 5, cancels the notification and clears the
		// running flag.
		App.fire(MyClockTimeEndReceiver.class);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, App.audio().getRingerMode());
		assertEquals(5, App.audio().getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(null, App.notification(12315));
		assertFalse(MyClockTimerManager.getTimerStoreIsRunning(App.prefs()));
	}

	@Test
	public void launchWithRunningTimerToastsMessageAndOkStopsIt() throws Exception {
		App.audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		MyClockActivity first = App.launchMain();
		App.menu(first, R.id.menu_Notifications);
		// Item 1 of the Notifications options is chosen before the timer starts; the toast on the
		// next launch depends on that choice.
		shadowOf(App.latestAlert()).clickOnItem(1);
		startTimer(R.id.volume_type_silent);
		App.fire(MyClockTimeStartReceiver.class);

		// A second launch while the timer runs toasts the notification's title and text and asks
		// whether to stop the timer. OK cancels the end alarm, clears the running flag, restores
		// normal mode and volume 5, and leaves the Loud button checked.
		MyClockActivity activity = (MyClockActivity) App.launch();
		assertEquals("Volume Now Timer\n***Volume set to Silent***", ShadowToast.getTextOfLatestToast());
		AlertDialog stop = App.latestAlert();
		assertEquals("Do you want to stop previous volume setting?", App.message(stop).toString());
		App.ok(stop);
		assertEquals(null, App.alarmFor(MyClockTimeEndReceiver.class));
		assertFalse(MyClockTimerManager.getTimerStoreIsRunning(App.prefs()));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, App.audio().getRingerMode());
		assertEquals(5, App.audio().getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(R.id.volume_type_loud, ((RadioGroup) activity.findViewById(R.id.volume_type)).getCheckedRadioButtonId());
	}

	@Test
	public void launchWithRunningTimerCancelClosesApp() throws Exception {
		startTimer(R.id.volume_type_vibrate);
		MyClockActivity activity = (MyClockActivity) App.launch();
		// The negative answer finishes the activity but keeps the timer running.
		App.press(App.latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertTrue(MyClockTimerManager.getTimerStoreIsRunning(App.prefs()));
	}

	@Test
	public void soundSettingsLeaveUncheckedStreamAlone() throws Exception {
		App.audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		App.audio().setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, 0);
		MyClockActivity activity = App.launchMain();
		App.menu(activity, R.id.menu_soundsetting);
		// Item 0 of Sound Settings unchecks the ringtone stream; it is stored as false under a key
		// whose default is true. A silent timer then leaves ring at 5 and drops the still-checked
		// notification stream from 4 to 0.
		shadowOf(App.latestAlert()).clickOnItem(0);
		assertFalse(App.prefs().getBoolean("PREFS_NAME_VOL_CTR_RINGTONE", true));

		startTimer(R.id.volume_type_silent);
		App.fire(MyClockTimeStartReceiver.class);
		assertEquals(5, App.audio().getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(0, App.audio().getStreamVolume(AudioManager.STREAM_NOTIFICATION));
	}

	@Test
	public void clockSettingsShowHands() throws Exception {
		MyClockActivity activity = App.launchMain();
		// Hands show up in the draw record as a drawable name containing "drawable/hand"; they are
		// off until item 0 of Clock Settings is chosen.
		assertFalse(App.draw(App.dial(activity)).contains("drawable/hand"));

		App.menu(activity, R.id.menu_clocksetting);
		shadowOf(App.latestAlert()).clickOnItem(0);
		assertTrue(App.draw(App.dial(activity)).contains("drawable/hand"));
	}

	@Test
	public void notificationSettingsTurnBarOffAndCloseEndsSchedule() throws Exception {
		App.audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		MyClockActivity activity = App.launchMain();
		// The schedule action is started straight through the manager, so a schedule is running
		// before the dialog opens. Item 0 turns the bar notification off, and the negative button
		// ends the schedule with ring back at 5. A later silent timer still switches the ringer
		// but posts no notification 12315.
		new MyClockTimerManager(activity).startScheduleAction(activity, App.prefs(), 0);
		App.menu(activity, R.id.menu_Notifications);
		AlertDialog options = App.latestAlert();
		shadowOf(options).clickOnItem(0);
		App.press(options, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(MyClockTimerManager.getScheduleIsRunning(App.prefs()));
		assertEquals(5, App.audio().getStreamVolume(AudioManager.STREAM_RING));

		startTimer(R.id.volume_type_silent);
		App.fire(MyClockTimeStartReceiver.class);
		assertEquals(AudioManager.RINGER_MODE_SILENT, App.audio().getRingerMode());
		assertEquals(null, App.notification(12315));
	}

	@Test
	public void helpMenuOpensHelpText() throws Exception {
		MyClockActivity activity = App.launchMain();
		App.menu(activity, R.id.menu_help);
		// The Help item must start MyClockHelpActivity, which is then built from the intent the
		// app gave it.
		MyClockHelpActivity help = App.startNext(MyClockHelpActivity.class);
		String text = ((android.widget.TextView) help.findViewById(R.id.txtHelp)).getText().toString();
		assertTrue(text.startsWith("Drag on the dial"));
	}
}
