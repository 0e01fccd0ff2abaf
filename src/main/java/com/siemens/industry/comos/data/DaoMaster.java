/*
 * Ties the ten DAO classes of this schema together. Static helpers create or drop all their
 * tables, and OpenHelper creates them when Android creates a new database file. A DaoMaster built
 * on an open database registers each DAO class and hands out DaoSession objects. SCHEMA_VERSION is
 * passed to SQLiteOpenHelper, so raising it makes Android call onUpgrade on existing databases,
 * which subclasses of the abstract OpenHelper must provide.
 */
package com.siemens.industry.comos.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 7): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Shared by OpenHelper and the AbstractDaoMaster constructor, so the helper and the master
     * always agree on the version.
     */
    public static final int SCHEMA_VERSION = 7;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        PuzzleDao.createTable(db, ifNotExists);
        PuzzleTileDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        NewsDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
        ReferenceDao.createTable(db, ifNotExists);
        ServiceDao.createTable(db, ifNotExists);
        VideoDao.createTable(db, ifNotExists);
        BrochureDao.createTable(db, ifNotExists);
        PartnerDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        PuzzleDao.dropTable(db, ifExists);
        PuzzleTileDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        NewsDao.dropTable(db, ifExists);
        EventDao.dropTable(db, ifExists);
        ReferenceDao.dropTable(db, ifExists);
        ServiceDao.dropTable(db, ifExists);
        VideoDao.dropTable(db, ifExists);
        BrochureDao.dropTable(db, ifExists);
        PartnerDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs for a newly created database; an existing
            // table here would make execSQL throw.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig that the sessions below receive through
        // daoConfigMap.
        registerDaoClass(PuzzleDao.class);
        registerDaoClass(PuzzleTileDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(NewsDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(ReferenceDao.class);
        registerDaoClass(ServiceDao.class);
        registerDaoClass(VideoDao.class);
        registerDaoClass(BrochureDao.class);
        registerDaoClass(PartnerDao.class);
    }
    
    public DaoSession newSession() {
        // Each call returns a new session whose Session identity scope caches entities by key, so
        // loading the same row twice within that session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Lets the caller pick another identity scope, for example one that keeps no cache of loaded
     * entities.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
