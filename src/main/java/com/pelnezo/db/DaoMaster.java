/*
 * Entry point to the greenDAO schema. It creates or drops three tables together, registers their
 * DAO classes and opens sessions over one SQLiteDatabase. The OpenHelper subclasses build the
 * tables on first open, and DevOpenHelper rebuilds them on each upgrade. Callers get a database
 * from a helper, wrap it in a DaoMaster and call newSession for DAO access.
 */
package com.pelnezo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.hikvision.master.util.Logger;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * The type Dao master.管理数据库和三个表的DAO配置
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * 数据库版本
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database tables.
     *
     * @param db          the db
     * @param ifNotExists the if not exists
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each DAO issues its own CREATE TABLE; ifNotExists true tolerates tables that already
        // exist, while false fails on them.
        IBeaconCollectDao.createTable(db, ifNotExists);
        ParkInfoCollectDao.createTable(db, ifNotExists);
        GeoServerInfoCollectDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database tables.
     *
     * @param db       the db
     * @param ifExists the if exists
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        IBeaconCollectDao.dropTable(db, ifExists);
        ParkInfoCollectDao.dropTable(db, ifExists);
        GeoServerInfoCollectDao.dropTable(db, ifExists);
    }

    /**
     * The type Open helper.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // Passing SCHEMA_VERSION makes SQLiteOpenHelper call onUpgrade when a stored database
            // has an older version.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False here because a freshly created database holds no tables yet.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
                    + " by dropping all tables");
            // All stored rows are lost. IF EXISTS keeps the drop from failing on a missing table
            // before onCreate rebuilds the tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Instantiates a new Dao master.
     *
     * @param db the db
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration builds the config map that every new session uses to create its DAOs.
        registerDaoClass(IBeaconCollectDao.class);
        registerDaoClass(ParkInfoCollectDao.class);
        registerDaoClass(GeoServerInfoCollectDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope shares one entity instance per key within a session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
