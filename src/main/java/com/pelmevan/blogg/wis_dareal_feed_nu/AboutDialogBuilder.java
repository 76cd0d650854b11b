/*
 * Builds the about dialog from string resources and the installed package's version name, with
 * links in the text made clickable and one OK button that only dismisses it.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * @class AboutDialogBuilder
 * @discussion Produces the about box
 *
 */
public class AboutDialogBuilder {

	/**
	 * Throws NameNotFoundException from the package lookup, so callers must catch it; the dialog
	 * is returned unshown.
	 */
	public static AlertDialog create(Context ctx) throws PackageManager.NameNotFoundException {
		String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).versionName;
		String title = String.format(ctx.getString(R.string.about_app_title), ctx.getString(R.string.app_name));
		String versionNumber = String.format(ctx.getString(R.string.version_number), versionName);
		String about = ctx.getString(R.string.about_text);
		
		Boolean bShowCredits = Boolean.parseBoolean(ctx.getString(R.string.display_credits));
		// The blank-line separator is added only when about_text is non-empty, so with an empty
		// about text the feed credit directly follows the version line's two newlines.
		String feedText = bShowCredits ? ((about.length() > 0 ? "\n\n" : "") + ctx.getString(R.string.about_feed)) : "";

		
		TextView mView = new TextView(ctx);
		mView.setPadding(5, 5, 5, 5);
		mView.setText(versionNumber+"\n\n"+about+feedText);
		Linkify.addLinks(mView, Linkify.ALL);

		return new AlertDialog.Builder(ctx)
		.setTitle(title)
		.setCancelable(true)
		.setIcon(R.drawable.icon)
		.setPositiveButton(ctx.getString(android.R.string.ok), null)
		.setView(mView)
		.create();
	}
}
