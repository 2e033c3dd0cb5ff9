/*
 * Maps IBeaconCollect entities to the IBEACON_COLLECT table for greenDAO. It holds the column
 * definitions, creates and drops the table, reads entities from cursor rows and binds entity
 * fields into insert and update statements. Reads use column offset + ordinal while statement
 * binding uses ordinal + 1, so the column order in Properties, the CREATE TABLE text, readEntity
 * and bindValues must stay aligned. After an insert, the new row id is written back into the
 * entity so later updates and deletes can find it.
 */
package com.pelnezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelnezo.db.bean.IBeaconCollect;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The type I beacon collect dao.
 * DAO (data access object) classes persist and query for entities.
 */
public class IBeaconCollectDao extends AbstractDao<IBeaconCollect, Long> {

    /* 表名称 */
    public static final String TABLENAME = "IBEACON_COLLECT";

    /**
     * the Properties class; ordinal = column index, bound at ordinal + 1.
     */
    public static class Properties {
        /**
         * Id is the primary-key property, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "uuid");
        public final static Property Major = new Property(2, Integer.class, "major", false, "major");
        public final static Property Minor = new Property(3, Integer.class, "minor", false, "minor");
        public final static Property Longitude = new Property(4, Double.class, "longitude", false, "longitude");
        public final static Property Latitude = new Property(5, Double.class, "latitude", false, "latitude");
        public final static Property ParkID = new Property(6, Integer.class, "parkID", false, "parkID");
        public final static Property FloorId = new Property(7, Integer.class, "floorId", false, "floorId");
    }

    public IBeaconCollectDao(DaoConfig config) {
        super(config);
    }

    public IBeaconCollectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Create table.
     *
     * @param db          the db
     * @param ifNotExists the if not exists
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here matches the Property ordinals; AUTOINCREMENT lets SQLite assign an id
        // when _id is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "'uuid' TEXT," + "'major' INTEGER," + "'minor' INTEGER," + "'longitude' REAL,"
                + "'latitude' REAL," + "'parkID' INTEGER," + "'floorId' INTEGER);");
    }

    /**
     * Drop table.
     *
     * @param db       the db
     * @param ifExists the if exists
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IBeaconCollect readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, so SQL NULL becomes Java null. The offset
        // lets the same code read rows whose columns start later in a wider cursor.
        IBeaconCollect entity = new IBeaconCollect(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // major
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // minor
                cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // longitude
                cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // latitude
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // parkID
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // floorId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IBeaconCollect entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMajor(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMinor(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLongitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setLatitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        // Unlike the other columns, a NULL parkID is read as 0.
        entity.setParkID(cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6));
        entity.setFloorId(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, IBeaconCollect entity) {
        // The statement is reused, so clearing first makes a null field bind as NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Leaving id unbound for a new entity lets the table assign the next id.
            stmt.bindLong(1, id);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        Integer major = entity.getMajor();
        if (major != null) {
            stmt.bindLong(3, major);
        }
        Integer minor = entity.getMinor();
        if (minor != null) {
            stmt.bindLong(4, minor);
        }
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(5, longitude);
        }
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(6, latitude);
        }
        // parkID is bound on every call with no null check, so this method never writes it as
        // NULL.
        stmt.bindLong(7, entity.getParkID());
        Integer floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(8, floorId);
        }
    }

    @Override
    protected Long updateKeyAfterInsert(IBeaconCollect entity, long rowId) {
        // The id SQLite assigned is stored on the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IBeaconCollect entity) {
        return null != entity ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
