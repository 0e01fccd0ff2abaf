/*
 * ContentProvider over the news table of the shared database, with a collection URI news and
 * single-row URIs made of news followed by a numeric id. Every call routes through the URI
 * matcher. The single-row form becomes an _id condition, any caller condition is ANDed on, the SQL
 * runs on a DatabaseHelper database, and the resolver is notified so observers of that URI
 * refresh. It follows the same structure as the event provider but also exposes the read and ttl
 * columns.
 */
package com.siemens.industry.comos.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.siemens.industry.comos.util.Comos;

import java.util.HashMap;
import java.util.Map;

public class NewsContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI_NEWS = Comos.News.CONTENT_URI_NEWS;

	private DatabaseHelper mDbHelper;

	private static final int ALL_NEWS = 1;
	private static final int SPECIFIC_NEWS = 2;

	/**
	 * The path news maps to ALL_NEWS and news with a digit-only trailing segment to SPECIFIC_NEWS.
	 * Other URIs give NO_MATCH and make delete, query and update throw IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER;

	/**
	 * Column names a query projection may use, each mapped to itself. Unlisted names make the
	 * query builder throw.
	 */
	private static Map<String, String> sProjectionMap;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.siemens.industry.comos.news", "news", ALL_NEWS);
		URI_MATCHER.addURI("com.siemens.industry.comos.news", "news/#", SPECIFIC_NEWS);

		sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("itemid", "itemid");
		sProjectionMap.put("title", "title");
		sProjectionMap.put("link", "link");
		sProjectionMap.put("read", "read");
		sProjectionMap.put("language", "language");
		sProjectionMap.put("description", "description");
		sProjectionMap.put("pubdate", "pubdate");
		sProjectionMap.put("imageurl", "imageurl");
		sProjectionMap.put("language", "language");
		sProjectionMap.put("ttl", "ttl");
		sProjectionMap.put("data", "data");
	}

	@Override
	public boolean onCreate() {
		mDbHelper = new DatabaseHelper(getContext(), DatabaseHelper.DATABASE_NAME, null,
									   DatabaseHelper.DB_VERSION);
		// The helper defers opening the database until the first call that needs it.
		return false;
	}

	public SQLiteDatabase getDbHandle() {
		// Null if the provider has not been created yet.
		return (mDbHelper != null) ? mDbHelper.getReadableDatabase() : null;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		if (Comos.DEBUG)
			Log.d("Comos", "NewsContentProvider.delete()");

		int count;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case ALL_NEWS:
			count = db.delete("news", where, whereArgs);
			break;

		case SPECIFIC_NEWS:
			// get Id from uriString and add it to where clause
			String id = uri.getPathSegments().get(Comos.News.ID_PATH_POSITION);
			// The numeric id goes straight into the SQL, and whereArgs bind only the caller's
			// placeholders. For example, id 12 with where "read = ?" becomes "_id = 12 AND (read =
			// ?)".
			String finalWhere = "_id = " + id;
			if (where != null)
				finalWhere = finalWhere + " AND (" + where + ")";
			count = db.delete("news", finalWhere, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		if (Comos.DEBUG)
			Log.d("Comos", "NewsContentProvider.delete() end");

		return count;
	}

	@Override
	public String getType(Uri uri) {
		String s = null;

		switch (URI_MATCHER.match(uri)) {
		case ALL_NEWS:
			s = "vnd.android.cursor.dir/com.siemens.comos.news";
			break;

		case SPECIFIC_NEWS:
			s = "vnd.android.cursor.item/com.siemens.comos.news";
			break;
		}

		// Null for an unmatched URI.
		return s;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (Comos.DEBUG)
			Log.d("Comos", "NewsContentProvider.insert()");

		long rowId;

		// Insert the new row, will return the row number if
		// successful.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// No URI matching happens here, so any URI writes to news. "title" lets an empty
		// ContentValues insert a row whose title is NULL, and omitted read and ttl take the table
		// defaults 1 and 0.
		rowId = db.insert("news", "title",
				values);

		// Return a URI to the newly inserted row on success.
		if (rowId > 0) {
			// A return of -1 signals failure. On success the row id is appended to the given URI,
			// such as "/12" for row 12, and that row URI is the one notified.
			Uri newsUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(newsUri, null);
			
			if (Comos.DEBUG)
				Log.d("Comos", "NewsContentProvider.insert() end");

			return newsUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (Comos.DEBUG)
			Log.d("Comos", "NewsContentProvider.query(" + uri + "," + selection + ")");

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("news");

		switch (URI_MATCHER.match(uri)) {
		case ALL_NEWS:
			qb.setProjectionMap(sProjectionMap);
			break;

		case SPECIFIC_NEWS:
			qb.setProjectionMap(sProjectionMap);
			String id = uri.getPathSegments().get(Comos.News.ID_PATH_POSITION);
			qb.appendWhere("_id=" + id);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// An empty or null sort order falls back to newest pubdate first.
			orderBy = "pubdate DESC";
		} else {
			orderBy = sortOrder;
		}
		
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		// Registers the cursor for change notifications on this URI, which delete, insert and
		// update send.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		if (Comos.DEBUG)
			Log.d("Comos", "NewsContentProvider.query() end");

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		if (Comos.DEBUG)
			Log.d("Comos", "NewsContentProvider.update()");

		int count;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case ALL_NEWS:
			count = db.update("news", values, where, whereArgs);
			break;

		case SPECIFIC_NEWS:
			String id = uri.getPathSegments().get(Comos.News.ID_PATH_POSITION);
			// Composed the same way as in delete, so the caller's condition can only narrow the
			// single row.
			String finalWhere = "_id = " + id;
			if (where != null) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update("news", values, finalWhere,
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified whether or not any row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		
		if (Comos.DEBUG)
			Log.d("Comos", "NewsContentProvider.update() end");
		
		return count;
	}

}
