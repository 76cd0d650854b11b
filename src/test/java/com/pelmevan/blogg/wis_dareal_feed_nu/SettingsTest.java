/*
 * Checks the Preferences screen and the debug-mode switch that other features read. The first-run
 * option appears only in debug mode. Toggling auto-update and changing the interval add, replace
 * or remove the single repeating sync alarm. Logger.Log stays silent outside debug mode while
 * Logger.e always writes. The Screenshot menu item is hidden until debug mode, and then saves a
 * PNG of the window's size.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelmevan.blogg.Data.Logger;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

    private void debugMode() {
        // commit writes synchronously, so the next activity, menu or log call already sees debug
        // mode.
        prefs.edit().putBoolean(c.getString(R.string.prefkey_debugmode), true).commit();
    }

    @Test
    public void theFirstRunOptionShowsOnlyInDebugMode() {
        String firstRun = c.getString(R.string.prefkey_IsFirstRun);
        // Outside debug mode the option is absent from the screen altogether: findPreference gives
        // null.
        assertNull(Robolectric.buildActivity(Preferences.class).setup().get().findPreference(firstRun));
        debugMode();
        assertNotNull(Robolectric.buildActivity(Preferences.class).setup().get().findPreference(firstRun));
    }

    @Test
    public void autoUpdateSchedulesTheRepeatingSyncAndTheIntervalReschedulesIt() {
        ShadowAlarmManager alarms = shadowOf(c.getSystemService(AlarmManager.class));
        // No scheduling call follows: with this activity set up, each commit below changes the
        // alarms by itself.
        Robolectric.buildActivity(Preferences.class).setup();

        prefs.edit().putBoolean(c.getString(R.string.prefkey_autoupdate), true).commit();
        // The default interval is one hour, 3600 * 1000 ms.
        assertEquals(3600 * 1000, alarms.peekNextScheduledAlarm().interval);
        // The interval is stored as a string of seconds: "60" gives 60 * 1000 ms. The old alarm is
        // replaced, not joined, so exactly one remains.
        prefs.edit().putString(c.getString(R.string.prefkey_updateinterval), "60").commit();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(60 * 1000, alarms.peekNextScheduledAlarm().interval);
        prefs.edit().putBoolean(c.getString(R.string.prefkey_autoupdate), false).commit();
        // Turning auto-update off cancels the alarm instead of leaving it to run.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theDebugLogIsSilentUnlessDebugModeButErrorsAlwaysShow() {
        Logger.Log(c, "quiet");
        Logger.e("failed");
        debugMode();
        Logger.Log(c, "loud");
        // Only "failed" and "loud" are logged under the tag, in that order, because "quiet" was
        // logged before debug mode was on.
        assertEquals("[failed, loud]", ShadowLog.getLogsForTag("MobilizeBlogReader").stream().map(log -> log.msg).toList().toString());
    }

    private static boolean screenshotShown(FeedList list) {
        // Builds a menu by hand and runs both the create and prepare callbacks, as the framework
        // does before showing a menu, so visibility set in either one is seen.
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.Screenshot).isVisible();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotIsHiddenUnlessDebugModeAndSavesTheWindowAsPng() throws Exception {
        FeedList list = Robolectric.buildActivity(FeedList.class).setup().get();
        assertFalse(screenshotShown(list));
        debugMode();
        assertTrue(screenshotShown(list));
        shadowOf(list).clickMenuItem(R.id.Screenshot);
        // Exactly one PNG must exist, which relies on external storage starting empty for this
        // test.
        File[] shots = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, shots.length);
        byte[] png = Files.readAllBytes(shots[0].toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        View window = list.getWindow().getDecorView();
        // The decoded size matches the decor view's size; ScreenDumper sizes the bitmap by the
        // display, so the two agree here.
        assertEquals(window.getWidth(), shot.getWidth());
        assertEquals(window.getHeight(), shot.getHeight());
    }
}
