package com.pelnezo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelnezo.db.bean.ParkInfoCollect;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The type Park info collect dao.
 * DAO (data access object) classes persist and query for entities.
 */
public class ParkInfoCollectDao extends AbstractDao<ParkInfoCollect, Long> {


    /**
     * Public, as greenDAO's DaoConfig reads these fields by reflection. Each ordinal must match the
     * column order in createTable, the readEntity offset and the bindValues position, which is
     * ordinal + 1.
     */
    public static class Properties {

        /**
         * the id property.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property parkID = new Property(1, Long.class, "parkID", false, "parkID");
        public final static Property parkName = new Property(2, String.class, "parkName", false, "parkName");
        public final static Property uuid = new Property(3, String.class, "uuid", false, "uuid");
    }


    /* 表名称 */
    public static final String TABLENAME = "PARKINFO_COLLECT";

    /**
     * Instantiates a new Park info collect dao.
     *
     * @param config the config
     */
    public ParkInfoCollectDao(DaoConfig config) {
        super(config);
    }

    /**
     * Instantiates a new Park info collect dao.
     *
     * @param config     the config
     * @param daoSession the dao session
     */
    public ParkInfoCollectDao(DaoConfig config, DaoSession daoSession) {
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

        // Every column except _id is NOT NULL, so parkName and uuid must be set before an insert.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,"

                + "'parkID' INTEGER NOT NULL ," + "'parkName' TEXT NOT NULL ,"
                + "'uuid' TEXT NOT NULL);");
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
     * @param offset the offste
     * @return the Long
     */

    @Override
    public Long readKey(Cursor cursor, int offset) {

        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @param cursor the cursor
     * @param offset the offset
     * @return the entity
     */

    @Override
    public ParkInfoCollect readEntity(Cursor cursor, int offset) {

        // Column 2 holds parkName and column 3 holds uuid. They are read without null checks,
        // relying on NOT NULL.
        ParkInfoCollect entity = new ParkInfoCollect(

                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.getLong(offset + 1), // parkID
                cursor.getString(offset + 2),

                cursor.getString(offset + 3)

        );
        return entity;
    }

    /**
     * @param cursor the cursor
     * @param entity the entity
     * @param offset the offste
     */


    @Override
    public void readEntity(Cursor cursor, ParkInfoCollect entity, int offset) {

        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParkID(cursor.getLong(offset + 1));
        entity.setParkName(cursor.getString(offset + 2));
        entity.setUuid(cursor.getString(offset + 3));

    }

    /**
     * @param entity the entity
     * @return the key
     */

    @Override
    public Long getKey(ParkInfoCollect entity) {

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
    protected void bindValues(SQLiteStatement stmt, ParkInfoCollect entity) {

        // Bindings are cleared because the statement is reused. A null id leaves slot 1 NULL, so
        // SQLite assigns a new _id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.getParkID());

        // Android's bindString rejects null, so a null parkName or uuid makes the write throw.
        stmt.bindString(3, entity.getParkName());

        stmt.bindString(4, entity.getUuid());
    }

    /**
     * @param entity        the entity
     * @param rowId         the rowId
     * @return the Long
     */

    @Override
    protected Long updateKeyAfterInsert(ParkInfoCollect entity, long rowId) {

        // The generated row id is written back so the caller's object carries its key after the
        // insert.
        entity.setId(rowId);

        return rowId;
    }


}
