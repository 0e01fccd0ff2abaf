/*
 * Upgrades the local SQLite schema in place when the stored version is older than the current one.
 * It creates four tables and adds nullable text columns instead of rebuilding the database.
 */
package com.siemens.industry.comos.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * SQLiteOpenHelper for comos connect.
 */

public class ComosOpenHelper extends DaoMaster.OpenHelper {

    public ComosOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Create the tables added in version 7 and add the new columns to the existing ones
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // Databases already at version 7 or newer skip every step, so later schema changes need
        // their own version branch here.
        if (oldVersion < 7) {
            ServiceDao.createTable(db, true);
            VideoDao.createTable(db, true);
            BrochureDao.createTable(db, true);
            PartnerDao.createTable(db, true);
            // Each added column is NULL for existing rows, and SQLite rejects adding a column that
            // already exists.
            db.execSQL("ALTER TABLE 'CONTACT' ADD COLUMN 'TEXT' TEXT");
            db.execSQL("ALTER TABLE 'CONTACT' ADD COLUMN 'WEBSITE' TEXT");
            db.execSQL("ALTER TABLE 'CONTACT' ADD COLUMN 'VCARD_TEXT' TEXT");
            db.execSQL("ALTER TABLE 'CONTACT' ADD COLUMN 'VCARD_IMAGE' TEXT");
            db.execSQL("ALTER TABLE 'EVENT' ADD COLUMN 'EMAIL' TEXT");
        }
    }
}
