/*
 * Downloads the app's feed, parses it with RSSHandler, saves each item through DataHelper and
 * posts a notification when new posts arrived. InitialSync and ScheduleSync both run loadBlogs on
 * the calling thread; it checks connectivity, fetches and parses the feed, then passes a list,
 * possibly empty, to savePosts. Network and parse errors are caught and only logged in debug mode,
 * so an unreachable feed behaves like an empty one.
 */
package com.pelmevan.blogg.RSS;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelmevan.blogg.Data.DataHelper;
import com.pelmevan.blogg.Data.Logger;
import com.pelmevan.blogg.wis_dareal_feed_nu.FeedList;
import com.pelmevan.blogg.wis_dareal_feed_nu.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressWarnings("deprecation")
public class RSSSync {
	/**
	 * Returns false only if loadBlogs throws. Offline or parse failures are caught inside it
	 * and still count as success.
	 */
	public static Boolean InitialSync(Context c) {
		Logger.Log(c, "Initial rss sync...");
		Boolean isSuccess = true;
		try {
			loadBlogs(c);
		} catch (Exception ex) {
			Logger.Log(c, "could not make initial blog sync " + ex.getMessage());
			isSuccess = false;
		}
		return isSuccess;
	}

	public static void ScheduleSync(Context c) {
		Logger.Log(c, "Schedule rss sync...");
		// Unlike InitialSync, any exception that escapes loadBlogs reaches the caller here.
		loadBlogs(c);
	}

	private static String GetFeedUri(Context c) {
		// The feed address is the main domain resource followed by the feed path resource.
		return c.getString(R.string.maindomain) + c.getString(R.string.feed);
	}
	
	/**
	 * Runs on the caller's thread. Being offline, a failed parse or an empty feed all lead to an
	 * empty list, and savePosts then only logs.
	 */
	private static void loadBlogs(final Context c) {
		ArrayList<RSSItem> rssItems = new ArrayList<RSSItem>();
		Logger.Log(c, "Fetching...");
		
		try {
			// When offline, no request is made and the empty list still goes to savePosts.
			if(isOnline(c)){
				RSSFeed rssFeed = getFeed(c, GetFeedUri(c));
				if (rssFeed != null) {
					Logger.Log(c, "Feed is not null");
					rssItems = rssFeed.getAllItems();
				}
			} else {
				Logger.Log(c, "Internet connection NOT found");
			}
		} catch (Exception ex) {
			Logger.Log(c, "Kunde inte synca - " + ex.getMessage());
		}

		savePosts(c, rssItems);
	}
	
	public static boolean isOnline(Context c) {
	    ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A network that is still connecting counts as online, so the fetch can still fail and
	    // land in loadBlogs' catch.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}

	private static RSSFeed getFeed(Context c, String urlToRssFeed) {
		try {
			URL url = new URL(urlToRssFeed);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			// Do not resolve external entities declared in the downloaded feed
			try {
				xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception featureEx) {
				// A parser that rejects these features only logs it, and parsing goes on with its
				// default settings.
				Logger.Log(c, "Fel: " + featureEx.getMessage());
			}
			RSSHandler theRssHandler = new RSSHandler();
			xmlreader.setContentHandler(theRssHandler);
			InputStream stream = url.openStream();
			try {
				// The stream is closed whether parsing succeeds or throws, and the handler's feed
				// is read only after the parse finishes.
				xmlreader.parse(new InputSource(stream));
			} finally {
				stream.close();
			}
			return theRssHandler.getFeed();
		} catch (Exception ee) {
			Logger.Log(c, "Fel vid parsning av RSS... ");
			Logger.Log(c, "Fel: " + ee.getMessage());
			// Any failure from building the URL to parsing returns null, which loadBlogs treats as
			// no items.
			return null;
		}
	}

	private static void savePosts(final Context c, ArrayList<RSSItem> rssItems) {

		DataHelper dh = DataHelper.getDataHelper(c);
		
		if (rssItems != null && rssItems.size() > 0) {
			Integer newItems = 0;
			for (int i = 0; i < rssItems.size(); i++) {
				String _title = rssItems.get(i).getTitle();
				String _description = rssItems.get(i).getDescription();
				String _link = rssItems.get(i).getLink();
				String _category = rssItems.get(i).getCategory();
				Date _pubdate = rssItems.get(i).getPubDate();
				String fullContent = rssItems.get(i).getFullContent();
				
				Logger.Log(c, "Saving/Updating post: " + _title);
				
				// Each item is saved by link, and only inserts count toward newItems, so a feed
				// with no new links shows no notification.
				Boolean isNew = dh.addOrUpdatePost(_title, _description, _link, _category, _pubdate, fullContent);
				newItems = (isNew) ? newItems + 1 : newItems;

			}
			
			if (newItems > 0)
			{
				// The message shows the total unread count, not just this sync's new posts: 2 new
				// posts plus 5 older unread ones gives 7.
				Integer unreadItems = dh.countUnreadItems();
				
				if (unreadItems > 0)
				{
					showMessage(c, c.getString(R.string.app_name) , String.format(c.getString(R.string.new_items), unreadItems.toString()));
				}
			}
		} else {
			Logger.Log(c, "no new feeds!");
		}
	}
	
	private static void showMessage(Context c, String app_name, String run) {
    	NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Tapping the notification opens FeedList, and FLAG_AUTO_CANCEL removes it on tap.
    	PendingIntent contentIntent = PendingIntent.getActivity(c, 0, new Intent(c, FeedList.class), 0);
    	Notification notification = new Notification(R.drawable.icon,run,System.currentTimeMillis()); 
    	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	notification.defaults = Notification.DEFAULT_ALL;
    	notification.setLatestEventInfo(c, app_name, run, contentIntent);
    	// The fixed id 1 makes each new notification replace the previous one instead of stacking.
    	notificationManager.notify(1,  notification);
	}
}
