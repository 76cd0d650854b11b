/*
 * Launches whatever activity the package's launcher intent names and waits until no progress
 * dialog is showing. It then prints either the showing alert dialog's message and button labels,
 * or every visible text in the activity's view tree. Finally it saves a screenshot of that
 * dialog's or activity's window through ScreenDumper, and copies the last file listed on external
 * storage to target/start.png.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a launcher would, against the blog site's stand-in, and prints what the
 * screen shows once the first-run sync and the upgrade check are done. Writes target/start.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        // The launcher component's class name is loaded and narrowed to Activity, so Robolectric
        // can build it with the launch intent.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Waits for up to ten seconds. If the latest dialog is not a progress dialog at all, the
        // wait ends at once.
        Site.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Window window = activity.getWindow();
        // The latest alert dialog can be null or already dismissed, so it is only reported while
        // it is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
            for (int which : new int[] {Dialog.BUTTON_NEUTRAL, Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE}) {
                System.out.println("  [" + dialog.getButton(which).getText() + "]");
            }
            // The screenshot then shows the dialog's own window, not the activity behind it.
            window = dialog.getWindow();
        } else {
            print(window.getDecorView());
        }
        // The activity supplies both the logging context and the display, whose size sets the
        // bitmap's size.
        ScreenDumper.ScreenShot(activity, window, activity.getWindowManager().getDefaultDisplay());
        File[] shots = Environment.getExternalStorageDirectory().listFiles();
        Path png = Path.of("target", "start.png");
        // REPLACE_EXISTING lets repeated runs overwrite the previous image. The target folder must
        // already exist, or the copy throws.
        Files.copy(shots[shots.length - 1].toPath(), png, StandardCopyOption.REPLACE_EXISTING);
        System.out.println("Window: " + png.toAbsolutePath());
    }

    /**
     * A depth-first walk that stops at any view that is not VISIBLE, so hidden subtrees print
     * nothing. A TextView, buttons included, prints its text and is not descended into.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
