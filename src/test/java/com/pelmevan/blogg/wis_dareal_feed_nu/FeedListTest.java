/*
 * Drives the FeedList activity and the ShowDescription article screen under Robolectric, over a
 * database of eleven stored posts. Each check builds a new FeedList after changing data or
 * preferences, so the list reflects the change. Helpers render a single adapter row to check its
 * title, bold state and icon, and read a view's visibility. The tests cover the ten-newest limit,
 * hiding read posts, the mark-all-read and reset items with their empty-list messages, and
 * opening, sharing and escaping an article.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevan.blogg.Data.DataHelper;

import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private DataHelper dh;

    @Before
    public void storePosts() throws Exception {
        // Site.newDataHelper drops the shared DataHelper, so this test works on the current
        // application's database.
        dh = Site.newDataHelper(c);
        // Post i is dated i days after the base instant, so Post 11 is the newest and Post 1 the
        // oldest.
        for (int i = 1; i <= 11; i++) {
            dh.addOrUpdatePost("Post " + i, "About post " + i, "http://blog/" + i, null, new Date(1299330420000L + i * 86400000L), "<p>All of post " + i + "</p>");
        }
        // Id 11 is Post 11, as the first row check shows by giving it the read icon.
        dh.updateIsReadFromId(11, true);
    }

    private FeedList list() {
        return Robolectric.buildActivity(FeedList.class).setup().get();
    }

    /**
     * Renders the row at a position with no recycled view. Bold means a typeface whose style is
     * exactly BOLD, so a null typeface counts as not bold. The icon is compared by the resource id
     * its drawable was created from.
     */
    private static void assertRow(ListView view, int position, String title, boolean bold, int icon) {
        View row = view.getAdapter().getView(position, null, view);
        TextView name = row.findViewById(R.id.contactname);
        assertEquals(title, name.getText().toString());
        assertEquals(bold, name.getTypeface() != null && name.getTypeface().getStyle() == Typeface.BOLD);
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    private static boolean shown(FeedList list, int id) {
        return list.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTheTenNewestWithTheirReadStateAndCanHideTheRead() {
        // Updated on a device whose locale writes other digits, the oldest post stays in date order.
        Locale.setDefault(new Locale("ar", "EG"));
        dh.addOrUpdatePost("Post 1", "About post 1", "http://blog/1", null, new Date(1299330420000L + 86400000L), "<p>All of post 1</p>");
        // The default locale goes back to US before the list is built, so only the update of Post
        // 1 runs under ar-EG.
        Locale.setDefault(Locale.US);
        ListView view = list().getListView();
        // Eleven posts are stored, but only the ten newest are listed, newest first.
        assertEquals(10, view.getAdapter().getCount());
        // The read post shows the read icon in a normal face; unread posts are bold with the item
        // icon.
        assertRow(view, 0, "Post 11", false, R.drawable.is_read_icon);
        assertRow(view, 1, "Post 10", true, R.drawable.item_icon);

        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(c.getString(R.string.prefkey_hideread), true).commit();
        view = list().getListView();
        // With read posts hidden, Post 11 drops out and Post 1 moves into the tenth row, so the
        // count stays at ten.
        assertEquals(10, view.getAdapter().getCount());
        assertRow(view, 0, "Post 10", true, R.drawable.item_icon);
        assertRow(view, 9, "Post 1", true, R.drawable.item_icon);
    }

    @Test
    public void markAllAsReadAndResetTellWhyTheListIsEmpty() {
        // With read posts hidden, marking all as read leaves an empty list and shows the no-unread
        // message. Reset then deletes every post, and the message switches to the one for no items
        // at all.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(c.getString(R.string.prefkey_hideread), true).commit();
        FeedList list = list();
        shadowOf(list).clickMenuItem(R.id.mark_all_as_read);
        assertEquals(0, list.getListView().getAdapter().getCount());
        assertTrue(shown(list, R.id.no_unread_items));
        assertFalse(shown(list, R.id.no_items_at_all));

        shadowOf(list).clickMenuItem(R.id.reset);
        assertEquals(0, dh.countAllItems());
        assertTrue(shown(list, R.id.no_items_at_all));
        assertFalse(shown(list, R.id.no_unread_items));
    }

    @Test
    public void aTappedPostOpensWithItsContentIsMarkedReadAndCanBeShared() {
        FeedList list = list();
        // Position 1 is Post 10, the second newest, because Post 11 sits at position 0.
        shadowOf(list.getListView()).performItemClick(1);
        // The intent FeedList started is handed to a new ShowDescription, as the system would do
        // on a device.
        ShowDescription article = Robolectric.buildActivity(ShowDescription.class, shadowOf(list).getNextStartedActivity()).setup().get();

        // This is the HTML the article loaded into its WebView: the title in strong, the date
        // formatted with the default_date_format resource, the content, and a read-more link to
        // the post.
        String page = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<strong>Post 10</strong><span id=\"date\">"
                + DateFormat.format(c.getString(R.string.default_date_format), new Date(1299330420000L + 10 * 86400000L)) + "</span>"));
        assertTrue(page.contains("<p>All of post 10</p>"));
        assertTrue(page.contains("<a href=\"http://blog/10\">" + c.getString(R.string.read_more) + "</a>"));
        // Opening a post marks it as read in the database.
        assertTrue(dh.getPostById(10).isRead());

        shadowOf(article).clickMenuItem(R.id.share);
        // The share item starts a wrapping intent, such as a chooser, whose EXTRA_INTENT carries
        // the ACTION_SEND with the title and the link.
        Intent send = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Post 10", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(String.format(c.getString(R.string.share_message), "http://blog/10"), send.getStringExtra(Intent.EXTRA_TEXT));

        article.findViewById(R.id.HeaderButton).performClick();
        // The header button leads back to FeedList.
        assertEquals(FeedList.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

        // A title and link are text: their markup shows as written and is not run.
        dh.addOrUpdatePost("<i>Post 12</i>", "", "http://blog/12?a=1&b=2", null, new Date(), "");
        list = list();
        shadowOf(list.getListView()).performItemClick(0);
        article = Robolectric.buildActivity(ShowDescription.class, shadowOf(list).getNextStartedActivity()).setup().get();
        page = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // The title's tags come out escaped, and the & in the link becomes &amp; inside the href.
        assertTrue(page.contains("<strong>&lt;i&gt;Post 12&lt;/i&gt;</strong>"));
        assertTrue(page.contains("<a href=\"http://blog/12?a=1&amp;b=2\">"));
    }

    @Test
    public void anArticleWithoutItsBundleSaysSo() {
        // An intent with no extras gets an error page containing "bad bundle?" instead of an
        // article.
        ShowDescription article = Robolectric.buildActivity(ShowDescription.class, new Intent()).setup().get();
        assertTrue(shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("bad bundle?"));
    }
}
