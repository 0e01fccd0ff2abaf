/*
 * Stores News objects in the SQLite table NEWS through greenDAO's AbstractDao, using the _id
 * column as a Long key. Nine columns, from id at 0 to read at 8, appear in the same order in
 * Properties, the CREATE TABLE statement, the bind indexes and the cursor reads, so any change has
 * to be applied in all of them. bindValues writes an entity into a statement, the rowid SQLite
 * picks comes back through updateKeyAfterInsert, and readKey and the two readEntity methods
 * rebuild objects from a cursor row.
 */
package com.siemens.industry.comos.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table NEWS.
*/
public class NewsDao extends AbstractDao<News, Long> {

    public static final String TABLENAME = "NEWS";

    /**
     * Properties of entity News.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run 0 to 8. Each one is the cursor offset of its column in readEntity, and each
         * plus one is its parameter index in bindValues; for example, Read is ordinal 8 and is
         * bound at 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property LinkUrl = new Property(3, String.class, "linkUrl", false, "LINK_URL");
        public final static Property ImageUrl = new Property(4, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property PubDate = new Property(5, java.util.Date.class, "pubDate", false, "PUB_DATE");
        /**
         * Ttl is the one Integer field of this entity: it is bound with bindLong and read back
         * with getInt.
         */
        public final static Property Ttl = new Property(6, Integer.class, "ttl", false, "TTL");
        public final static Property Language = new Property(7, String.class, "language", false, "LANGUAGE");
        public final static Property Read = new Property(8, Boolean.class, "read", false, "READ");
    };


    public NewsDao(DaoConfig config) {
        super(config);
    }
    
    public NewsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id, declared INTEGER PRIMARY KEY, is SQLite's rowid and is filled in automatically when
        // an insert leaves it NULL. With ifNotExists true, an existing NEWS table is left as it
        // is.
        db.execSQL("CREATE TABLE " + constraint + "'NEWS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'DESCRIPTION' TEXT," + // 2: description
                "'LINK_URL' TEXT," + // 3: linkUrl
                "'IMAGE_URL' TEXT," + // 4: imageUrl
                "'PUB_DATE' INTEGER," + // 5: pubDate
                "'TTL' INTEGER," + // 6: ttl
                "'LANGUAGE' TEXT," + // 7: language
                "'READ' INTEGER);"); // 8: read
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only with ifExists true does a missing NEWS table go without an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, News entity) {
        // Resets all nine parameters to NULL so that null fields skipped below are stored as NULL,
        // not as leftovers from an earlier bind on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(4, linkUrl);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
 
        java.util.Date pubDate = entity.getPubDate();
        if (pubDate != null) {
            // Stores milliseconds since the epoch, so a Date one day after the epoch becomes
            // 86400000 and comes back through new Date(long).
            stmt.bindLong(6, pubDate.getTime());
        }
 
        Integer ttl = entity.getTtl();
        if (ttl != null) {
            // The Integer is unboxed and widened to long for bindLong, so a ttl of 300 is stored
            // as 300 and read back as 300 by getInt.
            stmt.bindLong(7, ttl);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(8, language);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // Parameter 9 is the last one; true is stored as 1 and false as 0.
            stmt.bindLong(9, read ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the entity's first column at the given offset, giving null when _id
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public News readEntity(Cursor cursor, int offset) {
        // Builds a News from columns offset through offset + 8, in the same order as the
        // constructor parameters; with offset 0, read comes from column 8. Every column is tested
        // with isNull, so NULL becomes a null field.
        News entity = new News( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // linkUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageUrl
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // pubDate
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // ttl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // language
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // read
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, News entity, int offset) {
        // Overwrites all nine fields of an existing News from the row, including setting fields to
        // null where columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLinkUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPubDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setTtl(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLanguage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any nonzero stored value becomes true, so 1 and 5 both read as true, and 0 reads as
        // false.
        entity.setRead(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(News entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity so that getKey returns it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(News entity) {
        // Returns null both for a null entity and for one whose id has not been set yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports that News objects can be changed in place, which readEntity and
        // updateKeyAfterInsert rely on.
        return true;
    }
    
}
