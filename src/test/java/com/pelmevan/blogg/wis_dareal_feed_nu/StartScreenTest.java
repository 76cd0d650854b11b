/*
 * Exercises StartScreen's launch paths against a local Site: the first-run sync behind a progress
 * dialog, a start with nothing listening, micro and major upgrade prompts from the version path,
 * the Upload helper, and the About dialog. startAfterFirstRun marks the first run as done, so only
 * the version check and the start screen remain. version builds the JSON the app reads, with
 * client 1.0 and current 2.0.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.pelmevan.blogg.Data.DataHelper;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

    private StartScreen startAfterFirstRun() {
        prefs.edit().putBoolean(c.getString(R.string.prefkey_IsFirstRun), false).commit();
        return Robolectric.buildActivity(StartScreen.class).setup().get();
    }

    private static String version(String status) {
        return "{\"status\": \"" + status + "\", \"clientversion\": \"1.0\", \"currentversion\": \"2.0\"}";
    }

    @Test
    public void firstRunStoresTheFeedThenShowsTheStartScreen() throws Exception {
        // A fresh DataHelper makes the unread count reflect only this test's posts.
        DataHelper dh = Site.newDataHelper(c);
        try (Site site = new Site(c).serve("feed", String.format(Site.FEED,
                Site.item("One", "http://blog/1", "Sat, 5 Mar 2011 14:07:00 +0100") + Site.item("Two", "http://blog/2", "Sun, 6 Mar 2011 10:00:00 +0100")))) {
            StartScreen activity = Robolectric.buildActivity(StartScreen.class).setup().get();
            Dialog progress = ShadowDialog.getLatestDialog();
            // Right after setup, the first-run sync is under way behind a showing ProgressDialog.
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());

            Site.waitFor(() -> !progress.isShowing());
            assertFalse(progress.isShowing());
            // Once the dialog closes, both posts are stored unread.
            assertEquals(2, dh.countUnreadItems());
            // The default of true means only a stored false passes, so the flag was written.
            assertFalse(prefs.getBoolean(c.getString(R.string.prefkey_IsFirstRun), true));
            assertNotNull(activity.findViewById(R.id.btnStartReading));
        }
    }

    @Test
    public void withTheSiteDownTheStartScreenShowsAndBothButtonsOpenFeedList() {
        // No Site runs here, so the version check fails, yet the start screen still appears.
        StartScreen activity = startAfterFirstRun();
        for (int button : new int[] {R.id.btnStartReading, R.id.HeaderButton}) {
            activity.findViewById(button).performClick();
            // getNextStartedActivity takes the intent off the queue, so each button's check sees
            // only its own click.
            assertEquals(FeedList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void microUpdateAsksForTheManifestsVersionAndSkipOrBackLeadsToTheStartScreen() throws Exception {
        // The exact path /version/1.0 answers, so the app asked with client version 1.0. The
        // message must then name the current version, 2.0.
        try (Site site = new Site(c).serve("version/1.0", version("micro"))) {
            StartScreen activity = startAfterFirstRun();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
            // A micro update is optional: its negative button reads skip.
            assertEquals(c.getString(R.string.skip), dialog.getButton(Dialog.BUTTON_NEGATIVE).getText());

            dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
            // Idling lets the work posted by the dismissal run before the start screen is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(activity.findViewById(R.id.btnStartReading));

            // Back cancels the dialog, and leads to the start screen too.
            StartScreen again = startAfterFirstRun();
            ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(again.findViewById(R.id.btnStartReading));
        }
    }

    @Test
    public void majorUpdateCannotBeCancelledAndItsWebButtonOpensTheUpgradePage() throws Exception {
        // Served at the /version/ prefix, so any client version the app sends gets the major
        // answer.
        try (Site site = new Site(c).serve("version/", version("major"))) {
            StartScreen activity = startAfterFirstRun();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A major update is not cancelable, so Back cannot dismiss it.
            assertFalse(shadowOf(dialog).isCancelable());

            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The positive button opens maindomain followed by upgrade/web, and finishes the start
            // screen.
            assertEquals(c.getString(R.string.maindomain) + "upgrade/web", shadowOf(activity).getNextStartedActivity().getDataString());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void uploadReturnsWhatTheServerAnswersToThePostedBody() throws Exception {
        // An echo handler: whatever body is posted comes back as the response.
        try (Site site = new Site(c).serve("upload", x -> {
            byte[] body = x.getRequestBody().readAllBytes();
            x.sendResponseHeaders(200, body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        })) {
            // Upload posts the entity to the URL and returns the response stream; reading it fully
            // gives back "a picture".
            InputStream answer = startAfterFirstRun().Upload(c.getString(R.string.maindomain) + "upload", new StringEntity("a picture"));
            assertEquals("a picture", new String(answer.readAllBytes()));
        }
    }

    @Test
    public void aboutDialogNamesTheAppAndStartsWithTheVersion() {
        shadowOf(startAfterFirstRun()).clickMenuItem(R.id.about);
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The title is "About" plus the app name, and the message begins with "Version 1.0"
        // followed by a blank line.
        assertEquals("About " + c.getString(R.string.app_name), about.getTitle().toString());
        assertTrue(((TextView) about.getView()).getText().toString().startsWith("Version 1.0\n\n"));
    }
}
