/*
 * Opens a timed playback window when its start alarm fires, by calling startTempAction, then shows
 * a short notice.
 */
package com.zaldador.myclockads.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyClockTimeStartReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		MyClockTimerManager mTimerManager = new MyClockTimerManager(context);
		mTimerManager.startTempAction();
		
        // The toast is shown after startTempAction returns.
        Toast.makeText(context, "Time start", Toast.LENGTH_SHORT).show();
    }
}
