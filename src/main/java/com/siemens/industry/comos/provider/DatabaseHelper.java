/*
 * SQLiteOpenHelper that defines the schema used by the content providers: three tables, reference,
 * news and event, each keyed by an autoincrement _id. The platform calls onCreate when the file is
 * new and onUpgrade when the stored version is below the one passed in. Both providers construct
 * it with DATABASE_NAME and DB_VERSION.
 */
package com.siemens.industry.comos.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.siemens.industry.comos.util.Comos;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "comos.db";

	/**
	 * Raising this value makes onUpgrade run on existing databases, which drops and recreates
	 * every table.
	 */
	public static final int DB_VERSION = 1;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// In reference, rows inserted without a read value get 1.
			String sql = "" + "CREATE TABLE reference" + "("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "itemid TEXT, " 
					+ "title TEXT, " 
					+ "subtitle TEXT,"
					+ "abstract TEXT,"
					+ "introduction INTEGER, "
					+ "onlinedate INTEGER, " 
					+ "thumbnail TEXT, "
					+ "linkfilename TEXT, "
					+ "language TEXT, " 
					+ "type TEXT, " 
					+ "cache TEXT, " 
					+ "read INTEGER DEFAULT 1 " 
					+ ");";

			if (Comos.DEBUG)
				Log.d("Comos", "DatabaseHelper.onCreate(): SQL statement: " + sql);

			// The three statements run in order inside one try. A failure on an earlier table
			// therefore skips creating the later ones, and the exception is only logged when the
			// warning flag is on, never rethrown.
			db.execSQL(sql);

		// In news, ttl defaults to 0 and read to 1 when an insert omits them.
		sql = "" 
					+ "CREATE TABLE news" + "("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "itemid TEXT, " 
					+ "title TEXT, " 
					+ "description TEXT,"
					+ "imageurl TEXT,"
					+ "link INTEGER, " 
					+ "pubdate INTEGER, " 
					+ "ttl INTEGER DEFAULT 0, "
					+ "language TEXT, " 
					+ "data BLOB, "
					+ "read INTEGER DEFAULT 1 " 
					+ ");";

			if (Comos.DEBUG)
				Log.d("Comos", "DatabaseHelper.onCreate(): SQL statement: "	+ sql);

			db.execSQL(sql);

			sql = ""
					+ "CREATE TABLE event" + "("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "itemid TEXT, " 
					+ "guid TEXT, " 
					+ "title TEXT, " 
					+ "description TEXT,"
					+ "imageurl TEXT,"
					+ "link INTEGER, "
					+ "pubdate INTEGER, "
					+ "startdate INTEGER, "
					+ "enddate INTEGER, "
					+ "location TEXT, "
					+ "language TEXT, "
					+ "data BLOB " + ");";

			if (Comos.DEBUG)
				Log.d("Comos", "DatabaseHelper.onCreate(): SQL statement: "	+ sql);

			db.execSQL(sql);
			
			if (Comos.DEBUG)
				Log.d("Comos", "DatabaseHelper.onCreate(): Created a database");

		} catch (SQLException ex) {
			if (Comos.WARN)
				Log.w("Comos",
						"DatabaseHelper.onCreate(): Couldn't create a database!");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards all stored rows in the three tables; nothing is migrated.
		db.execSQL("DROP TABLE IF EXISTS reference;");
		db.execSQL("DROP TABLE IF EXISTS news;");
		db.execSQL("DROP TABLE IF EXISTS event;");
		onCreate(db);
	}

}
