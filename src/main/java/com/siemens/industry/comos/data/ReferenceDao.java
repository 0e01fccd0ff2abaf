/*
 * Maps Reference objects to the twelve-column REFERENCE SQLite table for the greenDAO AbstractDao
 * base, which calls these hooks during inserts, queries and updates. bindValues writes each
 * non-null field into a statement, while readKey and the two readEntity overloads rebuild fields
 * from a cursor row. A column keeps the same position everywhere: Properties ordinal n is cursor
 * column offset+n and bind parameter n+1. Two fields are converted on the way: the Date is stored
 * as epoch milliseconds and the Boolean as 1 or 0.
 */
package com.siemens.industry.comos.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table REFERENCE.
*/
public class ReferenceDao extends AbstractDao<Reference, Long> {

    /**
     * Matches the quoted table name that createTable and dropTable write as a literal inside their
     * SQL strings.
     */
    public static final String TABLENAME = "REFERENCE";

    /**
     * Properties of entity Reference.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals fix each column's position; for example, Title is ordinal 2, read from
         * cursor column offset+2 and bound to parameter 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Itemid = new Property(1, String.class, "itemid", false, "ITEMID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Subtitle = new Property(3, String.class, "subtitle", false, "SUBTITLE");
        public final static Property AbstractText = new Property(4, String.class, "abstractText", false, "ABSTRACT_TEXT");
        public final static Property Introduction = new Property(5, String.class, "introduction", false, "INTRODUCTION");
        /**
         * Declared as Date but kept in an INTEGER column as milliseconds since the epoch.
         */
        public final static Property OnlineDate = new Property(6, java.util.Date.class, "onlineDate", false, "ONLINE_DATE");
        public final static Property Thumbnail = new Property(7, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property LinkFilename = new Property(8, String.class, "linkFilename", false, "LINK_FILENAME");
        public final static Property Language = new Property(9, String.class, "language", false, "LANGUAGE");
        public final static Property Read = new Property(10, Boolean.class, "read", false, "READ");
        public final static Property Cache = new Property(11, String.class, "cache", false, "CACHE");
    };


    /**
     * All setup is left to the AbstractDao base from config; this variant has no DaoSession.
     */
    public ReferenceDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant for a DAO owned by a DaoSession, which is passed on to the base class.
     */
    public ReferenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS turns repeated creation on an existing table into a no-op rather than an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' as INTEGER PRIMARY KEY serves as the SQLite row id and is generated when it is
        // inserted as NULL; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'REFERENCE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ITEMID' TEXT," + // 1: itemid
                "'TITLE' TEXT," + // 2: title
                "'SUBTITLE' TEXT," + // 3: subtitle
                "'ABSTRACT_TEXT' TEXT," + // 4: abstractText
                "'INTRODUCTION' TEXT," + // 5: introduction
                "'ONLINE_DATE' INTEGER," + // 6: onlineDate
                "'THUMBNAIL' TEXT," + // 7: thumbnail
                "'LINK_FILENAME' TEXT," + // 8: linkFilename
                "'LANGUAGE' TEXT," + // 9: language
                "'READ' INTEGER," + // 10: read
                "'CACHE' TEXT);"); // 11: cache
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REFERENCE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Reference entity) {
        // Cleared first so that fields skipped below because they are null end up NULL, instead of
        // reusing bindings left over from an earlier entity.
        stmt.clearBindings();
 
        // A null id stays unbound, so SQLite assigns the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Strings are bound as given: a null string is skipped and stays NULL, while a non-null
        // string, even an empty one, is stored as text.
        String itemid = entity.getItemid();
        if (itemid != null) {
            stmt.bindString(2, itemid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(4, subtitle);
        }
 
        String abstractText = entity.getAbstractText();
        if (abstractText != null) {
            stmt.bindString(5, abstractText);
        }
 
        String introduction = entity.getIntroduction();
        if (introduction != null) {
            stmt.bindString(6, introduction);
        }
 
        // The Date goes in as getTime(); for example, a Date 1000 ms after the epoch is stored as
        // 1000.
        java.util.Date onlineDate = entity.getOnlineDate();
        if (onlineDate != null) {
            stmt.bindLong(7, onlineDate.getTime());
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(8, thumbnail);
        }
 
        String linkFilename = entity.getLinkFilename();
        if (linkFilename != null) {
            stmt.bindString(9, linkFilename);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(10, language);
        }
 
        // true binds 1 and false binds 0 at parameter 11, which is ordinal 10 plus one.
        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(11, read ? 1l: 0l);
        }
 
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(12, cache);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is the first column at offset, and a NULL id is returned as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Reference readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow ordinal order. The onlineDate column becomes a new Date
        // built from the stored milliseconds, and the read column uses getShort(...) != 0, so a
        // NULL column yields null rather than false.
        Reference entity = new Reference( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // itemid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // subtitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // abstractText
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // introduction
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // onlineDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // thumbnail
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // linkFilename
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // language
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // read
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // cache
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Reference entity, int offset) {
        // Overwrites every field of the given entity from the row, setting null for NULL columns,
        // so stale values do not survive a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubtitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAbstractText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIntroduction(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Rebuilds the Date from the stored milliseconds as a fresh object, replacing any Date the
        // entity held before.
        entity.setOnlineDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setThumbnail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLinkFilename(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLanguage(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any non-zero stored value reads back as true.
        entity.setRead(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setCache(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Reference entity, long rowId) {
        // Copies the generated row id into the entity so it can be updated or deleted by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Reference entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Reference entities can be updated.
        return true;
    }
    
}
