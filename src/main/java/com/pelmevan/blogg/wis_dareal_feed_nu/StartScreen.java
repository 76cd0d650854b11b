/*
 * Entry screen that runs a one-time setup on first launch, then checks for an app upgrade before
 * showing its own layout. On first run it resets the sync alarms, shows a non-cancelable progress
 * dialog and starts RSSSync.InitialSync on a new thread. The Boolean result is posted through the
 * handler to onInitialSyncResult on the UI thread, which clears the first-run flag only on
 * success, hides the dialog and calls CheckUpgrades. CheckUpgrades either opens an upgrade dialog
 * or calls initView; from the dialog, initView runs only when a micro upgrade is skipped. The
 * options menu reaches settings, sync, about and a debug screenshot.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelmevan.blogg.Data.Logger;
import com.pelmevan.blogg.Data.MobilizeAPI;
import com.pelmevan.blogg.RSS.RSSSync;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class StartScreen extends Activity {
    /**
     * The handler is created while the activity is constructed on the main thread, so runnables
     * posted to it run on the UI thread, where dialogs and views may be touched.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true, so both a fresh install and any launch after a failed initial
        // sync take this branch.
        if (prefs.getBoolean(getString(R.string.prefkey_IsFirstRun), true)) {
            // Cancelling before scheduling keeps a single sync schedule when this branch runs
            // again on a later launch.
            Alarms.cancel(getApplicationContext());
            Alarms.scheduleRSSSync(getApplicationContext());
            // The dialog is shown before the thread starts, so hideProgress always finds dialog 0
            // to dismiss when the result comes back.
            showProgress();
            InitialSetup(handler, this);
        } else {
            // setContentView runs only in initView, so on later launches the screen stays empty
            // until the version check finishes or its dialog is skipped.
            CheckUpgrades();
        }
    }


    /**
     * Called on the UI thread when the initial sync has finished. Marks the
     * first run as done on success, then checks for upgrades.
     *
     * @param result the initial sync result.
     */
    private void onInitialSyncResult(Boolean result) {
        // On failure the first-run flag stays true, so the next launch repeats the whole setup;
        // either way the flow goes on to the version check.
        if (!result) {
            Logger.Log(getApplicationContext(), "initial sync failed");
        } else {

            // Set user as not new
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // commit() writes the preference to storage before returning.
            prefs.edit().putBoolean(getString(R.string.prefkey_IsFirstRun), false).commit();
        }
        hideProgress();
        CheckUpgrades();
        return;
    }

    protected void showProgress() {
        // Id 0 pairs this with hideProgress. Activity keeps managed dialogs per id, so
        // onCreateDialog builds the dialog once and later showDialog(0) calls reuse it.
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every id gets the same progress dialog, and 0 is the only id used.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.first_time_settings));
        pd.setIndeterminate(true);
        // Not cancelable, so the back button cannot close it while setup is still running.
        pd.setCancelable(false);
        return pd;
    }

    protected void hideProgress() {
        dismissDialog(0);
    }

    // Run initial sync once - then post the results back on the handler
    // specified
    private static void InitialSync(final Handler handler, final Context ctx) {
        // This runs on the background thread; the sync result is handed to sendResult, which moves
        // it to the UI thread.
        sendResult(RSSSync.InitialSync(ctx), handler, ctx);
    }

    /**
     * Run the initial setup on a background thread.
     *
     * @param handler The Handler that will receive the callback
     * @param ctx     The context of the application
     * @return the thread running the initial setup
     */
    public static Thread InitialSetup(final Handler handler, final Context ctx) {
        // The thread is returned so a caller can join it; onCreate ignores it.
        return performOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                InitialSync(handler, ctx);
            }
        });
    }

    /**
     * @param r a method to run on a background thread
     * @return the thread that runs the method that was issued for running
     */
    public static Thread performOnBackgroundThread(final Runnable r) {
        // The thread starts at once inside this method, so callers get a thread that is already
        // running.
        final Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                }
            }
        };
        t.start();
        return t;
    }

    /**
     * Posts the result back to the StartScreen on the given handler.
     */
    private static void sendResult(final Boolean result, final Handler handler, final Context context) {
        // With a null handler or context the result is dropped and onInitialSyncResult never runs.
        if (handler == null || context == null) {
            return;
        }
        // Posting moves the callback onto the handler's thread. context must be the StartScreen
        // that onCreate passed in, because it is cast to StartScreen there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((StartScreen) context).onInitialSyncResult(result);
            }
        });
    }

    private void CheckUpgrades() {
        Boolean upgradeFound = false;
        try {
            // Reads the installed version name by package name; if the lookup throws, the error is
            // printed and the code falls through to initView.
            String versionName = this.getPackageManager().getPackageInfo("com.pelmevan.blogg.wis_dareal_feed_nu", PackageManager.GET_META_DATA).versionName;
            //get latest version from page

            String[] NewerVersion = MobilizeAPI.Instans(this).GetVersion(versionName);
            // A null answer means no upgrade dialog. Otherwise element 0 names the kind of
            // upgrade, and elements 1 and 2 fill the two placeholders in the dialog text.
            if (NewerVersion != null) {
                //major update
                if (NewerVersion[0].equals("major")) {
                    upgradeFound = true;
                    // Major and minor upgrades pass cancelable false, so that dialog offers only
                    // the two download buttons and exit.
                    versionMessage(String.format(getString(R.string.majordialog), NewerVersion[1], NewerVersion[2]), false);
                } else if (NewerVersion[0].equals("minor")) {
                    //minor update
                    upgradeFound = true;
                    versionMessage(String.format(getString(R.string.minordialog), NewerVersion[1], NewerVersion[2]), false);
                } else if (NewerVersion[0].equals("micro")) {
                    //micro update
                    upgradeFound = true;
                    // Micro upgrades are cancelable and get a skip button that continues into the
                    // app.
                    versionMessage(String.format(getString(R.string.microdialog), NewerVersion[1], NewerVersion[2]), true);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A kind string other than major, minor or micro, or a null answer, leaves upgradeFound
        // false and shows the start screen directly.
        if (!upgradeFound) {
            initView();
        }
    }

    private void quit() {
        // Called from dialog listeners, where a bare this would refer to the listener.
        StartScreen.this.finish();
    }

    private void initView() {
        // The layout is set here rather than in onCreate, so the start screen appears only after
        // setup and the version check.
        setContentView(R.layout.start_screen);

        WebView ad = (WebView) findViewById(R.id.webviewad);

        WebSettings adWebSettings = ad.getSettings();
        adWebSettings.setSavePassword(false);
        adWebSettings.setSaveFormData(false);
        adWebSettings.setJavaScriptEnabled(true);
        adWebSettings.setSupportZoom(false);
        ad.setWebChromeClient(new Chrome());
        // The address is the maindomain resource followed by the adstart resource, shown with the
        // Chrome client.
        ad.loadUrl(getString(R.string.maindomain) + getString(R.string.adstart));

        final Button button = (Button) findViewById(R.id.btnStartReading);
        ImageButton HeaderButton = (ImageButton) findViewById(R.id.HeaderButton);
        HeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), FeedList.class);
                StartScreen.this.startActivity(intent);
            }
        });
        // The header button and the start button do the same thing: both open FeedList.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FeedList.class);
                StartScreen.this.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean debugmode = prefs.getBoolean(getString(R.string.prefkey_debugmode), false);
        if (!debugmode) {
            MenuItem item = menu.findItem(R.id.Screenshot);
            // onCreateOptionsMenu has already inflated start_menu, so the Screenshot item exists
            // here; it stays visible only when the debug preference is true.
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.start_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            case R.id.Screenshot:
                ScreenDumper.ScreenShot(this, this.getWindow(), this.getWindowManager().getDefaultDisplay());
                result = true;
                break;
            case R.id.settings:
                showSettings();
                result = true;
                break;
            case R.id.sync_now:
                syncnow();
                result = true;
                break;
            case R.id.about:
                try {
                    AboutDialogBuilder.create(this).show();
                } catch (PackageManager.NameNotFoundException e) {
                    // If the about dialog cannot be built, the error is logged and the item still
                    // counts as handled.
                    Logger.Log(this, "Could not create about menu " + e.getMessage());
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Posts entityPart to urlString with a fixed Content-Type header and returns the response body
     * stream, which the caller has to read and close; any failure is thrown to the caller.
     */
    public InputStream Upload(String urlString, HttpEntity entityPart) throws Exception {
        // post the entity to the given URL and return the response body
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(urlString);
        post.setHeader("Content-Type", "bitmap; charset=utf-8");
        post.setURI(new URI(urlString));
        post.setEntity(entityPart);
        // execute blocks until the server answers, and the returned stream reads that response's
        // body.
        return client.execute(post).getEntity().getContent();
    }

    private void showSettings() {
        startActivity(new Intent(getBaseContext(), Preferences.class));
    }

    private void syncnow() {
        Alarms.scheduleUpdateNowSync(this);
    }

    private void versionMessage(String message, Boolean cancelable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(cancelable)
                .setNeutralButton(getString(R.string.downloadmarket), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Both download buttons build the URL from maindomain and the upgrade
                        // format resource, filled with "market" or "web", open it with
                        // ACTION_VIEW, and then finish this activity.
                        String url = getString(R.string.maindomain) + String.format(getString(R.string.upgrade), "market");

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        StartScreen.this.startActivity(i);
                        StartScreen.this.quit();

                    }
                })
                .setPositiveButton(getString(R.string.downloadweb), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String url = getString(R.string.maindomain) + String.format(getString(R.string.upgrade), "web");

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        StartScreen.this.startActivity(i);
                        StartScreen.this.quit();
                    }

                });
        // In a cancelable dialog, both skip and back cancel it, and the cancel listener then shows
        // the start screen through initView.
        if (cancelable) {
            builder.setNegativeButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    StartScreen.this.initView();
                }
            });
        } else {
            // With no cancel listener on this path, exit cancels the dialog and finishes the
            // activity, and initView never runs.
            builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    StartScreen.this.quit();
                }
            });

        }
        AlertDialog alert = builder.create();
        alert.show();
    }
}
