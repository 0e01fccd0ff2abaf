/*
 * ContentProvider that exposes the event table of the shared database through two URI shapes: the
 * collection path event, and a single row as event followed by a numeric id. Each operation
 * matches the URI first and turns the id form into an _id condition combined with any caller
 * condition. It then runs the SQL on a database from DatabaseHelper and notifies the content
 * resolver, so cursors registered on that URI can refresh. onCreate must have built the helper
 * before any other method runs.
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

public class EventContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI_EVENT = Comos.Event.CONTENT_URI_EVENT;

	private DatabaseHelper mDbHelper;

	private static final int ALL_EVENTS = 1;
	private static final int SPECIFIC_EVENT = 2;

	/**
	 * Maps the collection path to ALL_EVENTS and the path with a trailing number to
	 * SPECIFIC_EVENT. The # wildcard matches only digits, so the extracted id is numeric, and
	 * anything else gives NO_MATCH.
	 */
	private static final UriMatcher URI_MATCHER;

	/**
	 * Identity column map used by the query builder. With a map set, only these names can appear
	 * in a query projection, and other names make the query throw.
	 */
	private static Map<String, String> sProjectionMap;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.siemens.industry.comos.event", "event", ALL_EVENTS);
		URI_MATCHER.addURI("com.siemens.industry.comos.event", "event/#",	SPECIFIC_EVENT);

		sProjectionMap = new HashMap<String, String>();
		sProjectionMap.put("_id", "_id");
		sProjectionMap.put("itemid", "itemid");
		sProjectionMap.put("title", "title");
		sProjectionMap.put("link", "link");
		sProjectionMap.put("language", "language");
		sProjectionMap.put("description", "description");
		sProjectionMap.put("pubdate", "pubdate");
		sProjectionMap.put("imageurl", "imageurl");
		sProjectionMap.put("language", "language");
		sProjectionMap.put("location", "location");
		sProjectionMap.put("startdate", "startdate");
		sProjectionMap.put("enddate", "enddate");
		sProjectionMap.put("data", "data");
	}

	@Override
	public boolean onCreate() {
		mDbHelper = new DatabaseHelper(getContext(), DatabaseHelper.DATABASE_NAME, null,
									   DatabaseHelper.DB_VERSION);
		// SQLiteOpenHelper opens or creates the file only on the first getReadableDatabase or
		// getWritableDatabase call, so constructing it here does no disk work.
		return false;
	}

	public SQLiteDatabase getDbHandle() {
		// Returns null if onCreate has not run yet.
		return (mDbHelper != null) ? mDbHelper.getReadableDatabase() : null;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {		
		if (Comos.DEBUG)
			Log.d("Comos", "EventContentProvider.delete()");

		int count;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case ALL_EVENTS:
			count = db.delete("event", where, whereArgs);
			break;

		case SPECIFIC_EVENT:
			// get Id from uriString and add it to where clause
			String id = uri.getPathSegments().get(Comos.Event.ID_PATH_POSITION);
			// The id is written into the SQL directly, while whereArgs only fill placeholders in
			// the caller's clause. For example, id 5 with where "language = ?" gives "_id = 5 AND
			// (language = ?)".
			String finalWhere = "_id = " + id;
			if (where != null)
				finalWhere = finalWhere + " AND (" + where + ")";
			count = db.delete("event", finalWhere, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The notification is sent even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);

		if (Comos.DEBUG)
			Log.d("Comos", "EventContentProvider.delete() end");

		return count;
	}

	@Override
	public String getType(Uri uri) {
		String s = null;

		switch (URI_MATCHER.match(uri)) {
		case ALL_EVENTS:
			s = "vnd.android.cursor.dir/com.siemens.comos.event";
			break;

		case SPECIFIC_EVENT:
			s = "vnd.android.cursor.item/com.siemens.comos.event";
			break;
		}

		// Returns null for an unmatched URI instead of throwing.
		return s;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (Comos.DEBUG)
			Log.d("Comos", "EventContentProvider.insert()");

		long rowId;

		// Insert the new row, will return the row number if
		// successful.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// The URI is not matched here, so any URI inserts into event. "title" is the null-column
		// hack that lets an empty ContentValues still insert a row with a NULL title.
		rowId = db.insert("event", "title",
				values);

		// Return a URI to the newly inserted row on success.
		if (rowId > 0) {
			// insert returns -1 on failure, so any positive id means a row was written. The new
			// URI is the given one plus the row id, so row 7 appends "/7", and observers of that
			// row URI are notified.
			Uri eventUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(eventUri, null);
			
			if (Comos.DEBUG)
				Log.d("Comos", "EventContentProvider.insert() end");

			return eventUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		if (Comos.DEBUG)
			Log.d("Comos", "EventContentProvider.query(" + uri + "," + selection + ")");

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("event");

		switch (URI_MATCHER.match(uri)) {
		case ALL_EVENTS:
			qb.setProjectionMap(sProjectionMap);
			break;

		case SPECIFIC_EVENT:
			qb.setProjectionMap(sProjectionMap);
			String id = uri.getPathSegments().get(Comos.Event.ID_PATH_POSITION);
			// Restricts the builder to one row; the caller's selection is then ANDed onto this
			// condition.
			qb.appendWhere("_id=" + id);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// Without a sort order, the newest pubdate comes first.
			orderBy = "pubdate DESC";
		} else {
			orderBy = sortOrder;
		}
		
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		// Ties the cursor to this URI, so notifyChange from delete, insert or update can trigger a
		// reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		if (Comos.DEBUG)
			Log.d("Comos", "EventContentProvider.query() end");

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		if (Comos.DEBUG)
			Log.d("Comos", "EventContentProvider.update()");

		int count;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case ALL_EVENTS:
			count = db.update("event", values, where, whereArgs);
			break;

		case SPECIFIC_EVENT:
			String id = uri.getPathSegments().get(Comos.Event.ID_PATH_POSITION);
			// Built the same way as in delete, so the caller's condition can only narrow the
			// single row.
			String finalWhere = "_id = " + id;
			if (where != null) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update("event", values, finalWhere,
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// As in delete, observers are notified whether or not any row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		
		if (Comos.DEBUG)
			Log.d("Comos", "EventContentProvider.update() end");
		
		return count;
	}

}
