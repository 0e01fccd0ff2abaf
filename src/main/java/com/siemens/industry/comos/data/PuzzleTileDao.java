/*
 * Maps PuzzleTile objects to rows of the PUZZLE_TILE SQLite table for the greenDAO AbstractDao
 * base class, which runs inserts, loads and updates and calls the hooks here. Writes go through
 * bindValues, which fills statement parameters from the entity's getters. Reads go through readKey
 * and the two readEntity overloads, which turn cursor columns back into a new or existing entity.
 * The Properties ordinals, the column order in createTable, the 1-based bind indices and the
 * cursor offsets all describe one sixteen-column layout, so a column change must update every one
 * of them.
 */
package com.siemens.industry.comos.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table PUZZLE_TILE.
*/
public class PuzzleTileDao extends AbstractDao<PuzzleTile, Long> {

    /**
     * Holds the same name that createTable and dropTable write as a literal inside their SQL
     * strings; those methods do not read this constant, so renaming the table means changing all
     * three places.
     */
    public static final String TABLENAME = "PUZZLE_TILE";

    /**
     * Properties of entity PuzzleTile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's position relative to offset in readEntity and is one
         * less than its parameter index in bindValues; for example, Id is ordinal 0, cursor column
         * offset+0 and bind parameter 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CurrentDirection = new Property(1, Integer.class, "currentDirection", false, "CURRENT_DIRECTION");
        public final static Property CurrentIndex = new Property(2, Integer.class, "currentIndex", false, "CURRENT_INDEX");
        public final static Property Height = new Property(3, Integer.class, "height", false, "HEIGHT");
        public final static Property InnerHeight = new Property(4, Integer.class, "innerHeight", false, "INNER_HEIGHT");
        public final static Property InnerWidth = new Property(5, Integer.class, "innerWidth", false, "INNER_WIDTH");
        public final static Property PaddingBottom = new Property(6, Integer.class, "paddingBottom", false, "PADDING_BOTTOM");
        public final static Property PaddingLeft = new Property(7, Integer.class, "paddingLeft", false, "PADDING_LEFT");
        public final static Property PaddingRight = new Property(8, Integer.class, "paddingRight", false, "PADDING_RIGHT");
        public final static Property PaddingTop = new Property(9, Integer.class, "paddingTop", false, "PADDING_TOP");
        public final static Property TargetIndex = new Property(10, Integer.class, "targetIndex", false, "TARGET_INDEX");
        public final static Property Width = new Property(11, Integer.class, "width", false, "WIDTH");
        public final static Property Found = new Property(12, Integer.class, "found", false, "FOUND");
        public final static Property Version = new Property(13, Integer.class, "version", false, "VERSION");
        /**
         * Kept in an INTEGER column: true is written as 1 and false as 0, and any non-zero stored
         * value reads back as true.
         */
        public final static Property Turnable = new Property(14, Boolean.class, "turnable", false, "TURNABLE");
        /**
         * The image bytes go into the one BLOB column and are stored and returned unchanged.
         */
        public final static Property TileImage = new Property(15, byte[].class, "tileImage", false, "TILE_IMAGE");
    };


    /**
     * All setup is left to the AbstractDao base from config; this variant is built without a
     * DaoSession.
     */
    public PuzzleTileDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant for a DAO that belongs to a DaoSession; the session is passed on to the base class.
     */
    public PuzzleTileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' is INTEGER PRIMARY KEY, so SQLite uses it as the row id and assigns one when an
        // insert leaves it NULL. All other columns accept NULL, matching the boxed field types of
        // PuzzleTile.
        db.execSQL("CREATE TABLE " + constraint + "'PUZZLE_TILE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CURRENT_DIRECTION' INTEGER," + // 1: currentDirection
                "'CURRENT_INDEX' INTEGER," + // 2: currentIndex
                "'HEIGHT' INTEGER," + // 3: height
                "'INNER_HEIGHT' INTEGER," + // 4: innerHeight
                "'INNER_WIDTH' INTEGER," + // 5: innerWidth
                "'PADDING_BOTTOM' INTEGER," + // 6: paddingBottom
                "'PADDING_LEFT' INTEGER," + // 7: paddingLeft
                "'PADDING_RIGHT' INTEGER," + // 8: paddingRight
                "'PADDING_TOP' INTEGER," + // 9: paddingTop
                "'TARGET_INDEX' INTEGER," + // 10: targetIndex
                "'WIDTH' INTEGER," + // 11: width
                "'FOUND' INTEGER," + // 12: found
                "'VERSION' INTEGER," + // 13: version
                "'TURNABLE' INTEGER," + // 14: turnable
                "'TILE_IMAGE' BLOB);"); // 15: tileImage
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error rather than
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUZZLE_TILE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PuzzleTile entity) {
        // Clearing comes first because a compiled statement can be reused across entities. Null
        // fields below are skipped rather than bound, so only this clear makes them NULL instead
        // of keeping the previous entity's values.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so it is NULL and SQLite picks a new row id on
        // insert; updateKeyAfterInsert then stores that id back in the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each Integer is unboxed and widened to long because SQLiteStatement binds integers only
        // as long. The parameter index is the Property ordinal plus one, here 1 + 1 = 2.
        Integer currentDirection = entity.getCurrentDirection();
        if (currentDirection != null) {
            stmt.bindLong(2, currentDirection);
        }
 
        Integer currentIndex = entity.getCurrentIndex();
        if (currentIndex != null) {
            stmt.bindLong(3, currentIndex);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(4, height);
        }
 
        Integer innerHeight = entity.getInnerHeight();
        if (innerHeight != null) {
            stmt.bindLong(5, innerHeight);
        }
 
        Integer innerWidth = entity.getInnerWidth();
        if (innerWidth != null) {
            stmt.bindLong(6, innerWidth);
        }
 
        Integer paddingBottom = entity.getPaddingBottom();
        if (paddingBottom != null) {
            stmt.bindLong(7, paddingBottom);
        }
 
        Integer paddingLeft = entity.getPaddingLeft();
        if (paddingLeft != null) {
            stmt.bindLong(8, paddingLeft);
        }
 
        Integer paddingRight = entity.getPaddingRight();
        if (paddingRight != null) {
            stmt.bindLong(9, paddingRight);
        }
 
        Integer paddingTop = entity.getPaddingTop();
        if (paddingTop != null) {
            stmt.bindLong(10, paddingTop);
        }
 
        Integer targetIndex = entity.getTargetIndex();
        if (targetIndex != null) {
            stmt.bindLong(11, targetIndex);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(12, width);
        }
 
        Integer found = entity.getFound();
        if (found != null) {
            stmt.bindLong(13, found);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(14, version);
        }
 
        // A Boolean becomes 1L or 0L in the INTEGER column; for example, true binds 1 at parameter
        // 15, which is ordinal 14 plus one.
        Boolean turnable = entity.getTurnable();
        if (turnable != null) {
            stmt.bindLong(15, turnable ? 1l: 0l);
        }
 
        // The array is bound as a BLOB at parameter 16, the last one, which corresponds to ordinal
        // 15.
        byte[] tileImage = entity.getTileImage();
        if (tileImage != null) {
            stmt.bindBlob(16, tileImage);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, found at offset. It is checked with
        // isNull first, so a NULL id yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PuzzleTile readEntity(Cursor cursor, int offset) {
        // Column offset+n feeds constructor argument n, so the PuzzleTile constructor's parameter
        // order must match the Properties ordinals. For example, with offset 4 in a joined cursor,
        // width (ordinal 11) is read from column 15.
        PuzzleTile entity = new PuzzleTile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // currentDirection
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // currentIndex
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // height
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // innerHeight
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // innerWidth
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // paddingBottom
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // paddingLeft
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // paddingRight
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // paddingTop
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // targetIndex
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // width
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // found
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // version
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // turnable
            cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15) // tileImage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PuzzleTile entity, int offset) {
        // Refills an existing entity in place, column for column as the constructor path does.
        // Every field is overwritten, and a NULL column sets the field to null, so no stale value
        // survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCurrentDirection(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCurrentIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setHeight(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setInnerHeight(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setInnerWidth(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPaddingBottom(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPaddingLeft(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setPaddingRight(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setPaddingTop(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setTargetIndex(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setWidth(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setFound(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setVersion(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        // getShort(...) != 0 turns the stored 1 or 0 back into a Boolean, while a NULL column
        // stays null rather than becoming false.
        entity.setTurnable(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setTileImage(cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PuzzleTile entity, long rowId) {
        // The row id that SQLite reported for the insert becomes the entity's id, so later updates
        // or deletes of the same object can find its row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PuzzleTile entity) {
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
        // Returning true tells the base class that entities of this type can be updated.
        return true;
    }
    
}
