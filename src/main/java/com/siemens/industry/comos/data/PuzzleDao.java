/*
 * Maps Puzzle objects to the SQLite table PUZZLE through greenDAO's AbstractDao, keyed by the Long
 * in _id. Twelve columns hold three kinds of conversion: Integer fields are widened to long for
 * binding and read back with getInt, Dates are stored as epoch milliseconds, and Booleans are
 * stored as 1 or 0. The column order, from id at 0 to turnable at 11, is the same in Properties,
 * createTable, bindValues and both readEntity methods, so a change to one must be made in all.
 * updateKeyAfterInsert writes the rowid of each new row back into its entity.
 */
package com.siemens.industry.comos.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table PUZZLE.
*/
public class PuzzleDao extends AbstractDao<Puzzle, Long> {

    /**
     * Must match the literal table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "PUZZLE";

    /**
     * Properties of entity Puzzle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset used in readEntity and one less than the bind index;
         * Turnable, at ordinal 11, is bound at index 12.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Columns through Tilesize are Integer fields kept in INTEGER columns, so null is allowed
         * and stored as NULL.
         */
        public final static Property Columns = new Property(1, Integer.class, "columns", false, "COLUMNS");
        public final static Property Rows = new Property(2, Integer.class, "rows", false, "ROWS");
        public final static Property Version = new Property(3, Integer.class, "version", false, "VERSION");
        public final static Property Width = new Property(4, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(5, Integer.class, "height", false, "HEIGHT");
        public final static Property Tilesize = new Property(6, Integer.class, "tilesize", false, "TILESIZE");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        /**
         * Solveddate and Sentdate are Dates kept in INTEGER columns as milliseconds since the
         * epoch.
         */
        public final static Property Solveddate = new Property(8, java.util.Date.class, "solveddate", false, "SOLVEDDATE");
        public final static Property Sentdate = new Property(9, java.util.Date.class, "sentdate", false, "SENTDATE");
        /**
         * Competition and Turnable are boxed Booleans stored as 1 or 0, so null stays distinct
         * from false.
         */
        public final static Property Competition = new Property(10, Boolean.class, "competition", false, "COMPETITION");
        public final static Property Turnable = new Property(11, Boolean.class, "turnable", false, "TURNABLE");
    };


    public PuzzleDao(DaoConfig config) {
        super(config);
    }
    
    public PuzzleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id, declared INTEGER PRIMARY KEY, is SQLite's rowid and receives the next value when an
        // insert leaves it NULL; with ifNotExists true, an existing PUZZLE table is left
        // untouched.
        db.execSQL("CREATE TABLE " + constraint + "'PUZZLE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'COLUMNS' INTEGER," + // 1: columns
                "'ROWS' INTEGER," + // 2: rows
                "'VERSION' INTEGER," + // 3: version
                "'WIDTH' INTEGER," + // 4: width
                "'HEIGHT' INTEGER," + // 5: height
                "'TILESIZE' INTEGER," + // 6: tilesize
                "'TITLE' TEXT," + // 7: title
                "'SOLVEDDATE' INTEGER," + // 8: solveddate
                "'SENTDATE' INTEGER," + // 9: sentdate
                "'COMPETITION' INTEGER," + // 10: competition
                "'TURNABLE' INTEGER);"); // 11: turnable
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only with ifExists true is a missing PUZZLE table not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUZZLE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Puzzle entity) {
        // Resets all twelve parameters to NULL so that each null field skipped below is stored as
        // NULL and not as a value left from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, so SQLite picks the key on insert.
            stmt.bindLong(1, id);
        }
 
        Integer columns = entity.getColumns();
        if (columns != null) {
            // The Integer is unboxed and widened to long; a columns value of 8 is stored as 8 and
            // read back by getInt as 8.
            stmt.bindLong(2, columns);
        }
 
        Integer rows = entity.getRows();
        if (rows != null) {
            stmt.bindLong(3, rows);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(4, version);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(5, width);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(6, height);
        }
 
        Integer tilesize = entity.getTilesize();
        if (tilesize != null) {
            stmt.bindLong(7, tilesize);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        java.util.Date solveddate = entity.getSolveddate();
        if (solveddate != null) {
            // getTime gives epoch milliseconds, so a Date 2000 ms after the epoch is stored as
            // 2000 and rebuilt by new Date(2000).
            stmt.bindLong(9, solveddate.getTime());
        }
 
        java.util.Date sentdate = entity.getSentdate();
        if (sentdate != null) {
            stmt.bindLong(10, sentdate.getTime());
        }
 
        Boolean competition = entity.getCompetition();
        if (competition != null) {
            // true binds 1 and false binds 0, while a null Boolean is skipped and stays NULL.
            stmt.bindLong(11, competition ? 1l: 0l);
        }
 
        Boolean turnable = entity.getTurnable();
        if (turnable != null) {
            // Parameter 12 is the last of the twelve columns.
            stmt.bindLong(12, turnable ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset, returning null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Puzzle readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 11 in constructor order; with offset 1, for
        // example, turnable comes from column 12. Each column is checked with isNull, so NULL
        // yields a null field rather than a number.
        Puzzle entity = new Puzzle( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // columns
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // rows
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // version
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // width
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // height
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // tilesize
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // solveddate
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // sentdate
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // competition
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // turnable
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Puzzle entity, int offset) {
        // Overwrites all twelve fields of an existing Puzzle from the row, using the same offsets
        // as the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setColumns(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRows(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setVersion(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setWidth(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setHeight(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTilesize(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSolveddate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setSentdate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        // Any nonzero value reads as true, so 1 and 3 both give true, 0 gives false and NULL gives
        // null.
        entity.setCompetition(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setTurnable(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Puzzle entity, long rowId) {
        // Writes the rowid SQLite assigned into the entity so that getKey returns it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Puzzle entity) {
        // Returns null for a null entity and for one whose id has not been set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports that Puzzle objects can be changed in place, which both readEntity and
        // updateKeyAfterInsert rely on.
        return true;
    }
    
}
