/*
 * Collects items in the order addItem receives them; getAllItems returns the live list itself, not
 * a copy.
 */
package com.pelmevan.blogg.RSS;

import java.util.ArrayList;

/**
 * The posts of one parsed feed, in feed order.
 */
public class RSSFeed
{
	private ArrayList<RSSItem> _items = new ArrayList<RSSItem>();

	public void addItem(RSSItem item) {
		_items.add(item);
	}

	public ArrayList<RSSItem> getAllItems() {
		return _items;
	}
}
