/*
 * Lists every stored schedule and lets the user open one for editing, start a new one or switch
 * one on or off. Rows come from the database into mDataList, which the adapter, the row click
 * handler and the checkbox listeners all read through the field, so replacing it in getData and
 * calling notifyDataSetChanged refreshes the list. Editing and creating both launch the detail
 * activity with one request code, and a RESULT_OK reply reloads the rows. The Start button sets a
 * repeating broadcast to MyClockScheduleTimeReceiver, and a MyDialog is shown each time the
 * activity is created.
 */
package com.zaldador.myclockads.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldador.myclockads.MyClockActivity;
import com.zaldador.myclockads.MyDialog;
import com.zaldador.myclockads.R;
import com.zaldador.myclockads.db.DBAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyClockScheduleListActivity extends Activity 
{
	/**
	 * Starts empty, so the adapter reports zero rows if the first load fails. getData replaces it
	 * with a new list rather than filling it in.
	 */
	private List<ScheduleData> mDataList = new ArrayList<ScheduleData>();
	private ListView listView;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.schedulelist);
        
        WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int displayHeight = display.getHeight();
        LinearLayout ll = (LinearLayout)findViewById(R.id.schedulelist_new);
        // The "new schedule" bar is one twelfth of the screen height, e.g. 80 px on a 960 px
        // display.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, displayHeight / 12);
        ll.setLayoutParams(lp);
		
        // Loaded before the adapter is attached, so the first layout already has the rows.
        getData();
        
        listView = (ListView)findViewById(R.id.schedulelist);
		ScheduleListAdapter adapter = new ScheduleListAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The position indexes mDataList directly because the adapter shows the list in
				// its stored order.
				ScheduleData sd = mDataList.get(position);
				Intent intent = new Intent(MyClockScheduleListActivity.this, MyClockScheduleDetailActivity.class);
				intent.putExtra("curScheduleData", sd);
				intent.putExtra("ActionType", MyClockScheduleDetailActivity.SHOW_STATUS_EDIT);
				// Uses the same request code as a new schedule, so onActivityResult reloads the
				// list after either one.
				MyClockScheduleListActivity.this.startActivityForResult(intent, MyClockActivity.REQUEST_CODE_SCHEDULEDATA_CHANGE);
			}
        });
		TextView newText = (TextView)findViewById(R.id.schedulelist_newtext);
		// The text and the icon each get their own NewSchedule, which keeps no state, so both
		// behave the same.
		newText.setOnClickListener(new NewSchedule());
		
		ImageButton newIcon = (ImageButton)findViewById(R.id.schedulelist_newicon);
		newIcon.setOnClickListener(new NewSchedule());
		newIcon.setImageResource(android.R.drawable.ic_input_add);
		
		Button btnStart = (Button)findViewById(R.id.schedulelist_start);
		btnStart.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					AlarmManager am = (AlarmManager)v.getContext().getSystemService(Context.ALARM_SERVICE);
					Intent iiEnd = new Intent(v.getContext(), MyClockScheduleTimeReceiver.class);
					// With request code 0 and FLAG_CANCEL_CURRENT, any earlier PendingIntent for
					// this receiver is cancelled before the new one is made.
					PendingIntent piiEnd = PendingIntent.getBroadcast(v.getContext(), 0, iiEnd, PendingIntent.FLAG_CANCEL_CURRENT);
					// ELAPSED_REALTIME does not wake the device. The first broadcast is due now,
					// then one every 10,000 ms.
					am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() , 10 * 1000L, piiEnd);
					Toast.makeText(v.getContext(), " Scheduled List Changes Saved", Toast.LENGTH_LONG).show();
				}
			});
		
		MyDialog dialog2 = new MyDialog(this, R.style.dialog);
		dialog2.show();
    }
    
    /**
     * On SQLException, mDataList keeps its previous contents and an alert is shown. The database
     * is closed in every case.
     */
    private void getData()
    {
    	DBAdapter db = null;
    	try
    	{
    		db = new DBAdapter(this);
    		db.open();
    		mDataList = db.getAll();
    	}
    	catch (SQLException e) 
    	{
    		e.printStackTrace();
            showMessage("Data Error", "Error when operation for database");
        }
    	finally
    	{
    		 // db is still null only if the DBAdapter constructor threw.
    		 if (db != null)
    		 	db.close();
    	}
    }
    
    private void showMessage(String title, String message)
    {
		 new AlertDialog.Builder(this)
		 	.setIcon(android.R.drawable.ic_dialog_alert)
		 	.setTitle(title)
		 	.setMessage(message)
		 	.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		 {
			// The Ok button only dismisses the dialog.
			public void onClick(DialogInterface dialog, int which) { } 
		 }).show();
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// A cancelled edit returns no RESULT_OK, so the list is not reloaded.
    	if (requestCode == MyClockActivity.REQUEST_CODE_SCHEDULEDATA_CHANGE && resultCode == RESULT_OK) 
    	{
    		getData();
    		if (listView != null)
    			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
    	}
    }
    
	/**
	 * Builds a default schedule that repeats every 1 unit. If the launching intent carries a
	 * positive startTime or endTime, both extras are used as given. Otherwise it runs from now
	 * until one hour later, e.g. 10:15 to 11:15 when both extras are missing and read as 0.
	 */
	public class NewSchedule implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			Bundle bd = getIntent().getExtras();
			long startTime = bd.getLong("startTime");
			long endTime = bd.getLong("endTime");
			
			ScheduleData sd = new ScheduleData();
			sd.repeatNum = 1;
			sd.startTime = Calendar.getInstance();
			sd.endTime = Calendar.getInstance();
			if (startTime > 0 || endTime > 0)
			{
				sd.startTime.setTimeInMillis(startTime);
				sd.endTime.setTimeInMillis(endTime);
			}
			else
				sd.endTime.add(Calendar.HOUR, 1);
			
			Intent intent = new Intent(MyClockScheduleListActivity.this, MyClockScheduleDetailActivity.class);
			intent.putExtra("ActionType", MyClockScheduleDetailActivity.SHOW_STATUS_NEW);
			intent.putExtra("curScheduleData", sd);
			MyClockScheduleListActivity.this.startActivityForResult(intent, MyClockActivity.REQUEST_CODE_SCHEDULEDATA_CHANGE);
		}
	}
	
	/**
	 * Binds each row to mDataList through ViewHolder. Recycled row views reuse their looked-up
	 * child views instead of finding them again.
	 */
	public class ScheduleListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ScheduleData mItem;
		public ScheduleListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
	    
		public int getCount() { return mDataList.size(); }
		public Object getItem(int position) { return mDataList.get(position); }
		public long getItemId(int position) { return 0; }
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null) 
			{
				holder = new ViewHolder();
			    // Inflated without a parent, so the item layout's own root layout params are not
			    // applied.
			    convertView = mInflater.inflate(R.layout.schedulelistitem, null);
			    holder.title = (TextView) convertView.findViewById(R.id.scheduleitem_title);
			    holder.info = (TextView) convertView.findViewById(R.id.scheduleitem_info);
			    holder.viewCB = (CheckBox)convertView.findViewById(R.id.scheduleitem_status);
			    
			    WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				int displayWidth = display.getWidth();
				
		        holder.text = (LinearLayout)convertView.findViewById(R.id.scheduleitem_text);
		        // The text block is the screen width minus 50 px wide, e.g. 430 px on a 480 px
		        // screen.
		        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(displayWidth - 50, LinearLayout.LayoutParams.WRAP_CONTENT);
		        holder.text.setLayoutParams(lp);

			    // The tag holds the holder, so a recycled view skips the findViewById calls above.
			    convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder)convertView.getTag();
			}
		    
			// mItem is one field shared by every row, so it only holds the row most recently
			// bound. The checkbox listener looks its item up again instead of relying on it.
			mItem = mDataList.get(position);
			
			holder.title.setText(mItem.title);
			// Gives text such as "02:05 PM - 03:05 PM   DAILY", using the enum name of the repeat
			// type.
			holder.info.setText(getTimeText(mItem.startTime) + " - " + getTimeText(mItem.endTime) + "   " + mItem.repeatType.toString());
			// The checkbox's view id carries the row position, so the listener can find the right
			// item even after the view is reused for another row.
			holder.viewCB.setId(position);
			if (mItem.status == 1)
				holder.viewCB.setChecked(true);
			else
				holder.viewCB.setChecked(false);
			
			// A new listener is set on every bind, replacing the one from the row this view showed
			// before.
			holder.viewCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					mItem = mDataList.get(buttonView.getId());
					// Kept in step with the database, so a later bind of this row shows the new state.
					mItem.status = isChecked ? 1 : 0;

					DBAdapter db = null;
			    	try
			    	{
			    		// Each toggle opens its own connection and closes it in the finally block,
			    		// even when the update fails.
			    		db = new DBAdapter(buttonView.getContext());
			    		db.open();
			    		db.updateStatus(mItem.rowID, isChecked);
			    	}
			    	catch (SQLException e) 
			    	{
			    		e.printStackTrace();
			            showMessage("Data Error", "Error when operation for database");
			        }
			    	finally
			    	{
			    		 if (db != null)
			    		 	db.close();
			    	}
				}
			});

			return convertView;
		}
		
		/**
		 * Uses a 12-hour clock, where Calendar.HOUR is 0 to 11 and hour 0 is shown as 12. 14:05
		 * gives "02:05 PM" and 12:30 gives "12:30 PM". A null calendar gives an empty string.
		 */
		private String getTimeText(Calendar cal)
		{
			String result = "";
			if (cal == null)
				return result;
			
			int hour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
			int min = cal.get(Calendar.MINUTE);
			String shour = hour < 10 ? "0" + hour : String.valueOf(hour);
			String smin = min < 10 ? "0" + min : String.valueOf(min);
			String ap = cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM";
			result = shour + ":" + smin + " " + ap;
			return result;
		}
	}
	
	/**
	 * One per inflated row view, kept as that view's tag.
	 */
	public final class ViewHolder
	{
		public TextView info;
	    public TextView title;
	    public LinearLayout text;
	    public CheckBox viewCB;
	}
}
