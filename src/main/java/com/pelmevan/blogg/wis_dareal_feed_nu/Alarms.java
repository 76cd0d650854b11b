package com.pelmevan.blogg.wis_dareal_feed_nu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * @class Alarms
 * @discussion Class to provide access to layer for scheduling OS alarms
 *
 */
public class Alarms {

	/**
	 * Schedules the repeating background sync only when auto-update is on. The interval preference
	 * is in seconds, so the default "3600" repeats hourly. A non-numeric value makes parseInt
	 * throw.
	 */
	static void scheduleRSSSync(Context context) 
	{
		// check whether background sync is enabled
		Boolean bAutoUpdate = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				context.getString(R.string.prefkey_autoupdate), false);

		if(bAutoUpdate){
			String interval =  
				PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefkey_updateinterval),"3600");
			int interval_sec = Integer.parseInt(interval);
			setRepeatAlarm(context, interval_sec, "backgroundsync");
		}

	}

	static void scheduleUpdateNowSync(Context ctx) 
	{
		// One-shot sync, one second from now.
		setOneTimeAlarm(ctx, 1, "syncnow");
	}

	static void cancel(Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = createPendingIntent(ctx, "backgroundsync");
		am.cancel(pendingIntent);
	}

	public static void setOneTimeAlarm(Context ctx, int sec, String extra) {
		AlarmManager am=(AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createPendingIntent(ctx, extra);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(sec*1000), pi);
	}

	public static void setRepeatAlarm(Context ctx, int sec, String extra) {
		AlarmManager am=(AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createPendingIntent(ctx, extra);
		// The first trigger is one interval from now, then it repeats every interval, inexactly.
		// sec*1000 is int arithmetic, so sec must stay below 2,147,484.
		am.setInexactRepeating (AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(sec*1000),(sec*1000), pi);
		
		// Show message in debug mode
		if(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				ctx.getString(R.string.prefkey_debugmode), false)){
			Toast.makeText(ctx, "Repeating alarm set", Toast.LENGTH_SHORT).show();
		}
	}

	private static PendingIntent createPendingIntent(Context ctx, String msg) {
		Intent i = new Intent(ctx, FeedSyncReceiver.class);
		i.putExtra("message", msg);	
		// Extras do not tell PendingIntents apart, so the message is also the action: each kind of
		// alarm has its own PendingIntent, and FLAG_UPDATE_CURRENT only replaces one of its kind.
		i.setAction(msg);
		return PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
