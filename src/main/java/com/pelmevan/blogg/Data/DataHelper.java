/*
 * Stores feed posts in one SQLite table and reads them back as RSSItem objects. The shared
 * instance from getDataHelper opens the writable database once and compiles the insert and update
 * statements a single time; each insertNewBlog and updateBlog call then rebinds those statements.
 * addOrUpdatePost asks isPostInDB whether a post's link is stored and chooses between the two, so
 * link works as the sync key even though the table does not enforce it as unique. Read state sits
 * in a 0/1 read column that the list, single-post and count queries filter on or return, and
 * OpenHelper creates the table or rebuilds it when the version changes.
 */
package com.pelmevan.blogg.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.pelmevan.blogg.RSS.RSSItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DataHelper
{
	private static final String TAG = "DataHelper";
	private static final String TABLE_NAME = "posts";
	
	private static final String DATABASE_NAME = "blogdb.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Placeholders are bound by position, so this column order must match the bindString indexes
	 * in insertNewBlog, where link is third.
	 */
	private static final String InsertNewBlog = "insert into " + TABLE_NAME
			+ "(title,description,link,category,pubdate,fullContent) values (?,?,?,?,?,?)";
	/**
	 * The link placeholder comes last, which is why updateBlog binds link at index 6; every row
	 * with that link gets the new values.
	 */
	private static final String updateBlog = "update "  + TABLE_NAME + " set title = ?, description = ?, category = ?, pubdate = ?, fullContent = ? where link=?";

	/**
	 * Created on the first getDataHelper call and returned to every later caller, whatever Context
	 * they pass.
	 */
	private static DataHelper dataHelper = null;

	private SQLiteStatement insertNewBlogStmt;
	private SQLiteStatement updateBlogStmt;
	private SQLiteDatabase db;

	public static DataHelper getDataHelper(Context ctx) {
		if(dataHelper== null)
		{
			dataHelper = new DataHelper(ctx);
		}
		return dataHelper;
	}
	
	public DataHelper(Context context)
	{
		// Opening the writable database runs OpenHelper.onCreate on first use, so the posts table
		// exists before the statements below are compiled against it.
		OpenHelper openHelper = new OpenHelper(context);
		this.db = openHelper.getWritableDatabase();
		this.insertNewBlogStmt = this.db.compileStatement(InsertNewBlog);
		this.updateBlogStmt = this.db.compileStatement(updateBlog);
	}
	
	public void updateBlog(String title, String description, String category, Date pubdate, String fullContent, String link)
	{
		// Dates are stored as text in this pattern, so sorting by pubdate as a string also sorts
		// by time; RSSItem parses it back with its second format.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		this.updateBlogStmt.bindString(1, title);
		this.updateBlogStmt.bindString(2, description);
		// A missing category is stored as the literal Uncategorized instead of being left empty.
		category = (category != null) ? category : "Uncategorized";
		this.updateBlogStmt.bindString(3, category);
		this.updateBlogStmt.bindString(4, simpleDateFormat.format(pubdate));
		this.updateBlogStmt.bindString(5, fullContent);
		this.updateBlogStmt.bindString(6, link);
		// Rows are matched by link only; if no row has that link, nothing changes and no error is
		// raised.
		this.updateBlogStmt.execute();
	}
	
	public long insertNewBlog(String title, String description, String link,
			String category, Date pubdate, String fullContent) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		this.insertNewBlogStmt.bindString(1, title);
		this.insertNewBlogStmt.bindString(2, description);
		this.insertNewBlogStmt.bindString(3, link);
		category = (category != null) ? category : "Uncategorized";
		this.insertNewBlogStmt.bindString(4, category);
		this.insertNewBlogStmt.bindString(5, simpleDateFormat.format(pubdate));
		this.insertNewBlogStmt.bindString(6, fullContent);
		// Returns the row id that the autoincrementing _id column gave the new row.
		return this.insertNewBlogStmt.executeInsert();
	}
	
	public void deleteAllBlogs()
	{
		// A null where clause removes every row; AUTOINCREMENT does not reuse ids, so later
		// inserts keep counting up.
		db.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Updates the post when the link is already stored and inserts it otherwise. The result is
	 * true only when the insert stores the post; an update never counts as new, and update errors
	 * are dropped.
	 */
	public Boolean addOrUpdatePost(String title, String description, String link,
			String category, Date pubDate, String fullContent) {
		Boolean isNew = false;
		Boolean isFound = isPostInDB(link);
		if(isFound)
		{
			try
			{
				this.updateBlog(title, description, category, pubDate, fullContent, link);
			}catch(Exception ex){}
		} else {
			try
			{
				this.insertNewBlog(title, description, link, category, pubDate, fullContent);
				isNew = true;
			}
			catch(Exception ex)
			{
				Log.e("MobilizeBlogReader", String.valueOf(ex.getMessage()));
			}
		}
		return isNew;
	}
	
	public void markAllAsRead()
	{
		ContentValues cv = new ContentValues();
		// No where clause, so every stored post is flagged, including posts already read.
		cv.put("read", true);
		db.update(TABLE_NAME, cv, null, null);
	}
	
	public void updateIsReadFromId(Integer id, Boolean read)
	{
		ContentValues cv = new ContentValues();
		cv.put("read", read);
		// The id is quoted inside the where text, so id 5 gives the clause _id='5'.
		db.update(TABLE_NAME, cv, "_id='" + id + "'", null);
	}
	
	public boolean isPostInDB(String Link)
	{
		Boolean returnBoolean = true;
		String sql = "link=?";
		// String.valueOf turns a null link into the four-letter text null instead of passing a
		// null argument.
		Cursor cursor = db.query(TABLE_NAME, null, sql, new String[] {String.valueOf(Link)}, null, null, null);
		// True once a single matching row exists; rows after the first are not counted.
		returnBoolean = (cursor != null && cursor.moveToNext());
		if (cursor != null && !cursor.isClosed()) cursor.close();
		return returnBoolean;
	}
	
	public RSSItem getPostById(Integer id)
	{
		RSSItem foundPost = new RSSItem();
		String[] cols = {"_id","title","description","link","category","pubdate","fullContent", "read"};
		// The limit of 1 means the loop below runs at most once; when no row has this id, the
		// caller gets a blank RSSItem with id 0 and read false, not null.
		Cursor cursor = db.query(TABLE_NAME, cols, "_id=" + id , null, null, null, "pubdate DESC", "1");  
		
		int _id;
		String _title;
		String _description;
		String _link;
		String _category;
		String _pubdateString;
		String _fullContent;
		Boolean _isRead;
		
		if (cursor.moveToFirst())
		{
			do {
				int id_Index = cursor.getColumnIndex("_id");
				int title_Index = cursor.getColumnIndex("title");
				int description_Index = cursor.getColumnIndex("description");
				int link_Index = cursor.getColumnIndex("link");
				int category_Index = cursor.getColumnIndex("category");
				int pubdate_Index = cursor.getColumnIndex("pubdate");
				int fullcontent_Index = cursor.getColumnIndex("fullContent");
				int isread_Index = cursor.getColumnIndex("read");

				
				_id = cursor.getInt(id_Index);
				_title = cursor.getString(title_Index);
				_description = cursor.getString(description_Index);
				_link = cursor.getString(link_Index);
				_category = cursor.getString(category_Index);
				_pubdateString = cursor.getString(pubdate_Index);
				_fullContent = cursor.getString(fullcontent_Index);
				// Any read value above 0 counts as read.
				_isRead = cursor.getInt(isread_Index) > 0;
				
				foundPost.setId(_id);
				foundPost.setTitle(_title);
				foundPost.setDescription(_description);
				foundPost.setLink(_link);
				foundPost.setCategory(_category);
				// The stored text is parsed back into a Date through RSSItem's list of formats.
				foundPost.setPubDate(_pubdateString);
				// addFullContent appends, so on this fresh item it just sets the content.
				foundPost.addFullContent(_fullContent);
				foundPost.setIsRead(_isRead);
			}while(cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) cursor.close();
		return foundPost;
	}
	
	public ArrayList<RSSItem> selectBlogs(Boolean unread, Integer present)
	{
		// Only these columns are loaded, so the listed items keep a null description, category and
		// full content; getPostById loads a post with all of them.
		String[] cols = {"_id","title","read","pubdate","link"};
		ArrayList<RSSItem> bloglist = new ArrayList<RSSItem>();
		// When unread is true, only posts still marked 0 are listed; when it is false, no filter
		// applies and read and unread posts are mixed.
		String sql = (unread) ? "read='0'" : null;
		
		// Newest first by the text date, with present used as the LIMIT, so 20 returns the 20
		// latest matching posts.
		Cursor cursor = db.query(TABLE_NAME, cols, sql, null, null, null, "pubdate DESC", present.toString());  
		
		int _id;
		String _title;
		String _link;
		String _pubdateString;
		Boolean _isRead;
		
		if (cursor.moveToFirst())
		{
			do {
				RSSItem postToAdd = new RSSItem();

				int id_Index = cursor.getColumnIndex("_id");
				int title_Index = cursor.getColumnIndex("title");
				int link_Index = cursor.getColumnIndex("link");
				int isread_Index = cursor.getColumnIndex("read");
				int pubdate_Index = cursor.getColumnIndex("pubdate");

				_id = cursor.getInt(id_Index);
				_title = cursor.getString(title_Index);
				_link = cursor.getString(link_Index);
				
				_isRead = cursor.getInt(isread_Index) > 0;
				_pubdateString = cursor.getString(pubdate_Index);
				
				postToAdd.setId(_id);
				postToAdd.setTitle(_title);
				postToAdd.setLink(_link);
				postToAdd.setPubDate(_pubdateString);
				postToAdd.setIsRead(_isRead);
				
				bloglist.add(postToAdd);
			}while(cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) cursor.close();
		return bloglist;
	}
	
	public int countUnreadItems()
	{
		int returnval = 0;
		// count(title) skips rows whose title is null; the aggregate returns a single row, which
		// is read at index 0.
		String[] cols = {"count(title) as title"};
		Cursor cursor = db.query(TABLE_NAME, cols, "read='0'", null, null, null, null);  
		
		if (cursor.moveToFirst())
		{
			do {
				returnval = cursor.getInt(0);
			}while(cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) cursor.close();
		return returnval;
	}
	
	public int countAllItems()
	{
		int returnval = 0;
		String[] cols = {"count(title) as title"};
		// The same count without a where clause, so read and unread posts are both included.
		Cursor cursor = db.query(TABLE_NAME, cols, null, null, null, null, null);  
		
		if (cursor.moveToFirst())
		{
			do {
				returnval = cursor.getInt(0);
			}while(cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) cursor.close();
		return returnval;
	}
	
	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.w(TAG, "creating table " + TABLE_NAME);
			// read defaults to 0, so every inserted post starts unread; link has no uniqueness
			// constraint.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,title VARCHAR(255),description LONGTEXT,link VARCHAR(255),category VARCHAR(255),pubdate datetime,fullContent LONGTEXT,read BOOLEAN default 0);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			
			// Any version change drops every stored post and its read state, then recreates the
			// table empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
