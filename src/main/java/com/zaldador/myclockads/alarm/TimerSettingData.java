/*
 * Holds one ringer mode and four stream volumes captured for later restore.
 */
package com.zaldador.myclockads.alarm;

public class TimerSettingData{
	public int ringMode;
	public int vol_Notification;
	public int vol_Music;
	public int vol_Alarm;
	public int vol_Ring;
}
