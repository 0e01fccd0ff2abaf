/*
 * Serves rows of one SQLite table, reference, through content URIs, splitting them into references
 * (type 'R') and news (type 'N'). URI_MATCHER turns each incoming URI into a match code. delete,
 * query and getType switch on that code, and delete and query add the type filter and, for item
 * URIs, an id condition taken from the path. The database comes from a DatabaseHelper built in
 * onCreate, which must run before any other call. delete, insert and update notify the
 * ContentResolver, so cursors that query registered on a URI can learn of changes to it.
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

public class ReferenceContentProvider extends ContentProvider {

    /**
     * Match codes returned by URI_MATCHER; the ALL codes stand for a whole collection and the
     * SPECIFIC codes for one row picked by numeric id.
     */
    private static final int ALL_REFERENCES = 1;
    private static final int SPECIFIC_REFERENCES = 2;
    private static final int ALL_NEWS = 3;
    private static final int SPECIFIC_NEWS = 4;

    /**
     * Public aliases of the Comos.Reference URIs, so callers can reach both collections through
     * this class.
     */
    public static final Uri CONTENT_URI_REFERENCE = Comos.Reference.CONTENT_URI_REFERENCE;
    public static final Uri CONTENT_URI_NEWS = Comos.Reference.CONTENT_URI_NEWS;

    /** Maps reference and news URIs to the match codes above */
    private static final UriMatcher URI_MATCHER;

    /**
     * Identity map from each allowed column name to itself, shared by every instance and filled
     * once in the static block; SQLiteQueryBuilder checks requested columns against it and, for a
     * null projection, returns the columns it lists.
     */
    private static Map<String, String> sProjectionMap;

    private DatabaseHelper mDbHelper;

    static {
        // NO_MATCH makes match() return -1 for any URI not added below, which sends delete, query
        // and update to their default branch and makes getType return null.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.siemens.industry.comos.references", "reference", ALL_REFERENCES);
        // The # wildcard only matches a segment of digits, so reference/12 matches while
        // reference/abc does not.
        URI_MATCHER.addURI("com.siemens.industry.comos.references", "reference/#",
                SPECIFIC_REFERENCES);
        URI_MATCHER.addURI("com.siemens.industry.comos.references", "news", ALL_NEWS);
        URI_MATCHER.addURI("com.siemens.industry.comos.references", "news/#", SPECIFIC_NEWS);

        /** Maps all database column names */
        sProjectionMap = new HashMap<String, String>();
        // Adding a column to the table also needs an entry here, or a query naming that column is
        // refused by the builder.
        sProjectionMap.put("_id", "_id");
        sProjectionMap.put("itemid", "itemid");
        sProjectionMap.put("title", "title");
        sProjectionMap.put("subtitle", "subtitle");
        sProjectionMap.put("abstract", "abstract");
        sProjectionMap.put("introduction", "introduction");
        sProjectionMap.put("onlinedate", "onlinedate");
        sProjectionMap.put("thumbnail", "thumbnail");
        sProjectionMap.put("linkfilename", "linkfilename");
        sProjectionMap.put("language", "language");
        sProjectionMap.put("type", "type");
        sProjectionMap.put("read", "read");
        sProjectionMap.put("cache", "cache");
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; each call later obtains its database through
        // getReadableDatabase or getWritableDatabase.
        mDbHelper = new DatabaseHelper(getContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DB_VERSION);
        return false;
    }

    /**
     * Gives code in the same process direct read access to the database, or null if onCreate has
     * not yet built the helper.
     */
    public SQLiteDatabase getDbHandle() {
        return (mDbHelper != null) ? mDbHelper.getReadableDatabase() : null;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        if (Comos.DEBUG) {
            Log.d("Comos", "ReferenceContentProvider.delete()");
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
        case ALL_REFERENCES:
            // Each branch forces a type condition and appends a caller's where in parentheses, so
            // OR terms inside it cannot widen the match beyond that type.
            String references_where = "type = 'R'";
            if (where != null) {
                references_where = references_where + " AND (" + where + ")";
            }
            count = db.delete("reference", references_where, whereArgs);
            break;
        case SPECIFIC_REFERENCES:
            // The id is the path segment at Comos.Reference.ID_PATH_POSITION; the # pattern
            // ensures a matched item URI carries a numeric segment.
            String segment = uri.getPathSegments().get(Comos.Reference.ID_PATH_POSITION);
            String references_id_where = "type = 'R' AND " + Comos.Reference._ID + " = " + segment;
            if (where != null) {
                references_id_where = references_id_where + " AND (" + where + ")";
            }
            count = db.delete("reference", references_id_where, whereArgs);
            break;
        case ALL_NEWS:
            String news_where = "type = 'N'";
            if (where != null) {
                news_where = news_where + " AND (" + where + ")";
            }
            count = db.delete("reference", news_where, whereArgs);
            break;
        case SPECIFIC_NEWS:
            segment = uri.getPathSegments().get(Comos.Reference.ID_PATH_POSITION);
            // For news/7 with where read = 1, the clause becomes type = 'N' AND
            // Comos.Reference._ID = 7 AND (read = 1).
            String news_id_where = "type = 'N' AND " + Comos.Reference._ID + " = " + segment;
            if (where != null) {
                news_id_where = news_id_where + " AND (" + where + ")";
            }
            count = db.delete("reference", news_id_where, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the given URI are notified even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);

        if (Comos.DEBUG) {
            Log.d("Comos", "ReferenceContentProvider.delete() end");
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (URI_MATCHER.match(uri)) {
        case ALL_REFERENCES:
        case ALL_NEWS:
            type = "vnd.android.cursor.dir/com.siemens.comos.reference";
            break;
        case SPECIFIC_REFERENCES:
        case SPECIFIC_NEWS:
            type = "vnd.android.cursor.item/com.siemens.comos.reference";
            break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (Comos.DEBUG) {
            Log.d("Comos", "ReferenceContentProvider.insert()");
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // No URI matching is done, so the row goes into the reference table whatever URI is
        // passed, and values must carry type 'R' or 'N' for query to find it. title is the
        // null-column hack, letting an empty ContentValues still insert a row with title set to
        // NULL.
        long rowId = db.insert("reference", "title", values);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
        // success; the new URI is the given one with the id appended, e.g. .../news plus 9 gives
        // .../news/9.
        if (rowId > 0) {
            Uri referenceUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(referenceUri, null);
            if (Comos.DEBUG) {
                Log.d("Comos", "ReferenceContentProvider.insert() end");
            }
            return referenceUri;
        }

        // Failure is reported by throwing rather than returning null, so callers of insert must
        // handle SQLException.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (Comos.DEBUG) {
            Log.d("Comos", "ReferenceContentProvider.query(" + uri + "," + selection + ")");
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("reference");

        switch (URI_MATCHER.match(uri)) {
        case ALL_REFERENCES:
            // appendWhere builds the fixed WHERE part, which the builder joins to the caller's
            // selection with AND, so a selection only narrows rows of this type.
            qb.setProjectionMap(sProjectionMap);
            qb.appendWhere("type = 'R'");
            break;
        case SPECIFIC_REFERENCES:
            qb.setProjectionMap(sProjectionMap);
            String id = uri.getPathSegments().get(Comos.Reference.ID_PATH_POSITION);
            qb.appendWhere("type = 'R'");
            // The second appendWhere continues the same clause, so reference/5 yields type = 'R'
            // AND Comos.Reference._ID=5 before the caller's selection is added.
            qb.appendWhere(" AND " + Comos.Reference._ID + "=" + id);
            break;
        case ALL_NEWS:
            qb.setProjectionMap(sProjectionMap);
            qb.appendWhere("type = 'N'");
            break;
        case SPECIFIC_NEWS:
            qb.setProjectionMap(sProjectionMap);
            id = uri.getPathSegments().get(Comos.Reference.ID_PATH_POSITION);
            qb.appendWhere("type = 'N'");
            qb.appendWhere(" AND " + Comos.Reference._ID + "=" + id);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // With no sort order given, newest rows come first by onlinedate.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "onlinedate DESC";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Registering the cursor on the request URI lets notifyChange calls for that URI reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        if (Comos.DEBUG) {
            Log.d("Comos", "ReferenceContentProvider.query() end");
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        if (Comos.DEBUG) {
            Log.d("Comos", "ReferenceContentProvider.update()");
        }
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
        // Collection updates add no type condition, so the caller's where alone picks rows, and a
        // null where updates every row of both references and news.
        case ALL_REFERENCES:
        case ALL_NEWS:
            count = db.update("reference", values, where, whereArgs);
            break;
        case SPECIFIC_REFERENCES:
        case SPECIFIC_NEWS:
            String id = uri.getPathSegments().get(Comos.Reference.ID_PATH_POSITION);
            // Item updates check only the id, so news/5 and reference/5 both update the row whose
            // Comos.Reference._ID is 5.
            String finalWhere = Comos.Reference._ID + " = " + id;
            if (where != null) {
                finalWhere = finalWhere + " AND (" + where + ")";
            }
            count = db.update("reference", values, finalWhere, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        if (Comos.DEBUG) {
            Log.d("Comos", "ReferenceContentProvider.update() end");
        }
        return count;
    }
}
