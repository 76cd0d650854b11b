/*
 * Turns each RSSItem into a list row: a row is inflated from premble_entry or reused, then filled
 * with the title, the publication date formatted by a pattern from resources, and an icon. Unread
 * items get a bold title and item_icon, while read ones get normal weight and is_read_icon.
 */
package com.pelmevan.blogg.wis_dareal_feed_nu;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevan.blogg.RSS.RSSItem;

import java.util.ArrayList;

/**
 * @class FeedAdapter
 * @discussion Adapter to visualize RSS Items
 *
 */
public class FeedAdapter extends ArrayAdapter<RSSItem> {

	private ArrayList<RSSItem> items;
	private String dtf = null;

	public FeedAdapter(Context context, int textViewResourceId, ArrayList<RSSItem> items) {
		super(context, textViewResourceId, items);
		//Get date format from string resources
		dtf = context.getString(R.string.default_date_format);

		this.items = items;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.premble_entry, null);
		}
		// A null item leaves the row as inflated or reused, with no new content written into it.
		RSSItem item = items.get(position);
		if (item != null) {
			TextView name = (TextView) v.findViewById(R.id.contactname);
			TextView tt = (TextView) v.findViewById(R.id.date);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			if (name != null) {
				name.setText(item.getTitle());
				// Both branches set the typeface, and the icon is set both ways below, because a
				// reused convertView keeps what the previous item left, so a read row could
				// otherwise stay bold.
				if (!item.isRead()) {
					//Make title bold
					name.setTypeface(null, android.graphics.Typeface.BOLD);
				}
				else {
					name.setTypeface(null, android.graphics.Typeface.NORMAL);
				}
			}
			if (tt != null) {
				tt.setText(DateFormat.format(dtf, item.getPubDate()));
			}
			if (icon != null) {
				if (item.isRead()) {
					icon.setImageResource(R.drawable.is_read_icon);
				}
				else {
					icon.setImageResource(R.drawable.item_icon);
				}
			}
		}
		return v;
	}
}
