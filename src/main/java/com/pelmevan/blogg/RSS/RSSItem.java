/*
 * Holds one feed post, filled either while a feed is parsed or from the database, and turns date
 * text into a Date by trying the feed's day-name pattern and then the database's pattern. A new
 * item starts with id 0, read false and every other field null.
 */
package com.pelmevan.blogg.RSS;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Innehåller en post
 * 
 */
public class RSSItem
{
	public static final SimpleDateFormat RSS_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy kk:mm:ss Z", Locale.ENGLISH);
	/**
	 * Matches the text DataHelper stores; kk is the 1-24 hour field.
	 */
	public static final SimpleDateFormat SQL_LITE_FORMAT = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH);
	/**
	 * Tried in this order, and a later successful parse replaces an earlier one.
	 */
	private static final SimpleDateFormat[] SUPPORTED_TIME_FORMATS = new SimpleDateFormat[] {RSS_FORMAT, SQL_LITE_FORMAT};
	
	private Integer _id;
	private String _title;
	private String _description;
	private String _link;
	private String _category;
	private Date _pubdate;
	private String _fullContent;
	private Boolean _isRead;
	
	public void setId(Integer id) {
		this._id = id;
	}
	
	public void setTitle(String title) {
		this._title = title;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	/**
	 * Appends instead of replacing, so content passed in several pieces builds up into one string.
	 */
	public void addFullContent(String fullContent) {
		this._fullContent = (this._fullContent == null) ? fullContent : this._fullContent + fullContent;
	}

	public void setLink(String link) {
		this._link = link;
	}

	public void setCategory(String category) {
		this._category = category;
	}

	public void setPubDate(String pubDate) {
		this._pubdate = parseMultiSimpleDateFormat(pubDate);
	}
	
	public Integer getId() {
		return _id;
	}
	
	public String getTitle() {
		return _title;
	}

	public String getDescription() {
		return _description;
	}
	
	public String getFullContent() {
		return _fullContent;
	}

	public String getLink() {
		return _link;
	}

	public String getCategory() {
		return _category;
	}

	public Date getPubDate() {
		return _pubdate;
	}

	public RSSItem()
	{
		this._id = 0;
		this._title = null;
		this._description = null;
		this._link = null;
		this._category = null;
		this._pubdate = null;
		this._fullContent = null;
		this._isRead = false;
	}

	@Override
	public String toString() {
		String returnTitle = _title;
		// Titles longer than 42 characters are cut to 42 and get three dots added, so a
		// 50-character title prints as 45 characters.
		if (_title.length() > 42)
			returnTitle = (returnTitle.substring(0, 42)) + "...";
		
		return returnTitle;
	}
	
	public void setIsRead(Boolean isRead) {
		_isRead = isRead;
	}
	
	public Boolean isRead() {
		return _isRead;
	}
	
	private static Date parseMultiSimpleDateFormat(String date) {
		Date returnDate = null;

		for (SimpleDateFormat format : SUPPORTED_TIME_FORMATS) {
			try {
				// Every format is tried even after one succeeds, and each failure is logged, so
				// dates read back from the database first log a failure from the feed pattern.
				returnDate = format.parse(date);
			} catch (Exception ex) {
				Log.e("MobilizeBlogReader", "Coult not format " + date + " into " + format.toString());
				
			}
		}
		
		// When no format matches, the post keeps a null date.
		if (returnDate == null) {
			Log.e("MobilizeBlogReader", "INGET DATUM!!");
		}
		
		return returnDate;
	}
}
