/*
 * Renders a window's view tree into an ARGB bitmap sized to the display, writes it as a PNG file
 * on external storage, and logs either the saved path or the failure.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.Display;
import android.view.Window;

import com.pelmevan.blogg.Data.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * @class ScreenDumper
 * @discussion Saves what a window shows as a PNG file on external storage
 *
 */
public class ScreenDumper {

	/**
	 * Draws the window's decor view at the display's size into a new file. Failures are only
	 * logged.
	 */
	public static void ScreenShot(Context ctx, Window window, Display display) {
		try {
			Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
			window.getDecorView().draw(new Canvas(bitmap));
			File file = new File(Environment.getExternalStorageDirectory(), "screenshot_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// As SettingsTest shows, Logger.Log writes only in debug mode, so outside it a
			// successful save leaves no trace; Logger.e on failure always writes.
			Logger.Log(ctx, "Screenshot saved to " + file.getAbsolutePath());
		} catch (Exception e) {
			Logger.e("Could not save screenshot: " + e.getMessage());
		}
	}
}
