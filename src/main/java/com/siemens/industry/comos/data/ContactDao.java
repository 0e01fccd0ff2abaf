/*
 * Maps Contact objects to and from the CONTACT SQLite table for the greenDAO AbstractDao base
 * class, which calls these overrides during inserts, queries, refreshes and updates. The 22
 * columns have ordinals 0 to 21 in Properties, and createTable declares them in that order. Cursor
 * reads use offset+ordinal, and statement bindings use ordinal+1, since SQLite parameters start at
 * 1. Strings go to TEXT columns, the date to an INTEGER of epoch milliseconds and the mycontact
 * flag to an INTEGER of 0 or 1, with null mapped to SQL NULL both ways.
 */
package com.siemens.industry.comos.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CONTACT.
*/
public class ContactDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id has the primary-key flag set; it maps to _id, while the other 21 properties map
         * to upper-case column names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contactid = new Property(1, String.class, "contactid", false, "CONTACTID");
        public final static Property Firstname = new Property(2, String.class, "firstname", false, "FIRSTNAME");
        public final static Property Lastname = new Property(3, String.class, "lastname", false, "LASTNAME");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Position = new Property(6, String.class, "position", false, "POSITION");
        public final static Property Department = new Property(7, String.class, "department", false, "DEPARTMENT");
        public final static Property Company = new Property(8, String.class, "company", false, "COMPANY");
        public final static Property Mobilephone = new Property(9, String.class, "mobilephone", false, "MOBILEPHONE");
        public final static Property Phone = new Property(10, String.class, "phone", false, "PHONE");
        public final static Property Street = new Property(11, String.class, "street", false, "STREET");
        public final static Property City = new Property(12, String.class, "city", false, "CITY");
        public final static Property Zip = new Property(13, String.class, "zip", false, "ZIP");
        public final static Property Country = new Property(14, String.class, "country", false, "COUNTRY");
        public final static Property Countrycode = new Property(15, String.class, "countrycode", false, "COUNTRYCODE");
        public final static Property Date = new Property(16, java.util.Date.class, "date", false, "DATE");
        /**
         * Declared Boolean although the column is INTEGER; the conversion to and from 0 or 1
         * happens in bindValues and readEntity.
         */
        public final static Property Mycontact = new Property(17, Boolean.class, "mycontact", false, "MYCONTACT");
        public final static Property Text = new Property(18, String.class, "text", false, "TEXT");
        public final static Property Website = new Property(19, String.class, "website", false, "WEBSITE");
        public final static Property VcardText = new Property(20, String.class, "vcardText", false, "VCARD_TEXT");
        public final static Property VcardImage = new Property(21, String.class, "vcardImage", false, "VCARD_IMAGE");
    };


    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Both constructors pass straight to AbstractDao; this one also ties the DAO to the session
     * that owns it.
     */
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true a repeated create is harmless; with false SQLite fails when
        // CONTACT already exists and execSQL throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert with id left null lets
        // SQLite pick the key, which updateKeyAfterInsert then stores in the entity.
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CONTACTID' TEXT," + // 1: contactid
                "'FIRSTNAME' TEXT," + // 2: firstname
                "'LASTNAME' TEXT," + // 3: lastname
                "'EMAIL' TEXT," + // 4: email
                "'TITLE' TEXT," + // 5: title
                "'POSITION' TEXT," + // 6: position
                "'DEPARTMENT' TEXT," + // 7: department
                "'COMPANY' TEXT," + // 8: company
                "'MOBILEPHONE' TEXT," + // 9: mobilephone
                "'PHONE' TEXT," + // 10: phone
                "'STREET' TEXT," + // 11: street
                "'CITY' TEXT," + // 12: city
                "'ZIP' TEXT," + // 13: zip
                "'COUNTRY' TEXT," + // 14: country
                "'COUNTRYCODE' TEXT," + // 15: countrycode
                "'DATE' INTEGER," + // 16: date
                "'MYCONTACT' INTEGER," + // 17: mycontact
                "'TEXT' TEXT," + // 18: text
                "'WEBSITE' TEXT," + // 19: website
                "'VCARD_TEXT' TEXT," + // 20: vcardText
                "'VCARD_IMAGE' TEXT);"); // 21: vcardImage
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes all stored contacts along with the table; with ifExists false execSQL throws
        // when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // A statement can be bound again for each entity, so earlier values are cleared first;
        // without this a null field would keep the previous contact's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        // Fields are bound only when non-null, and an unbound parameter is NULL after
        // clearBindings; the id with ordinal 0 goes to parameter 1.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // contactid has ordinal 1 and so parameter 2; every later field follows the same ordinal+1
        // rule, up to vcardImage at parameter 22.
        String contactid = entity.getContactid();
        if (contactid != null) {
            stmt.bindString(2, contactid);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(3, firstname);
        }
 
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(4, lastname);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        // position is a String here, unlike Brochure's Integer position, and binds as text to
        // parameter 7.
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(7, position);
        }
 
        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(8, department);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(9, company);
        }
 
        String mobilephone = entity.getMobilephone();
        if (mobilephone != null) {
            stmt.bindString(10, mobilephone);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(11, phone);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(12, street);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(13, city);
        }
 
        String zip = entity.getZip();
        if (zip != null) {
            stmt.bindString(14, zip);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(15, country);
        }
 
        String countrycode = entity.getCountrycode();
        if (countrycode != null) {
            stmt.bindString(16, countrycode);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Epoch milliseconds: a date 2.5 seconds after the epoch binds as 2500, and readEntity
            // rebuilds the same instant with new Date(2500).
            stmt.bindLong(17, date.getTime());
        }
 
        Boolean mycontact = entity.getMycontact();
        if (mycontact != null) {
            // true binds 1 and false binds 0; readEntity treats any non-zero value as true, so a
            // row holding 2 would also read as true.
            stmt.bindLong(18, mycontact ? 1l: 0l);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(19, text);
        }
 
        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(20, website);
        }
 
        String vcardText = entity.getVcardText();
        if (vcardText != null) {
            stmt.bindString(21, vcardText);
        }
 
        String vcardImage = entity.getVcardImage();
        if (vcardImage != null) {
            stmt.bindString(22, vcardImage);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset itself, and a NULL there yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Creates a fresh Contact from columns offset to offset+21. With offset 0 the email comes
        // from column 4; with offset 5, as when other columns precede these in a row, it comes
        // from column 9.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contactid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // firstname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // position
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // department
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // company
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mobilephone
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // phone
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // street
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // city
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // zip
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // country
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // countrycode
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // date
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // mycontact
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // text
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // website
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // vcardText
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // vcardImage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Overwrites all 22 fields of an existing object, nulling those whose columns are NULL, so
        // the object ends up matching the row exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContactid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPosition(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDepartment(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCompany(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMobilephone(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPhone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStreet(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCity(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setZip(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCountry(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCountrycode(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDate(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        // Reads the flag as a short and compares it with 0, so a stored 1 gives true, 0 gives
        // false and NULL gives null.
        entity.setMycontact(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setText(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setWebsite(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setVcardText(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setVcardImage(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // Writes the row id chosen by SQLite back into the contact, so a later update or delete
        // addresses the same row; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
        // A null contact has a null key, with no exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Contact as mutable, allowing the base class to change instances as
        // updateKeyAfterInsert and the three-argument readEntity do.
        return true;
    }
    
}
