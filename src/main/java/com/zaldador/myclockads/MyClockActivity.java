/*
 * Shows a clock face on which the user drags out a start and an end time, then schedules a
 * temporary ringer change (silent, vibrate or loud) between those times. A java.util.Timer thread
 * posts a message once a second, and the main-thread handler redraws the DrawClock view. Touches
 * on the activity are turned into an angle around the clock centre and handed to DrawClock, which
 * keeps the chosen times. Start confirms the choice, saves the current stream volumes and ringer
 * mode through MyClockTimerManager, starts the temporary timer and finishes. Menu dialogs write
 * their options straight to the shared preferences file named by DrawClock.PREFS_PKG.
 */
package com.zaldador.myclockads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zaldador.myclockads.alarm.MyClockTimerManager;
import com.zaldador.myclockads.alarm.TimerSettingData;
import com.zaldador.myclockads.gallery.MyClockGalleryActivity;
import com.zaldador.myclockads.gallery.MyClockGallerySDCardActivity;
import com.zaldador.myclockads.schedule.MyClockScheduleListActivity;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MyClockActivity extends Activity {
	private LinearLayout clock_pannel;
	private DrawClock clock;
	private int displayWidth, displayHeight,orientation;
	/**
	 * Compile-time constant that is set to true.
	 */
	public static final boolean IS_PAID_VERSION = true;
	/**
	 * Request codes passed to startActivityForResult for the two skin galleries; onActivityResult
	 * does not tell them apart.
	 */
	public static int REQUEST_CODE_SKIN = 1,REQUEST_CODE_SKIN_SDCARD = 2,
	REQUEST_CODE_SCHEDULEDATA_CHANGE = 3;

	// For License Verification
	public int canExit = -1;
	/**
	 * Zero means the layout has not been measured yet; onTouchEvent fills these on the first
	 * touch.
	 */
	private int viewHeight= 0, viewWidth = 0;
	public Handler mHandler;
	/**
	 * Runs the once-a-second redraw task on its own background thread, so the task must not touch
	 * views directly.
	 */
	Timer timer = new Timer();
	
	Calendar mCalendar; 
	/**
	 * Built at field initialisation on the main thread, so handleMessage runs there. Because
	 * onCreate also runs on that thread, the first tick cannot be handled before clock is
	 * assigned, even with a zero delay.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				clock.invalidate(); //原始畫面繪圖
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Runs on the timer thread and only posts message 1, leaving the actual invalidate to the
	 * handler.
	 */
	TimerTask task = new TimerTask(){
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		// First tick at once, then every 1000 ms until onDestroy cancels the timer.
		timer.schedule(task, 0, 1000);	//多久刷新一次
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		// Orientation 0 uses the main layout. Any other value uses main2, and onTouchEvent has
		// matching geometry only for 0 and 1.
		orientation = display.getOrientation();
		// Set UI File of this application
		if (orientation == 0) 
			setContentView(R.layout.main);
		else if(orientation ==1) 
			setContentView(R.layout.main2);
		else
			setContentView(R.layout.main2);
		
		// The DrawClock view is added in code to the clock1 container of whichever layout was
		// loaded.
		clock_pannel = (LinearLayout)findViewById(R.id.clock1);
		clock = new DrawClock(this);
		clock_pannel.addView(clock);
		// Preselects the radio button that matches the phone's current ringer mode.
		initVolumeType();

		Button btnStart = (Button)findViewById(R.id.startButton);
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runMenuStart();
			}
		});

		Button btnReset = (Button)findViewById(R.id.resetButton);
		btnReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runMenuReset();
			}
		});
		

        //顯示排程是否作動中
		SharedPreferences settings = getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);
		// Defaults here (off for the toast on opening, on for the notification bar) must match
		// those in runNotificationSettings.
		boolean Upon_Opening_App = settings.getBoolean("PREFS_NotificationSettings_Upon_Opening_App",false);
		boolean Notification_Bar = settings.getBoolean("PREFS_NotificationSettings_Notification_Bar",true);
		 
		// Writes the notification-bar flag back unchanged, so after the first launch the key
		// exists with its default of true.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("PREFS_NotificationSettings_Notification_Bar", Notification_Bar);
		editor.commit();
		// The toast is shown only if the user enabled it and a schedule or a temporary timer is
		// marked running.
		if (Upon_Opening_App == true && (MyClockTimerManager.getScheduleIsRunning(settings) || MyClockTimerManager.getTimerStoreIsRunning(settings))){
				String m = settings.getString("PREFS_NOTIFICATION_MESSAGE", "No Messages");
				Toast.makeText(this, m, Toast.LENGTH_LONG).show();
		}

		//有stop的時候，開始前先把之前的取消(方法和"還原"一樣)
		if (MyClockTimerManager.getTimerStoreIsRunning(settings))
		{
			 // Only a running temporary timer triggers this prompt.
			 new AlertDialog.Builder(this)
             .setTitle("Stop")
             .setMessage("Do you want to stop previous volume setting?")
             .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
             		MyClockTimerManager myClockTimerManager = new MyClockTimerManager(MyClockActivity.this);
            		SharedPreferences settings = MyClockActivity.this.getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);
        			// Cancels the temporary timer first; a running schedule is then ended as well.
        			myClockTimerManager.cancelTempTimer();
    				if (MyClockTimerManager.getScheduleIsRunning(settings))
    					myClockTimerManager.endScheduleAction(MyClockActivity.this,settings);
    				// The ringer mode may have changed, so the radio group is synced again.
    				initVolumeType();
                 }
             })
             .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                 	// Declining leaves the previous timer in place and closes the activity.
                 	MyClockActivity.this.setResult(Activity.RESULT_OK);
                    MyClockActivity.this.finish();
                 }
             })
             .show();
		}
		// Created and shown on every onCreate, independently of the stop prompt above.
		MyDialog dlg = new MyDialog(this,R.style.dialog);
		dlg.show();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		 
	}
	
	@Override
    public void onDestroy(){  //關閉程式
      // Cancelling stops further ticks, so no redraw message is posted for a destroyed view; purge
      // drops the cancelled task from the timer queue.
      if(timer!=null){
        timer.cancel();
        timer.purge();
      }
      super.onDestroy();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.layout.mainmenu, menu);
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK clears the cached background bitmap, whatever the request code. Schedule
		// and help are started without a result, so only the gallery codes can arrive here.
		if (resultCode != RESULT_OK)
			return;
		// Skin changed
		if (clock!= null)
			clock.bmpBackground = null;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.findItem(R.id.menu_skin).setIcon(android.R.drawable.ic_menu_manage);
		menu.findItem(R.id.menu_sdcard).setIcon(android.R.drawable.ic_menu_report_image);
		menu.findItem(R.id.menu_soundsetting).setIcon(android.R.drawable.ic_menu_preferences);
		menu.findItem(R.id.menu_clocksetting).setIcon(android.R.drawable.ic_menu_edit);
		menu.findItem(R.id.menu_schedule).setIcon(android.R.drawable.ic_menu_add);
		menu.findItem(R.id.menu_help).setIcon(android.R.drawable.ic_menu_help);
		menu.findItem(R.id.menu_Notifications).setIcon(android.R.drawable.ic_menu_more);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not listed.
		switch(item.getItemId())
		{
		case R.id.menu_skin:
			Intent intentSkin = new Intent(this, MyClockGalleryActivity.class);
			startActivityForResult(intentSkin,REQUEST_CODE_SKIN);			
			break;
		case R.id.menu_sdcard:
			Intent intentSkinSdcard = new Intent(this, MyClockGallerySDCardActivity.class);
			startActivityForResult(intentSkinSdcard,REQUEST_CODE_SKIN_SDCARD);			
			break;
		case R.id.menu_soundsetting:
			runSoundSettings();
			break;
		case R.id.menu_clocksetting:
			runClockSettings();
			break;
		case R.id.menu_schedule:
        	// to open the schedule list activity
			Intent intentSchedule = new Intent(this, MyClockScheduleListActivity.class);
			// Passes the currently selected start and end times to the schedule list.
			intentSchedule.putExtra("startTime", clock.lgStartTime);
			intentSchedule.putExtra("endTime", clock.lgEndTime);
			startActivity(intentSchedule);
			break;
		case R.id.menu_help:
        	// to open the help activity
			Intent intentHelp = new Intent(this, MyClockHelpActivity.class);
			startActivity(intentHelp);
			break;
		case R.id.menu_Notifications:
			runNotificationSettings();
			break;
		}
		return true;
	}
	
	private void runMenuStart()
	{
		// A time of 0 means that end of the range is not chosen yet, so Start is ignored until
		// both are set.
		if (clock.lgStartTime == 0 || clock.lgEndTime ==0)
			return;
		String type = "";
		RadioGroup rg = (RadioGroup) findViewById(R.id.volume_type);
		// If no button is checked, type stays empty and the prompt reads "set volume to  from …".
		switch(rg.getCheckedRadioButtonId())
		{
			case R.id.volume_type_silent:
				type = "silent";
				break;
			case R.id.volume_type_vibrate:
				type = "vibrate";
				break;
			case R.id.volume_type_loud:
				type = "loud";
				break;
		}
		//Let users decide to save current sounds settings, prior to set new sound settings on triggered timer
		new AlertDialog.Builder(this)
        .setTitle("Set Timer")
        .setMessage("Do you want to set volume to "+ type + " from " + clock.strStartClockText + " to "
						+ clock.strEndClockText + "?")
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {  
                // With canExit at -1 the timer is started and the activity closes. Values 0 to 3
                // pick an error text, and showMessage1 closes the activity when its Ok is pressed.
                // Any other value does nothing.
                if (canExit == -1) {
                    	startMyClockTimer();
                    	MyClockActivity.this.setResult(Activity.RESULT_OK);
                    	MyClockActivity.this.finish();
                 } else {
                 	switch(canExit) {
                 	case 0:
                 		showMessage1("License Verification Failed", "Application license is not valid." +
	                 "Please purchase and download paid version from Android Market.");
                 		break;
                 	case 1:
                 		showMessage1(" License Verification Failed", "Application license is not valid. " +
	                 "Please purchase and download paid version from Android Market.");
                 		break;
                 	case 2:
                 		showMessage1("License Verification Failed", "Unable to verify license. Invalid package name occurred." +
	                 	"Please purchase and download paid version from Android Market again.");
                 		break;
                     case 3:
    	             	showMessage1("License Verification Failed", "Unable to verify license with Android Market. Error contacting server." +
        	             	"Please purchase and download paid version from Android Market.");
            	         	break;
                 	}
                 }
            }
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
            }
        })
        .show();
	}
	
	/**
	 * Setting the click state back to INIT and resetting the data clears both start and end times, so
	 * Start does nothing until new times are chosen.
	 */
	private void runMenuReset()
	{
		clock.iCurClickStatus = DrawClock.CLICK_STATUS_INIT;
		clock.resetData();
		clock.invalidate();
	}
	
	/**
	 * Every toggle is committed at once, so nothing depends on how the dialog is closed.
	 */
	private void runNotificationSettings()
	{
		final SharedPreferences settings = getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);

		
		final int REQ_NOTIFICATIONBAR = 0;
		final int REQ_UPON_OPENING = 1;
		final CharSequence[] items = {"Notification Bar ", "Upon Opening App"};

		// Item order must match REQ_NOTIFICATIONBAR (0) and REQ_UPON_OPENING (1), since the click
		// index is used as the switch value.
		boolean[] checkedItems = new boolean[] {	settings.getBoolean("PREFS_NotificationSettings_Notification_Bar",true),
												settings.getBoolean("PREFS_NotificationSettings_Upon_Opening_App",false)
											};
		        new AlertDialog.Builder(this)
		        .setTitle("Notification Options")
		        .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            		SharedPreferences settings = getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);
            		SharedPreferences.Editor editor = settings.edit();
            		switch(which)
            		{
            		case REQ_NOTIFICATIONBAR:
            			editor.putBoolean("PREFS_NotificationSettings_Notification_Bar",isChecked);            			
                		break;
            		case REQ_UPON_OPENING:
            			editor.putBoolean("PREFS_NotificationSettings_Upon_Opening_App",isChecked);            			
                		break;
            		}
            		editor.commit();
            	}
		        })
		        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		        		SharedPreferences settings = getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);
		        		// Closing this dialog ends a running schedule through endScheduleAction.
		        		if (MyClockTimerManager.getScheduleIsRunning(settings))
		        		{
							MyClockTimerManager myClockTimerManager = new MyClockTimerManager(MyClockActivity.this);
							myClockTimerManager.endScheduleAction(MyClockActivity.this,settings);
		        		}
		            }
		        })
		        .show();
	}
	
	private void runSoundSettings()
	{
		final SharedPreferences settings = getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);

		
		final int REQ_VOL_CTR_RINGTONE = 0;
		final int REQ_VOL_CTR_MEDIA = 1;
		final int REQ_VOL_CTR_ALARM = 2;
		final int REQ_VOL_CTR_NOTIFICATION = 3;
		final CharSequence[] items = {"Ringtone", "Media", "Alarm","Notification"};

		// Nested dialog box to provide check mark sound that need to saved prior to switching to new setting
		boolean[] vol_ctrs = new boolean[] {	settings.getBoolean("PREFS_NAME_VOL_CTR_RINGTONE",true),
												settings.getBoolean("PREFS_NAME_VOL_CTR_MEDIA",false),
												settings.getBoolean("PREFS_NAME_VOL_CTR_ALARM",false),
												settings.getBoolean("PREFS_NAME_VOL_CTR_NOTIFICATION",true)
											};
		        // Checked defaults are ringtone and notification on, media and alarm off. The
		        // index of each item matches its REQ_VOL_CTR_* constant, and each toggle is
		        // committed at once.
		        new AlertDialog.Builder(this)
		        .setTitle("Volume Settings")
		        .setMultiChoiceItems(items, vol_ctrs, new DialogInterface.OnMultiChoiceClickListener() {
            	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            		SharedPreferences settings = getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);
            		SharedPreferences.Editor editor = settings.edit();
            		switch(which)
            		{
            		case REQ_VOL_CTR_RINGTONE:
            			editor.putBoolean("PREFS_NAME_VOL_CTR_RINGTONE",isChecked);            			
                		break;
            		case REQ_VOL_CTR_MEDIA:
            			editor.putBoolean("PREFS_NAME_VOL_CTR_MEDIA",isChecked);            			
                		break;
            		case REQ_VOL_CTR_ALARM:
            			editor.putBoolean("PREFS_NAME_VOL_CTR_ALARM",isChecked);            			
                		break;
            		case REQ_VOL_CTR_NOTIFICATION:
            			editor.putBoolean("PREFS_NAME_VOL_CTR_NOTIFICATION",isChecked);            			
                		break;
            		}
            		editor.commit();
            	}
		        })
		        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	
		            }
		        })
		        .show();
	}

	private void runClockSettings()
	{
		final SharedPreferences settings = getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);

		
		final int REQ_SHOW_HANDS = 0;
		final CharSequence[] items = {"Show Hands"};

		// Show Hands defaults to off when the key is missing.
		boolean[] checkedItems = new boolean[] {settings.getBoolean("PREFS_NAME_SHOWCLOCKHAND",false)};
		        new AlertDialog.Builder(this)
		        .setTitle("Clock Settings")
		        .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            		SharedPreferences settings = getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);
            		SharedPreferences.Editor editor = settings.edit();
            		switch(which)
            		{
            		case REQ_SHOW_HANDS:
            			editor.putBoolean("PREFS_NAME_SHOWCLOCKHAND",isChecked);    
                		break;
            		}
            		editor.commit();
            		// Redraws right away instead of waiting up to a second for the next timer
            		// tick.
            		clock.invalidate();
            	}
		        })
		        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {}
		        })
		        .show();
	}
	
	private void startMyClockTimer()
	{
		MyClockTimerManager manager = new MyClockTimerManager(MyClockActivity.this);
		TimerSettingData storeData = new TimerSettingData();
		
		// 0 is silent, 1 vibrate and 2 loud. With no button checked the action stays 0.
		int action = 0;
		final RadioGroup rg = (RadioGroup)findViewById(R.id.volume_type);
		switch(rg.getCheckedRadioButtonId())
		{
			case R.id.volume_type_silent:
				action = 0;
				break;
			case R.id.volume_type_vibrate:
				action = 1;
				break;
			case R.id.volume_type_loud:
				action = 2;
				break;
		}

		//// Save sound settings when app user clicks ok to confirm setting the phone profile
		//// for the appropriate timer setting
		AudioManager myAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int oldRingerMode = myAudioManager.getRingerMode();
		// The ringer is put in normal mode briefly so that the stream volumes are read in that
		// mode, not in silent or vibrate.
		myAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		storeData.vol_Notification = myAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		storeData.vol_Music = myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		storeData.vol_Alarm = myAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		storeData.vol_Ring = myAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		// The original mode is kept in storeData and restored straight after the reads, so the
		// phone's mode is unchanged when this returns.
		storeData.ringMode = oldRingerMode;

		// Restore back Ringer mode
		myAudioManager.setRingerMode(oldRingerMode);
		// Save sound settings data
		// For access to set sound back.
		manager.storeVolume(storeData);
		// The volumes are stored before the temporary timer starts, so the values to restore exist
		// by the time it acts.
		manager.startTempTimer(action, clock.lgStartTime, clock.lgEndTime);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// License Verification Check
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (canExit != -1)) {
      			// Same messages as the Start confirmation. The key still goes on to super, so the
      			// menu can open behind the dialog.
      			switch(canExit) {
                    case 0:
                 		showMessage1("License Verification Failed", "Application license is not valid." +
	                 	"Please purchase and download paid version from Android Market.");
                 		break;
                 	case 1:
                 		showMessage1(" License Verification Failed", "Application license is not valid. " +
	                 	"Please purchase and download paid version from Android Market.");
                 		break;
                 	case 2:
                 		showMessage1("License Verification Failed", "Unable to verify license. Invalid package name occurred." +
	                 	"Please purchase and download paid version from Android Market again.");
                 		break;
                 	case 3:
    	             	showMessage1("License Verification Failed", "Unable to verify license with Android Market. Error contacting server." +
        	             	"Please purchase and download paid version from Android Market.");
            	         	break;
                 }
       	}
	       return super.onKeyDown(keyCode,event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(); 
		float y = event.getY();
		float m = 0, n = 0;
		// Sizes are measured only once, on the first touch, after layout has run. In portrait the
		// height adds the radio group and the button bar to the clock view.
		if (viewHeight == 0 && orientation == 0)
		{
			int volumeHeight = this.getWindow().findViewById(R.id.volume_type).getMeasuredHeight();
			int buttonHeight = this.getWindow().findViewById(R.id.buttonBar).getMeasuredHeight();
			viewHeight = clock.getMeasuredHeight();
			viewHeight = viewHeight + volumeHeight + buttonHeight ;
		}
		else if (viewWidth == 0 && orientation == 1)
		{
			viewHeight = clock.getMeasuredHeight();
			viewWidth = clock.getMeasuredWidth();
		}
		// The clock centre is put at the horizontal middle and at displayHeight − viewHeight/2
		// (integer division). For example, width 480, height 800 and viewHeight 600 give a centre
		// of (240, 500). A touch at (340, 400) gives m = 100 and n = −100, which falls in the
		// first branch: −atan(−1) = 45°. A touch at (340, 600) gives 90 + atan(1) = 135°.
		if (orientation ==0)
		{
			m = x - displayWidth/2;
			n = y - viewHeight/2 - (displayHeight - viewHeight);
		}
		else if(orientation == 1)
		{
			// In landscape the radio group sits left of the clock, so its width moves the centre
			// right.
			int volumeWidth = this.getWindow().findViewById(R.id.volume_type).getMeasuredWidth();
			m = x - viewWidth/2 - volumeWidth;
			n = y - viewHeight/2 - (displayHeight - viewHeight);
		}
		// Convert the touch offset from the clock centre into an angle measured clockwise from 12 o'clock
		if (m>=0 && n<0) 
			clock.dbCurAngle = (float)(-Math.toDegrees(Math.atan(m/n)));
		else if (m>0 && n>=0)
			clock.dbCurAngle = 90 + (float)Math.toDegrees(Math.atan(n/m));
		else if (m<=0 && n>0)
			clock.dbCurAngle = 180 - (float)Math.toDegrees(Math.atan(m/n));
		else if (m<0 && n<=0)
			clock.dbCurAngle = 270 + (float)Math.toDegrees(Math.atan(n/m));
		// Only a down resets dbInitAngle and dbMeasureAngle, so a move without a preceding down
		// continues from the previous gesture's values.
		switch(event.getAction())
		{
		// A down stores the starting angle and clears the measured sweep before setTime uses them.
		// If m and n are both 0, or the orientation is not 0 or 1, no branch above sets an angle,
		// so dbCurAngle keeps its previous value.
		case MotionEvent.ACTION_DOWN:
			clock.iCurClickStatus = DrawClock.CLICK_STATUS_DOWN;
			clock.dbInitAngle = clock.dbCurAngle;
			clock.dbMeasureAngle = 0;
			clock.setTime();
			break;
		case MotionEvent.ACTION_MOVE:
			clock.iCurClickStatus = DrawClock.CLICK_STATUS_MOVE;
			clock.setTime();
			break;
		case MotionEvent.ACTION_UP:
			clock.iCurClickStatus = DrawClock.CLICK_STATUS_UP;
			// Lifting the finger calls validateTimer instead of setTime.
			clock.validateTimer();
			break;
		}
		// Redraws on every touch event, including actions not handled in the switch.
		clock.invalidate();
		
		return super.onTouchEvent(event);
	}
	
	private void initVolumeType()
	{
		AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
		RadioGroup rg = (RadioGroup)findViewById(R.id.volume_type);
		
		// Ringer modes other than these three leave the radio group unchanged.
		switch(am.getRingerMode())
		{
			case AudioManager.RINGER_MODE_SILENT:
				rg.check(R.id.volume_type_silent);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				rg.check(R.id.volume_type_vibrate);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				rg.check(R.id.volume_type_loud);
				break;
		}
	}

	/**
	 * Ok only dismisses the alert.
	 */
	public void showMessage(String title, String msg) {
			new AlertDialog.Builder(this)
            	.setIcon(android.R.drawable.ic_dialog_alert)
            	.setTitle(title)
            	.setMessage(msg)
            	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                	}
            	})
            	.show();
        }

        /**
         * Pressing Ok finishes the activity, which is how the canExit error paths close the app.
         */
        public void showMessage1(String title, String msg) {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(title)
                                .setMessage(msg)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                	MyClockActivity.this.finish();
                                }
                        })
                        .show();
        }

        /**
         * Ok starts an ACTION_VIEW intent for the fixed web address; Cancel only dismisses.
         */
        public void showMessage2(String title, String msg) {
                new AlertDialog.Builder(this)
	                .setTitle(title)
	                .setMessage(msg)
	                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                       	public void onClick(DialogInterface dialog, int whichButton) {
	                       	    Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/details?id=com.zaldador.myclock"));
	                        	MyClockActivity.this.startActivity(marketIntent);
	             		}
	                })
	                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        }
	                })
	                .show();
        }
}
