/*
 * Closes a timed playback window when its end alarm fires, by calling endTempAction, then shows a
 * short notice.
 */
package com.zaldador.myclockads.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyClockTimeEndReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		MyClockTimerManager mTimerManager = new MyClockTimerManager(context);
		mTimerManager.endTempAction();
		
        // The toast is shown after endTempAction returns.
        Toast.makeText(context, "Time end", Toast.LENGTH_SHORT).show();
    }
}
