/*
 * Maps Event objects to rows of the SQLite table EVENT through greenDAO's AbstractDao, keyed by
 * the Long held in column _id. Properties, createTable, bindValues and both readEntity methods
 * share one column order, from id at 0 to email at 13, so a field that is added or moved must be
 * changed in all of them together. On a write, bindValues fills a prepared statement and
 * updateKeyAfterInsert copies the rowid SQLite chose back into the entity. On a read, readKey and
 * readEntity turn a cursor row back into an object, with SQL NULL becoming a null field. Dates
 * travel as epoch milliseconds and Booleans as 1 or 0.
 */
package com.siemens.industry.comos.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table EVENT.
*/
public class EventDao extends AbstractDao<Event, Long> {

    /**
     * Must match the table name written into the createTable and dropTable SQL, which repeat it as
     * a literal instead of using this constant.
     */
    public static final String TABLENAME = "EVENT";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It equals the cursor offset used in readEntity
         * and is one less than the bind index in bindValues, so Email, at ordinal 13, is read from
         * offset + 13 and bound at index 14. Only Id is flagged as the primary key, and it maps to
         * the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Itemid = new Property(1, String.class, "itemid", false, "ITEMID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property LinkUrl = new Property(4, String.class, "linkUrl", false, "LINK_URL");
        public final static Property ImageUrl = new Property(5, String.class, "imageUrl", false, "IMAGE_URL");
        /**
         * Typed as Date here but kept in an INTEGER column as milliseconds since the epoch, as are
         * StartDate and EndDate.
         */
        public final static Property PubDate = new Property(6, java.util.Date.class, "pubDate", false, "PUB_DATE");
        public final static Property StartDate = new Property(7, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(8, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property Location = new Property(9, String.class, "location", false, "LOCATION");
        public final static Property Language = new Property(10, String.class, "language", false, "LANGUAGE");
        /**
         * Kept in an INTEGER column as 1 or 0; because the field is a boxed Boolean, NULL stays
         * distinct from false, and the same holds for Registered.
         */
        public final static Property Read = new Property(11, Boolean.class, "read", false, "READ");
        public final static Property Registered = new Property(12, Boolean.class, "registered", false, "REGISTERED");
        public final static Property Email = new Property(13, String.class, "email", false, "EMAIL");
    };


    public EventDao(DaoConfig config) {
        super(config);
    }
    
    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'EVENT', so a call
        // against an existing table does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid, so an insert that
        // leaves it NULL gets the next rowid. Every other column has no constraint and accepts
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ITEMID' TEXT," + // 1: itemid
                "'TITLE' TEXT," + // 2: title
                "'DESCRIPTION' TEXT," + // 3: description
                "'LINK_URL' TEXT," + // 4: linkUrl
                "'IMAGE_URL' TEXT," + // 5: imageUrl
                "'PUB_DATE' INTEGER," + // 6: pubDate
                "'START_DATE' INTEGER," + // 7: startDate
                "'END_DATE' INTEGER," + // 8: endDate
                "'LOCATION' TEXT," + // 9: location
                "'LANGUAGE' TEXT," + // 10: language
                "'READ' INTEGER," + // 11: read
                "'REGISTERED' INTEGER," + // 12: registered
                "'EMAIL' TEXT);"); // 13: email
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Event entity) {
        // Clearing first resets every parameter to NULL. A field skipped below because it is null
        // is then written as NULL, instead of keeping the value bound for an earlier entity on a
        // reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, which lets SQLite assign the key on insert.
            stmt.bindLong(1, id);
        }
 
        String itemid = entity.getItemid();
        if (itemid != null) {
            stmt.bindString(2, itemid);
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
 
        java.util.Date pubDate = entity.getPubDate();
        if (pubDate != null) {
            // getTime gives milliseconds since the epoch, so a Date 1500 ms after the epoch is
            // stored as 1500, and readEntity rebuilds it with new Date(1500).
            stmt.bindLong(7, pubDate.getTime());
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(8, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(9, endDate.getTime());
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(10, location);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(11, language);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // true binds 1 and false binds 0; a null Boolean binds nothing and stays NULL.
            stmt.bindLong(12, read ? 1l: 0l);
        }
 
        Boolean registered = entity.getRegistered();
        if (registered != null) {
            stmt.bindLong(13, registered ? 1l: 0l);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            // Index 14 is the last parameter, since bind indexes run one above the ordinals in
            // Properties.
            stmt.bindString(14, email);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor position of this entity's first column, which is _id; a NULL there
        // yields a null key rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 13 in Properties order and passes them to the
        // Event constructor in that same order; with offset 3, for example, email comes from
        // column 16. Each column is checked with isNull first, so a NULL becomes a null field
        // instead of a number or an empty value.
        Event entity = new Event( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // itemid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // linkUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageUrl
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // pubDate
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // startDate
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // endDate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // location
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // language
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // read
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // registered
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // email
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // Fills an existing Event in place from the same columns and offsets as the constructing
        // readEntity, overwriting every field and setting a field to null wherever its column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLinkUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPubDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setStartDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setEndDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setLocation(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLanguage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // getShort(...) != 0 turns any nonzero value into true, so a stored 2 also reads as true,
        // 0 reads as false and NULL stays null.
        entity.setRead(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setRegistered(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setEmail(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Event entity, long rowId) {
        // rowId is the value SQLite assigned on insert; storing it in the entity lets getKey
        // return it for later updates and deletes of that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Event entity) {
        // A null entity yields a null key instead of a NullPointerException, and an entity that
        // has not been inserted also has a null id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that Event instances may be changed in place, which matches how
        // readEntity and updateKeyAfterInsert set fields on existing objects.
        return true;
    }
    
}
