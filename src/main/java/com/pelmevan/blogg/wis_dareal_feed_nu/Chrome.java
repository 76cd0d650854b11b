package com.pelmevan.blogg.wis_dareal_feed_nu;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the ad WebView only when the page title contains "mobilize-ad". Every other title hides
 * it.
 */
public class Chrome extends WebChromeClient {
	@Override
	public void onReceivedTitle(WebView view, String title) {
		// Hack:: to find out if ad was filled or not.
		// Only a title containing 'mobilize-ad' shows the view.
		
		if (title.contains("mobilize-ad"))
		{
			view.setVisibility(View.VISIBLE);
		}
		else if (title.contains("Page not found"))
		{
			view.setVisibility(View.GONE);
		}
		else if (title.contains("adfree"))
		{
			view.setVisibility(View.GONE);
		}
		else{
			view.setVisibility(View.GONE);
		}
		super.onReceivedTitle(view, title);
	}
}
