/*
 * Runs a full sync cycle against a local Site serving a two-item feed. Turning on auto-update and
 * calling Alarms.scheduleRSSSync arms an alarm; firing it fetches and stores the posts in the
 * background, and Site.waitFor runs the main looper until a notification appears. The feed is then
 * served again with one title changed and a sync is started from FeedList's menu. The check is
 * that the post is updated, nothing new is counted, no notification is posted, and the hourly
 * alarm remains.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.pelmevan.blogg.Data.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FeedSyncTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void alarmSyncStoresNewPostsAndNotifiesAndSyncNowUpdatesThemQuietly() throws Exception {
        DataHelper dh = Site.newDataHelper(c);
        ShadowAlarmManager alarms = shadowOf(c.getSystemService(AlarmManager.class));
        ShadowNotificationManager notifications = shadowOf(c.getSystemService(NotificationManager.class));
        String one = Site.item("One", "http://blog/1", "Sat, 5 Mar 2011 14:07:00 +0100");
        try (Site site = new Site(c).serve("feed", String.format(Site.FEED, one + Site.item("Two", "http://blog/2", "Sun, 6 Mar 2011 10:00:00 +0100")))) {
            PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(c.getString(R.string.prefkey_autoupdate), true).commit();
            Alarms.scheduleRSSSync(c);
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            Site.waitFor(() -> notifications.size() > 0);

            // Notification id 1 carries the count of new posts (here both of them) and opens
            // FeedList when tapped.
            Notification notification = notifications.getNotification(1);
            assertEquals(String.format(c.getString(R.string.new_items), 2), shadowOf(notification).getContentText());
            assertEquals(FeedList.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

            // The same posts again, one retitled: sync now from the list stores the change and counts nothing new.
            c.getSystemService(NotificationManager.class).cancelAll();
            // Serving the same path again only swaps the body. Both links and dates stay as
            // before, and after the sync the store still holds two posts.
            site.serve("feed", String.format(Site.FEED, one + Site.item("Two, retitled", "http://blog/2", "Sun, 6 Mar 2011 10:00:00 +0100")));
            FeedList list = Robolectric.buildActivity(FeedList.class).setup().get();
            shadowOf(list).clickMenuItem(R.id.sync_now);
            // Sync now closes the list and schedules an alarm due within about a second of now,
            // which the test fires by hand.
            assertTrue(list.isFinishing());
            ShadowAlarmManager.ScheduledAlarm now = alarms.peekNextScheduledAlarm();
            assertTrue(now.triggerAtTime <= System.currentTimeMillis() + 1000);
            alarms.fireAlarm(now);
            // Two has the later pubDate and heads the list, so this waits until it carries the new
            // title.
            Site.waitFor(() -> dh.selectBlogs(false, 10).get(0).getTitle().startsWith("Two,"));

            assertEquals("Two, retitled", dh.selectBlogs(false, 10).get(0).getTitle());
            // Sync now leaves the background sync scheduled.
            assertEquals(3600000L, alarms.peekNextScheduledAlarm().interval);
            assertEquals(2, dh.countAllItems());
            assertEquals(0, notifications.size());
        }
    }
}
