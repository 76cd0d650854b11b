/*
 * Main screen listing stored RSS items from DataHelper through a FeedAdapter, above a WebView that
 * loads an ad page whose visibility Chrome decides from the page title. populateBlogList rebuilds
 * the adapter and shows one of two empty-list texts; onResume calls it again, so the list loads
 * twice on first start and reloads after returning from ShowDescription or settings. A click marks
 * the row as read on screen and opens ShowDescription with the item id. The options menu drives
 * sync, reset, mark-all-read, settings, screenshot and about.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevan.blogg.Data.DataHelper;
import com.pelmevan.blogg.Data.Logger;
import com.pelmevan.blogg.RSS.RSSItem;

import java.util.ArrayList;

/**
 * @class FeedList
 * @discussion List activity that shows in start of app
 *
 */
public class FeedList extends ListActivity {

	private ArrayList<RSSItem> RSSItems = null;
	private DataHelper dh;

	/**
	 * Only the clicked row's views change here. The id goes into a Bundle sent under
	 * Intent.EXTRA_INTENT, so ShowDescription must read it from there. Position indexes RSSItems,
	 * which holds the same items in the same order the adapter received them.
	 */
	private AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			// set the icon to read
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			// remove bold
			TextView name = (TextView) v.findViewById(R.id.contactname);
			if (icon != null) {
				icon.setImageResource(R.drawable.is_read_icon);
			}
			if (name != null) {
				name.setTypeface(null, android.graphics.Typeface.NORMAL);
			}
			
			// start the next view activity
			Intent i = new Intent(getApplicationContext(), ShowDescription.class);
			Bundle extras = new Bundle();
			extras.putInt("id", RSSItems.get(position).getId());
			i.putExtra(Intent.EXTRA_INTENT, extras);
			startActivity(i);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// Load ad background
		WebView adWebview = (WebView) findViewById(R.id.webviewad);
		WebSettings webSettings = adWebview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		adWebview.setWebChromeClient(new Chrome());
		// Chrome hides this view unless the loaded page's title contains mobilize-ad, so a failed
		// or ad-free page takes no space.
		adWebview.loadUrl(this.getString(R.string.maindomain) + this.getString(R.string.adlist));
					
		dh = DataHelper.getDataHelper(this.getApplicationContext());
		populateBlogList();
		getListView().setOnItemClickListener(listlistener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh_listview();
	}

	private void populateBlogList() {
		// A new adapter is built on an empty list each time, then the selected items are appended
		// with add. The adapter keeps that first list while RSSItems is reassigned to the list
		// from selectBlogs, but both hold the same items in the same order.
		RSSItems = new ArrayList<RSSItem>();
		FeedAdapter la = new FeedAdapter(this, R.layout.premble_entry, RSSItems);
		setListAdapter(la);
		//get the hide read value from shared preferances
		Boolean bHideRead = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				this.getString(R.string.prefkey_hideread), false);
		
		// The hide-read preference and 10 are passed to selectBlogs.
		RSSItems = dh.selectBlogs(bHideRead, 10);

		if (RSSItems != null && RSSItems.size() > 0) {
			la.notifyDataSetChanged();
			for ( RSSItem i : RSSItems)
				la.add(i);
			hideEmptyListMessage();

		}
		else {
			displayEmptyListMessage();
		}
		la.notifyDataSetChanged();
	}

	private void displayEmptyListMessage() {
		// Show the text matching why the list is empty
		TextView tvNoItemsAtAll = (TextView)findViewById(R.id.no_items_at_all);
		TextView tvNoUnreadItems = (TextView)findViewById(R.id.no_unread_items);
		// An empty list while the database still has items means none of the stored items were
		// selected, so the no-unread text shows instead of the no-items one.
		if(dh.countAllItems() > 0)
		{
			tvNoItemsAtAll.setVisibility(View.GONE);
			tvNoUnreadItems.setVisibility(View.VISIBLE);
		}
		else
		{
			tvNoItemsAtAll.setVisibility(View.VISIBLE);
			tvNoUnreadItems.setVisibility(View.GONE);
		}
	}

	private void hideEmptyListMessage() {
		// Hide both empty list texts
		TextView tvNoItemsAtAll = (TextView)findViewById(R.id.no_items_at_all);
		TextView tvNoUnreadItems = (TextView)findViewById(R.id.no_unread_items);

		tvNoItemsAtAll.setVisibility(View.GONE);
		tvNoUnreadItems.setVisibility(View.GONE);
	}

	/**
	 * Hides the screenshot option unless debug mode is on
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// feedlist_menu must contain the Screenshot item, since findItem's result is used without
		// a null check.
		if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				this.getString(R.string.prefkey_debugmode), false))
			menu.findItem(R.id.Screenshot).setVisible(false);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.feedlist_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Screenshot:
			ScreenDumper.ScreenShot(this, getWindow(), getWindowManager().getDefaultDisplay());
			return true;
		case R.id.settings:
			showSettings();
			return true;
		case R.id.sync_now:
			syncnow();
			return true;
		case R.id.refresh_listview:
			refresh_listview();
			return true;
		case R.id.reset:
			// Each action that changes stored data is followed by refresh_listview so the list and
			// the empty-list text match the database.
			dh.deleteAllBlogs();
			refresh_listview();
			return true;

		case R.id.mark_all_as_read:
			dh.markAllAsRead();
			refresh_listview();
			return true;

		case R.id.about:
			// About
			try {
				AboutDialogBuilder.create(this).show();
			}
			catch (PackageManager.NameNotFoundException e) {
				// A missing package entry is only logged; the menu action still counts as handled.
				Logger.Log(this, "Could not create about menu "+e.getMessage());
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showSettings() {
		Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
		startActivity(settingsActivity);
	}

	private void syncnow() {
		// lets update now
		Alarms.scheduleUpdateNowSync(this);
		// The activity closes right after scheduling, so the one-time alarm fires about one second
		// later with no list on screen.
		finish();
	}

	private void refresh_listview() {
		populateBlogList();
	}
}
