/*
 * Tests the app's manifest receivers for system broadcasts. After a boot, or a replace of this
 * package, a stored timer must be set again or ended, a running schedule ended, and the repeating
 * schedule check set again. State is seeded straight into preferences and the audio service.
 * Broadcasts go to every receiver the package manager matches, and results are read back from
 * alarms, preferences, audio and toasts.
 */
package com.zaldador.myclockads.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;

import com.zaldador.myclockads.App;
import com.zaldador.myclockads.schedule.MyClockScheduleTimeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

	/** A timer stored before the phone went off: its span, ring volume 5 to restore, running. */
	private static void storedTimer(long start, long end) {
		SharedPreferences settings = App.prefs();
		// storeVolume records what ending the timer must restore: normal mode and ring 5. The
		// timer's stored action is 0.
		TimerSettingData before = new TimerSettingData();
		before.ringMode = AudioManager.RINGER_MODE_NORMAL;
		before.vol_Ring = 5;
		new MyClockTimerManager(App.context()).storeVolume(before);
		MyClockTimerManager.setTimerStoreAction(settings, 0);
		MyClockTimerManager.setTimerStoreStartTime(settings, start);
		MyClockTimerManager.setTimerStoreEndTime(settings, end);
		MyClockTimerManager.setTimerStoreIsRunning(settings, true);
	}

	/**
	 * Delivers the broadcast as the system does: to each receiver whose manifest filter the package
	 * manager matches. (Robolectric's own sendBroadcast registers manifest filters by action only, so
	 * it never matches a filter with a data scheme, such as PACKAGE_REPLACED's.)
	 */
	private static void send(Intent intent) throws Exception {
		List<ResolveInfo> receivers = App.context().getPackageManager().queryBroadcastReceivers(intent, 0);
		assertFalse(receivers.isEmpty());
		for (ResolveInfo info : receivers)
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(App.context(), intent);
		App.idle();
	}

	@Test
	public void bootSetsStoredTimerAgainEndsScheduleAndSetsCheck() throws Exception {
		long now = System.currentTimeMillis();
		storedTimer(now + 3600000, now + 7200000);
		App.audio().setStreamVolume(AudioManager.STREAM_RING, 4, 0);
		// The schedule starts while ring is 4, so ending it at boot must put 4 back.
		new MyClockTimerManager(App.context()).startScheduleAction(App.context(), App.prefs(), 0);

		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// A timer still ahead keeps its exact times, now + 3600000 and now + 7200000 ms. The check
		// alarm repeats every 10000 ms.
		assertEquals(now + 3600000, App.alarmFor(MyClockTimeStartReceiver.class).triggerAtTime);
		assertEquals(now + 7200000, App.alarmFor(MyClockTimeEndReceiver.class).triggerAtTime);
		assertTrue(MyClockTimerManager.getTimerStoreIsRunning(App.prefs()));
		assertFalse(MyClockTimerManager.getScheduleIsRunning(App.prefs()));
		assertEquals(4, App.audio().getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(10000L, App.alarmFor(MyClockScheduleTimeReceiver.class).interval);
	}

	@Test
	public void bootEndsTimerAlreadyOverAndClearsOneWithoutTimes() throws Exception {
		long now = System.currentTimeMillis();
		// The span ended an hour ago, so boot ends the timer at once: normal mode, ring 5, no end
		// alarm.
		storedTimer(now - 7200000, now - 3600000);
		App.audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertFalse(MyClockTimerManager.getTimerStoreIsRunning(App.prefs()));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, App.audio().getRingerMode());
		assertEquals(5, App.audio().getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(null, App.alarmFor(MyClockTimeEndReceiver.class));

		// Start and end of 0 count as no times, and boot clears the running flag.
		storedTimer(0, 0);
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertFalse(MyClockTimerManager.getTimerStoreIsRunning(App.prefs()));
	}

	@Test
	public void packageReplacedRestoresForThisPackageOnly() throws Exception {
		long now = System.currentTimeMillis();
		storedTimer(now + 3600000, now + 7200000);
		// The replace broadcast for another package still reaches the receiver, but it must act
		// only for this package, so nothing is toasted or scheduled.
		send(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(null, App.alarmFor(MyClockScheduleTimeReceiver.class));

		send(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.zaldador.myclockads")));
		// getTextOfLatestToast gives only the last toast, so the upgrade message is checked with
		// showedToast, which searches every toast in the test.
		assertEquals("Volume Timer Start", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("Software has been upgraded to a new version."));
		assertEquals(now + 7200000, App.alarmFor(MyClockTimeEndReceiver.class).triggerAtTime);
		assertEquals(10000L, App.alarmFor(MyClockScheduleTimeReceiver.class).interval);
	}
}
