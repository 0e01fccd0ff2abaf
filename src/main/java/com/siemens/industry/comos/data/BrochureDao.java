/*
 * Maps Brochure objects to and from the BROCHURE SQLite table for the greenDAO AbstractDao base
 * class, which calls the overrides here during inserts, queries and updates. Each column has a
 * fixed ordinal in Properties: createTable declares columns in that order, readEntity reads cursor
 * column offset+ordinal, and bindValues binds parameter ordinal+1, because SQLite parameters count
 * from 1. A null field is left unbound and written as NULL, and a NULL column reads back as null.
 * Dates travel as epoch milliseconds in INTEGER columns.
 */
package com.siemens.industry.comos.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BROCHURE.
*/
public class BrochureDao extends AbstractDao<Brochure, Long> {

    public static final String TABLENAME = "BROCHURE";

    /**
     * Properties of entity Brochure.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the _id column, and its true flag marks it as the key the base class uses
         * for lookups and updates.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Guid = new Property(1, String.class, "guid", false, "GUID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property LinkUrl = new Property(4, String.class, "linkUrl", false, "LINK_URL");
        public final static Property ImageUrl = new Property(5, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Language = new Property(6, String.class, "language", false, "LANGUAGE");
        public final static Property Position = new Property(7, Integer.class, "position", false, "POSITION");
        public final static Property PubDate = new Property(8, java.util.Date.class, "pubDate", false, "PUB_DATE");
        public final static Property DownloadDate = new Property(9, java.util.Date.class, "downloadDate", false, "DOWNLOAD_DATE");
        public final static Property Path = new Property(10, String.class, "path", false, "PATH");
    };


    public BrochureDao(DaoConfig config) {
        super(config);
    }
    
    public BrochureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true a repeated call leaves an existing table alone; with false SQLite
        // rejects the statement when the table exists and execSQL throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the key an alias of SQLite's rowid, so an insert with no
        // bound id gets a fresh row id, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'BROCHURE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GUID' TEXT," + // 1: guid
                "'TITLE' TEXT," + // 2: title
                "'DESCRIPTION' TEXT," + // 3: description
                "'LINK_URL' TEXT," + // 4: linkUrl
                "'IMAGE_URL' TEXT," + // 5: imageUrl
                "'LANGUAGE' TEXT," + // 6: language
                "'POSITION' INTEGER," + // 7: position
                "'PUB_DATE' INTEGER," + // 8: pubDate
                "'DOWNLOAD_DATE' INTEGER," + // 9: downloadDate
                "'PATH' TEXT);"); // 10: path
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping discards every stored brochure; with ifExists false a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BROCHURE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Brochure entity) {
        // A statement may be bound again for the next entity, so earlier values are cleared first;
        // otherwise a null field would keep the previous brochure's value instead of being written
        // as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter index is ordinal plus one, so id with ordinal 0 binds to parameter 1 and
            // path with ordinal 10 to parameter 11.
            stmt.bindLong(1, id);
        }
 
        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(2, guid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(5, linkUrl);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(6, imageUrl);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(7, language);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            // The Integer widens to long for binding and lands in the INTEGER column POSITION.
            stmt.bindLong(8, position);
        }
 
        java.util.Date pubDate = entity.getPubDate();
        if (pubDate != null) {
            // getTime() gives epoch milliseconds; a date one second after the epoch binds as 1000,
            // and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(9, pubDate.getTime());
        }
 
        java.util.Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            stmt.bindLong(10, downloadDate.getTime());
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(11, path);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the key is read at
        // offset+0, and a NULL there returns null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Brochure readEntity(Cursor cursor, int offset) {
        // Reads column offset+n for ordinal n; with offset 0 the title comes from cursor column 2,
        // and with offset 11 it comes from column 13.
        Brochure entity = new Brochure( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // guid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // linkUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // language
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // position
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // pubDate
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // downloadDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // path
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Brochure entity, int offset) {
        // Overwrites every field of an existing object, setting fields to null for NULL columns,
        // so no value from before the refresh survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLinkUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLanguage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPosition(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setPubDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setDownloadDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Brochure entity, long rowId) {
        // Copies the row id from the insert into the entity, so later updates and deletes find the
        // row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Brochure entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares Brochure objects mutable, so the base class may change them as
        // updateKeyAfterInsert and the three-argument readEntity do.
        return true;
    }
    
}
