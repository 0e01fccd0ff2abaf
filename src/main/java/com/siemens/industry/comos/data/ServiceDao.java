/*
 * Maps Service objects to the nine-column SERVICE SQLite table for the greenDAO AbstractDao base,
 * which calls these hooks when it inserts, loads and updates. bindValues copies fields into
 * statement parameters, and readKey plus the two readEntity overloads copy cursor columns back.
 * Every column except _id is TEXT, bound with bindString and read with getString, so the only
 * handling needed is for nulls. Properties ordinal n, cursor column offset+n and bind parameter
 * n+1 all refer to the same column.
 */
package com.siemens.industry.comos.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SERVICE.
*/
public class ServiceDao extends AbstractDao<Service, Long> {

    /**
     * Matches the quoted table name that the SQL in createTable and dropTable spells out as a
     * literal.
     */
    public static final String TABLENAME = "SERVICE";

    /**
     * Properties of entity Service.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals fix column positions; for example, Email is ordinal 8, read from cursor
         * column offset+8 and bound to parameter 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Language = new Property(1, String.class, "language", false, "LANGUAGE");
        public final static Property Category = new Property(2, String.class, "category", false, "CATEGORY");
        public final static Property Country = new Property(3, String.class, "country", false, "COUNTRY");
        public final static Property Address = new Property(4, String.class, "address", false, "ADDRESS");
        public final static Property Phone = new Property(5, String.class, "phone", false, "PHONE");
        public final static Property Fax = new Property(6, String.class, "fax", false, "FAX");
        public final static Property Contact = new Property(7, String.class, "contact", false, "CONTACT");
        public final static Property Email = new Property(8, String.class, "email", false, "EMAIL");
    };


    /**
     * All setup is left to the AbstractDao base from config; this variant has no DaoSession.
     */
    public ServiceDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant for a DAO owned by a DaoSession, which is handed to the base class.
     */
    public ServiceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes the call a no-op when the table already exists instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' as INTEGER PRIMARY KEY is the SQLite row id and is generated when it is inserted
        // as NULL; all TEXT columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'SERVICE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LANGUAGE' TEXT," + // 1: language
                "'CATEGORY' TEXT," + // 2: category
                "'COUNTRY' TEXT," + // 3: country
                "'ADDRESS' TEXT," + // 4: address
                "'PHONE' TEXT," + // 5: phone
                "'FAX' TEXT," + // 6: fax
                "'CONTACT' TEXT," + // 7: contact
                "'EMAIL' TEXT);"); // 8: email
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SERVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Service entity) {
        // Cleared first so every field skipped below as null ends up NULL rather than carrying a
        // value bound for an earlier entity.
        stmt.clearBindings();
 
        // An unbound id is NULL, which lets SQLite assign the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each String is bound only when non-null, at its ordinal plus one; an empty string is
        // still stored as text, not as NULL.
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(2, language);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(3, category);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(4, country);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(6, phone);
        }
 
        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(7, fax);
        }
 
        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(8, contact);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id sits at offset, the first of this entity's columns, and a NULL id is returned as
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Service readEntity(Cursor cursor, int offset) {
        // Cursor column offset+n becomes constructor argument n; with offset 2, for example, email
        // (ordinal 8) is read from column 10.
        Service entity = new Service( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // language
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // category
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // country
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // address
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // phone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fax
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // contact
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // email
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Service entity, int offset) {
        // Overwrites every field of an existing entity, setting null where the column is NULL, so
        // nothing from its previous state remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLanguage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCountry(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFax(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContact(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEmail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Service entity, long rowId) {
        // Stores the row id that SQLite generated for the insert, so the same object can later be
        // updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Service entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Service entities can be updated.
        return true;
    }
    
}
