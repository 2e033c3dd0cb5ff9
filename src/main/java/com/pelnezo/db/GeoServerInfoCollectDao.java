package com.pelnezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelnezo.db.bean.GeoServerInfoCollect;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The type Geo server info collect dao.
 * DAO (data access object) classes persist and query for entities.
 */
public class GeoServerInfoCollectDao extends AbstractDao<GeoServerInfoCollect, Long> {

    /**
     * 库表名称
     */
    public static final String TABLENAME = "GEO_SERVER_COLLECT";

    /**
     * the Properties class
     */
    public static class Properties {

        /**
         * Each property's ordinal is its column index. It must match the column order in
         * createTable, the cursor offsets in readEntity and the bindValues position, which is
         * ordinal + 1. For example, roadName is ordinal 9, read at offset + 9 and bound at 10.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");

        /**
         * the parkID property,which map to database parkID.
         */
        public final static Property parkID = new Property(1, Long.class, "parkID", false, "parkID");

        /**
         * the floorID map
         */
        public final static Property floorID = new Property(2, Long.class, "floorID", false, "floorID");

        /**
         * the floor map
         */
        public final static Property floor = new Property(3, String.class, "floor", false, "floor");

        /**
         * the mapCenter map
         */
        public final static Property mapCenter = new Property(4, String.class, "mapCenter", false, "mapCenter");

        /**
         * the mapUrl map
         */
        public final static Property mapUrl = new Property(5, String.class, "mapUrl", false, "mapUrl");

        /**
         * the originPosition map
         */
        public final static Property originPosition = new Property(6, String.class, "originPosition", false, "originPosition");


        /**
         * the parkingLayerName map
         */
        public final static Property parkingLayerName = new Property(7, String.class, "parkingLayerName", false, "parkingLayerName");

        /**
         * the titleUrl map
         */
        public final static Property titleUrl = new Property(8, String.class, "titleUrl", false, "titleUrl");

        /**
         * the roadName map
         */
        public final static Property roadName = new Property(9, String.class, "roadName", false, "roadName");



    }



    /**
     * Instantiates a new Geo server info collect dao.
     *
     * @param config the config
     */
    public GeoServerInfoCollectDao(DaoConfig config) {
        super(config);
    }

    /**
     * Instantiates a new Geo server info collect dao.
     *
     * @param config     the config
     * @param daoSession the dao session
     */
    public GeoServerInfoCollectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Create table.
     *
     * @param db          the db
     * @param ifNotExists the if not exists
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {

        // With ifNotExists true, an existing table is left as it is, columns included.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";

        // Every column except _id is NOT NULL, so all fields must be set before an insert.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,"

                + "'parkID' INTEGER NOT NULL ," + "'floorID' INTEGER NOT NULL ," + "'floor' TEXT NOT NULL ,"
                + "'mapCenter' TEXT NOT NULL ," + "'mapUrl' TEXT NOT NULL ," + "'originPosition' TEXT NOT NULL ,"+ "'parkingLayerName' TEXT NOT NULL ,"+ "'titleUrl' TEXT NOT NULL ," + "'roadName' TEXT NOT NULL);");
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

    /**
     * @param cursor the cursor
     * @param offset the offset
     * @return the key
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {

        // A NULL _id is read as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @param cursor the cursor
     * @param offset the offset
     * @return the entity
     */
    @Override
    public GeoServerInfoCollect readEntity(Cursor cursor, int offset) {

        // Non-key columns are read without null checks, relying on the NOT NULL constraints. The
        // offset lets the entity start partway through a row: with offset 3, _id comes from column
        // 3 and roadName from column 12.
        GeoServerInfoCollect entity = new GeoServerInfoCollect(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.getLong(offset + 1), // parkID
                cursor.getLong(offset + 2), // floorID
                cursor.getString(offset + 3), // floor
                cursor.getString(offset + 4), // mapCenter
                cursor.getString(offset + 5), // mapUrl
                cursor.getString(offset + 6), // originPosition
                cursor.getString(offset + 7), // parkingLayerName
                cursor.getString(offset + 8), // titleUrl
                cursor.getString(offset+9) //roadName
        );

        return entity;
    }

    /**
     * @param cursor the cursor
     * @param entity the entity
     * @param offset the offset
     */
    @Override
    public void readEntity(Cursor cursor, GeoServerInfoCollect entity,
                           int offset) {

        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset
                + 0));
        entity.setParkID(cursor.getLong(offset + 1));
        entity.setFloorID(cursor.getLong(offset + 2));

        entity.setFloor(cursor.getString(offset + 3));
        entity.setMapCenter(cursor.getString(offset + 4));
        entity.setMapUrl(cursor.getString(offset + 5));

        entity.setOriginPosition(cursor.getString(offset + 6));
        entity.setParkingLayerName(cursor.getString(offset+7));
        entity.setTitleUrl(cursor.getString(offset+8));
        entity.setRoadName(cursor.getString(offset+9));

    }

    /**
     * @param entity the entity
     * @return the key
     */
    @Override
    public Long getKey(GeoServerInfoCollect entity) {

        // A null entity gives a null key instead of throwing.
        return null != entity ? entity.getId() : null;
    }

    /**
     * @return the boolean
     */
    @Override
    protected boolean isEntityUpdateable() {

        return true;
    }

    /**
     * @param stmt   the stmt
     * @param entity the entity
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, GeoServerInfoCollect entity) {
        // Bindings are cleared first because the statement is reused. When the id is null, slot 1
        // stays NULL, so SQLite assigns a new _id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getParkID());
        stmt.bindLong(3, entity.getFloorID());

        // Android's bindString rejects null, so any null string field makes the write throw.
        stmt.bindString(4, entity.getFloor());
        stmt.bindString(5, entity.getMapCenter());
        stmt.bindString(6, entity.getMapUrl());

        stmt.bindString(7, entity.getOriginPosition());
        stmt.bindString(8,entity.getParkingLayerName());
        stmt.bindString(9,entity.getTitleUrl());

        stmt.bindString(10,entity.getRoadName());

    }

    /**
     * @param entity        the entity
     * @param rowId         the row id
     * @return the long
     */
    @Override
    protected Long updateKeyAfterInsert(GeoServerInfoCollect entity, long rowId) {

        // The generated row id is written back so the caller's object carries its key after the
        // insert.
        entity.setId(rowId);
        return rowId;
    }
}
