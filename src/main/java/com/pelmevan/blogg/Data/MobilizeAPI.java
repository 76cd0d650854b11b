/*
 * Asks the server which app version is current by fetching a JSON document from a URL built from
 * string resources, on the caller's thread. Returns the status, clientversion and currentversion
 * fields as a three-element array, or null on any failure.
 */
package com.pelmevan.blogg.Data;

import android.content.Context;

import com.pelmevan.blogg.wis_dareal_feed_nu.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

public class MobilizeAPI {

	Context c;
	
	public MobilizeAPI(Context context)
	{
		c = context;
	}
	
	public static MobilizeAPI Instans(Context c) {
		return new MobilizeAPI(c);
	}
	
	public String[] GetVersion(String myversion) {
		String returnvalue[] = null;

		try {
			// The version resource is a format pattern that gets myversion and is then appended to
			// the main domain.
			String api_uri = c.getString(R.string.maindomain)
					+ String.format(c.getString(R.string.version), myversion);
	
			URL url = new URL(api_uri);
			BufferedReader br = new BufferedReader(new InputStreamReader(url
					.openStream()));
			StringBuffer sb = new StringBuffer();
			String line = null;
	
			try {
				while ((line = br.readLine()) != null) {
					// Each line is trimmed and the lines are joined with no separator before JSON
					// parsing.
					sb.append(line.trim());
				}
			} finally {
				br.close();
			}
			JSONObject returnval = new JSONObject(sb.toString());
			String status = returnval.getString("status");
			String clientversion = returnval.getString("clientversion");
			String currentversion = returnval.getString("currentversion");
			returnvalue = new String[] {status, clientversion, currentversion};
		} catch (Exception e) {
			// Logged only in debug mode, so outside it a failed check is silent and the caller
			// just gets null.
			Logger.Log(c, "could not check new versions: " + e.getMessage());
		}

		return returnvalue;
	}
}
