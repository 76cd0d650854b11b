/*
 * Settings screen from R.xml.preferences that keeps the background alarm in step with the
 * settings. While the screen is in front it listens for changes: toggling auto-update schedules or
 * cancels the repeating alarm, and a new interval reschedules it only when auto-update is on. The
 * first-run entry is removed unless debug mode is on.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * @class Preferences
 * @discussion Class to provide preference menu from XML
 *
 */
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences sharedPreferences;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// keep the first run option only in debug mode, otherwise remove it
		Boolean bDebugMode = sharedPreferences.getBoolean(this.getString(R.string.prefkey_debugmode), false);
		if(!bDebugMode){
			// Debug mode is read only when the screen is created, so changing it here shows or
			// hides the first-run entry only after the screen is reopened.
			Preference pref = findPreference(this.getString(R.string.prefkey_IsFirstRun));
			this.getPreferenceScreen().removePreference(pref);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the removal in onPause, so changes made while the screen is not in front
		// cause no rescheduling.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	private boolean isActivated() {
		return sharedPreferences.getBoolean(this.getString(R.string.prefkey_autoupdate), false);
	}

	private void scheduleRssSync() {
		// Cancelling first drops the old backgroundsync alarm before one is set from the newly
		// stored interval in seconds, e.g. "3600" repeats every 3600 s.
		Alarms.cancel(getApplicationContext());
		Alarms.scheduleRSSSync(getApplicationContext());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(this.getString(R.string.prefkey_autoupdate))) {
			if (isActivated()) {
				scheduleRssSync();
			}
			else {
				Alarms.cancel(getApplicationContext());
			}
		}
		else if (key.equals(this.getString(R.string.prefkey_updateinterval))) {
			if (isActivated()) {
				scheduleRssSync();
			}
		}
	}
}
