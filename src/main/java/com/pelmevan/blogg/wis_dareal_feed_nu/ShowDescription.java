/*
 * Shows one stored feed post as a styled HTML page. onCreate reads a post id from a Bundle nested
 * in the launching intent, loads that post through DataHelper, marks it read, and wraps its title,
 * date, body and link in a full page built from string and color resources. The page goes to one
 * WebView, and a second WebView loads a URL built from string resources. The title and link kept
 * in fields are reused later by share() when the share menu item is picked. The header button
 * opens FeedList.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pelmevan.blogg.Data.DataHelper;
import com.pelmevan.blogg.RSS.RSSItem;

public class ShowDescription extends Activity {

    /**
     * theStory ends up holding the complete HTML page. title and readmore stay null when no bundle
     * arrived, and share() reads them as they are.
     */
    private String theStory, title, readmore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if a feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.showdescription);

        DataHelper db = DataHelper.getDataHelper(getApplicationContext());

        ImageButton HeaderButton = (ImageButton) findViewById(R.id.HeaderButton);
        HeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), FeedList.class);
                startActivity(intent);
            }
        });

        //Check if there is a bundle that we expect with key "id", if there is not show error message.
        Intent thisintent = getIntent();
        if (thisintent != null) {
            // The id does not travel as a plain extra but inside a Bundle stored under
            // Intent.EXTRA_INTENT, so senders must wrap it the same way.
            Bundle bundle = thisintent.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle == null) {
                theStory = "bad bundle?";
            } else {

                // Bundle.getInt returns 0 when "id" is absent, so a bundle without the key asks
                // the database for post 0.
                int id = bundle.getInt("id");

                RSSItem post = db.getPostById(id);
                title = post.getTitle();
                readmore = post.getLink();
                // The post is marked read as soon as it is opened, before the page has rendered.
                db.updateIsReadFromId(post.getId(), true);

                CharSequence sPubDate = DateFormat.format(getString(R.string.default_date_format), post.getPubDate());
                // The title and link are HTML-escaped, but getFullContent() goes in as raw markup
                // so the post body renders as HTML; the header, date, story and footer ids are
                // what the stylesheet rules target.
                theStory = "<div id=\"header\"><strong>" + TextUtils.htmlEncode(title) + "</strong><span id=\"date\">" + sPubDate + "</span></div><div id=\"story\">" + post.getFullContent() + "</div><div id=\"footer\"><a href=\"" + TextUtils.htmlEncode(readmore) + "\">" + getString(R.string.read_more) + "</a></div>";
            }
        } else {
            // Whichever of the three texts was set, the template below wraps it, so even this
            // message shows inside the styled page.
            theStory = "Information Not Found.";
        }

        //add template information around the description
        theStory = "<!DOCTYPE html>\n" +
                "<html dir=\"" + getString(R.string.text_direction) + "\" lang=\"en-US\">\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\" />\n" +
                "<title>Title</title>\n" +
                "<script type=\"text/JavaScript\" src=\"js/jquery.js\"></script>\n" +
                "<script type=\"text/JavaScript\" src=\"js/jquery.maxSize.js\"></script>\n" +
                "<script type=\"text/JavaScript\" src=\"js/jquery.maxSize.init.js\"></script>\n" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"css/content.css\" />" +
                "<style type=\"text/css\">" +
                "body {" +
                "color:#" + Integer.toHexString(getResources().getColor(R.color.text)).substring(2, 8) + ";" +
                "}" +
                "a {" +
                "color:#" + Integer.toHexString(getResources().getColor(R.color.text)).substring(2, 8) + ";" +
                "}" +
                getString(R.string.ArticleCSS) +
                "</style>" +
                getString(R.string.ArticleExtraHeader) +
                "</head>\n" +
                "<body>\n" +
                "<div id=\"container\">\n" +
                theStory +
                "</div></body></html>";

        // The template takes its body and link color from R.color.text: Integer.toHexString puts
        // alpha first, so 0xFF336699 becomes "ff336699" and substring(2, 8) keeps "336699" for the
        // CSS rule.
        WebView webview = (WebView) findViewById(R.id.webview);
        // A transparent background lets the activity layout show behind the page.
        webview.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webview.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setPluginsEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        // The base URL makes the relative js/ and css/ references in the template resolve inside
        // the assets html folder; about:blank is the history URL.
        webview.loadDataWithBaseURL("file:///android_asset/html/", theStory, "text/html", "utf-8", "about:blank");


        //show ad
        WebView ad = (WebView) findViewById(R.id.webviewad);

        WebSettings adWebSettings = ad.getSettings();
        adWebSettings.setSavePassword(false);
        adWebSettings.setSaveFormData(false);
        adWebSettings.setJavaScriptEnabled(true);
        adWebSettings.setSupportZoom(false);
        ad.setWebChromeClient(new Chrome());
        // The address is the maindomain resource followed by the addesc resource, shown with the
        // Chrome client.
        ad.loadUrl(getString(R.string.maindomain) + getString(R.string.addesc));

    }

    //Options menu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The Screenshot item stays visible only when the debug preference is true; its default of
        // false hides it.
        boolean debugmode = prefs.getBoolean(getString(R.string.prefkey_debugmode), false);
        if (!debugmode) {
            MenuItem item = menu.findItem(R.id.Screenshot);
            // onCreateOptionsMenu has already inflated article_menu, so findItem finds Screenshot
            // here.
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.article_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            case R.id.share:
                share();
                result = true;
                break;
            case R.id.Screenshot:
                ScreenDumper.ScreenShot(this, this.getWindow(), this.getWindowManager().getDefaultDisplay());
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void share() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The subject and text come from format resources filled with the post title and link;
        // createChooser shows the app picker every time instead of using a default app.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.share_title), title));
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_message), readmore));
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }
}
