/*
 * Sends Android log output under one fixed tag: Log writes info messages only when the debug-mode
 * preference is on, which it is not by default, while e always writes errors.
 */
package com.pelmevan.blogg.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelmevan.blogg.wis_dareal_feed_nu.R;

public class Logger {

	private static boolean IsDebugMode(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getBoolean(c.getString(R.string.prefkey_debugmode), false);
	}
		
	public static void Log(Context c, String TekstString) {
		if(IsDebugMode(c)) Log.i("MobilizeBlogReader", TekstString);
	}
	
	public static void e(String TekstString) {
		Log.e("MobilizeBlogReader", TekstString);
	}
}
