/*
 * Handles the alarm broadcasts that Alarms schedules: the backgroundsync and syncnow messages both
 * start the same sync, which runs RSSSync.ScheduleSync on a new thread, off the main thread that
 * delivers onReceive.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelmevan.blogg.Data.Logger;
import com.pelmevan.blogg.RSS.RSSSync;

/**
 * @class FeedSyncReceiver
 * @discussion BroadcastReceiver to receive alarm updates, to trigger sync of rss
 *
 */
public class FeedSyncReceiver extends BroadcastReceiver {

	NotificationManager nm;
	private Context ctx = null;
	private String _feedUri;

	@Override
	public void onReceive(Context context, Intent intent) {

		// ctx is stored for syncRSS and isOnline, so isOnline only works after onReceive has run
		// on this instance.
		ctx = context;
		Logger.Log(ctx, "Repeating alarm triggered");
		String message = intent.getStringExtra("message");
		if(message.equals("backgroundsync")){
			syncRSS();
		}

		if(message.equals("syncnow")){
			syncRSS();
		}
	}

	private void syncRSS(){

		Logger.Log(ctx, "Syncing rss...");
		_feedUri = ctx.getString(R.string.maindomain)+ ctx.getString(R.string.feed);
		Logger.Log(ctx, "FEEDURI: "+ _feedUri);
		Runnable r = new Runnable() {
			public void run() {
				RSSSync.ScheduleSync(ctx);
			}
		};
		// The thread is started and not joined, so onReceive returns at once.
		new Thread(null, r, "MagentoBackground").start();
	}

	public boolean isOnline() {
		ConnectivityManager cm =
			(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network means offline
		return info != null && info.isConnectedOrConnecting();
	}
}
