/*
 * SAX callbacks that build an RSSFeed. startElement opens a new RSSItem at each item tag,
 * characters gathers text, and endElement hands the trimmed text to the matching setter and adds
 * the finished item to the feed. The text buffer is cleared at every start tag, so a setter only
 * ever receives the text that followed the most recent opening tag. Elements inside an item that
 * match no branch are ignored.
 */
package com.pelmevan.blogg.RSS;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns each item of an RSS 2.0 channel into an RSSItem. The parser is not namespace-aware, so
 * elements are matched by their qualified name, such as content:encoded.
 */
public class RSSHandler extends DefaultHandler
{
	private RSSFeed _feed = new RSSFeed();
	private RSSItem _item = null;
	private StringBuilder _text = new StringBuilder();
	/**
	 * True only between the start and end tags of a content:encoded inside an item; while it is
	 * true, text goes to the item and never into _text.
	 */
	private boolean _inFullContent = false;

	public RSSFeed getFeed() {
		return _feed;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		_text.setLength(0);
		if (qName.equals("item")) {
			_item = new RSSItem();
		} else if (_item != null && qName.equals("content:encoded")) {
			_inFullContent = true;
		}
	}

	/**
	 * Text comes in pieces: full content is handed on piece by piece, the rest is gathered until
	 * the element ends.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		if (_inFullContent) {
			_item.addFullContent(new String(ch, start, length));
		} else {
			_text.append(ch, start, length);
		}
	}

	/**
	 * Outside an item the channel's own title and description are skipped.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (_item == null) {
			return;
		}
		String text = _text.toString().trim();
		if (qName.equals("item")) {
			// An item reaches the feed only once its end tag is seen, and clearing _item makes
			// later channel-level elements skip the early return check above.
			_feed.addItem(_item);
			_item = null;
		} else if (qName.equals("content:encoded")) {
			_inFullContent = false;
		} else if (qName.equals("title")) {
			_item.setTitle(text);
		} else if (qName.equals("description")) {
			_item.setDescription(text);
		} else if (qName.equals("link")) {
			_item.setLink(text);
		} else if (qName.equals("category")) {
			_item.setCategory(text);
		} else if (qName.equals("pubDate")) {
			_item.setPubDate(text);
		}
	}
}
