package com.pelnezo.db;

import com.pelnezo.application.Initializer;
import com.pelnezo.db.bean.GeoServerInfoCollect;
import com.pelnezo.db.bean.IBeaconCollect;
import com.pelnezo.db.bean.ParkInfoCollect;
import com.hikvision.master.util.Logger;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * The type Db service.
 */
public class DbService {
    private static DaoMaster daoMaster;
    private static DaoSession mDaoSession;

    private static DbService instance;

    private final static String TAG = DbService.class.getName();

    private IBeaconCollectDao iBeaconCollectDao;
    private ParkInfoCollectDao mParkInfoCollectDao;
    private GeoServerInfoCollectDao mGeoServerInfoCollectDao;

    private DbService() {

    }
    /**
     * Get singleton instance of DbService.
     *
     * @return the DbService instance
     */
    public synchronized static DbService getInstance() {

        // Synchronized, so only one instance is ever built. On that first build the IBeaconCollect
        // and GeoServerInfoCollect tables are emptied, while ParkInfoCollect rows are kept. Rows
        // saved to those two tables before the first call are therefore lost, and data meant to be
        // found later must be saved after it.
        if (instance == null) {

            instance = new DbService();

            mDaoSession = getDaoSession();
            instance.iBeaconCollectDao = mDaoSession
                    .getIBeaconCollectDao();

            instance.mParkInfoCollectDao = mDaoSession
                    .getParkInfoCollectDao();

            instance.mGeoServerInfoCollectDao = mDaoSession
                    .getGeoServerInfoCollectDao();

            instance.deleteAllIBeaconCollect();
            instance.deleteAllGeoServerInfoCollect();

        }

        return instance;
    }

    /**
     * The session is created lazily on first use, and every later call returns that same session.
     */
    public static DaoSession getDaoSession() {

        if (null == mDaoSession) {

            if (null == daoMaster)
                daoMaster = getDaoMaster();

            mDaoSession = daoMaster.newSession();

        }

        return mDaoSession;
    }
    /**
     *Get DaoMaster instance
     * @return the DaoMaster instance
     */
    private static DaoMaster getDaoMaster() {

        // The database file is named "collect_db" and is opened writable. Initializer must already
        // hold the application when this first runs, because the context comes from it.
        if (null == daoMaster) {

            final String DATABASE_NAME = "collect_db";

            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(Initializer.getApplication().getApplicationContext(), DATABASE_NAME,
                    null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());

        }

        return daoMaster;

    }
    /**
     * Load IBeaconCollect by id
     * @param id the IBeaconCollect id
     * @return the iBeaconCollect
     */
    public IBeaconCollect loadIBeaconCollect(long id) {

        // Returns null when no row has this id. The other load methods behave the same way.
        return iBeaconCollectDao.load(id);

    }
    /**
     * Load ParkInfoCollectDao by id
     * @param id the ParkInfoCollectDao id
     * @return the parkInfoCollect
     */
    public ParkInfoCollect loadParkInfoCollect(long id) {

        return mParkInfoCollectDao.load(id);
    }
    /**
     * Load GeoServerInfoCollect by id
     * @param id the GeoServerInfoCollectDao id
     * @return the geoServerInfoCollect
     */

    public GeoServerInfoCollect loadGeoServerInfoCollect(long id) {

        return mGeoServerInfoCollectDao.load(id);
    }
    /**
     * Load all iBeaconCollect
     * @return the iBeaconCollects
     */
    public List<IBeaconCollect> loadAllIBeaconCollect() {

        return iBeaconCollectDao.loadAll();

    }
    /**
     * Load all parkInfoCollect
     * @return the parkInfoCollects
     */
    public List<ParkInfoCollect> loadAllParkInfoCollect() {

        return mParkInfoCollectDao.loadAll();
    }
    /**
     * Load all
     * @return the geoServerInfoCollects
     */

    public List<GeoServerInfoCollect> loadAllGeoServerInfoCollect() {

        return mGeoServerInfoCollectDao.loadAll();
    }
    /**
     * Query IBeaconCollect
     * @param where   the condition
     * @param params  the query arguments
     * @return the iBeaconCollects
     * @throws Exception the exception
     */
    @Deprecated
    public List<IBeaconCollect> queryIBeaconCollect(String where,
                                                    String... params) throws Exception {

        // The where text is appended to the entity's SELECT, and params fill its ? placeholders in
        // order.
        return iBeaconCollectDao.queryRaw(where, params);
    }

    /**
     * Save IBeaconCollect.
     * @param iBeaconCollect the iBeaconCollect
     * @return the long
     */
    public long saveIBeaconCollect(IBeaconCollect iBeaconCollect) {
        // An entity with a null id is inserted as a new row and gets the generated id. A set id
        // replaces the row that has that id. Either way the row id is returned.
        return iBeaconCollectDao.insertOrReplace(iBeaconCollect);
    }

    /**
     * Save ParkInfoCollect.
     * @param parkInfoCollect the parkInfoCollect
     * @return the long
     */
    public long saveParkInfoCollect(ParkInfoCollect parkInfoCollect) {
        return mParkInfoCollectDao.insertOrReplace(parkInfoCollect);
    }
    /**
     * Save GeoServerInfoCollect.
     * @param geoServerInfoCollect the geoServerInfoCollect
     * @return the long
     */
    public long saveGeoServerInfoCollect(GeoServerInfoCollect geoServerInfoCollect) {
        return mGeoServerInfoCollectDao.insertOrReplace(geoServerInfoCollect);
    }
    /**
     * Save the lists of IBeaconCollect
     * @param iBeaconCollects the lists of IBeaconCollect
     */
    public void saveIBeaconCollectLists(List<IBeaconCollect> iBeaconCollects) {

        // A null or empty list returns at once and logs nothing.
        if (null == iBeaconCollects || iBeaconCollects.isEmpty())
            return;

        // Each element is written by its own statement with no enclosing transaction. A failure
        // partway through leaves the earlier elements stored.
        for (int i = 0; i < iBeaconCollects.size(); i++) {
            IBeaconCollect iBeaconCollect = iBeaconCollects.get(i);
            iBeaconCollectDao.insertOrReplace(iBeaconCollect);
        }
        Logger.i(TAG, "saveIBeaconCollectLists done");

    }
    /**
     * Save the lists of ParkInfoCollect
     * @param parkInfoCollects the lists of ParkInfoCollect
     */
    public void saveParkInfoCollectLists(List<ParkInfoCollect> parkInfoCollects) {

        if (null == parkInfoCollects || parkInfoCollects.isEmpty())
            return;

        for (int i = 0; i < parkInfoCollects.size(); i++) {
            ParkInfoCollect mParkInfoCollect = parkInfoCollects.get(i);
            mParkInfoCollectDao.insertOrReplace(mParkInfoCollect);
        }
        Logger.i(TAG, "saveParkInfoCollectLists done");
    }

    /**
     * Save the lists of GeoServerInfoCollect
     * @param mGeoServerInfoCollects the lists of GeoServerInfoCollect
     */
    public void saveGeoServerInfoCollectLists(List<GeoServerInfoCollect> mGeoServerInfoCollects) {

        if (null == mGeoServerInfoCollects || mGeoServerInfoCollects.isEmpty())
            return;


        for (int i = 0; i < mGeoServerInfoCollects.size(); i++) {
            GeoServerInfoCollect mGeoServerInfoCollect = mGeoServerInfoCollects.get(i);
            mGeoServerInfoCollectDao.insertOrReplace(mGeoServerInfoCollect);
        }
        Logger.i(TAG, "saveGeoServerInfoCollectLists done");
    }
    /**
     * Delete all IBeaconCollects
     */
    public void deleteAllIBeaconCollect() {
        // Clears the whole table, with no filter.
        iBeaconCollectDao.deleteAll();
    }

    /**
     * Delete all ParkInfoCollects
     */

    public void deleteAllParkInfoCollect() {
        mParkInfoCollectDao.deleteAll();
    }
    /**
     * Delete all GeoServerInfoCollects
     */
    public void deleteAllGeoServerInfoCollect() {

        mGeoServerInfoCollectDao.deleteAll();
    }

    /**
     * Delete by IBeaconCollect id
     * @param id the IBeaconCollect id
     */
    public void deleteIBeaconCollect(long id) {
        // Deleting an id that has no row is not an error; nothing changes.
        iBeaconCollectDao.deleteByKey(id);
    }
    /**
     * Delete by ParkInfoCollect id
     * @param id the ParkInfoCollect id
     */
    public void deleteParkInfoCollect(long id) {
        mParkInfoCollectDao.deleteByKey(id);
    }

    /**
     * Delete by GeoServerInfoCollect id
     * @param id the GeoServerInfoCollect id
     */
    public void deleteGeoServerInfoCollect(long id) {
        mGeoServerInfoCollectDao.deleteByKey(id);
    }

    /**
     * Delete the IBeaconCollect
     * @param iBeaconCollect the iBeaconCollect
     */
    public void deleteIBeaconCollect(IBeaconCollect iBeaconCollect) {
        // Deletes by the entity's id only; its other fields are not compared.
        iBeaconCollectDao.delete(iBeaconCollect);
    }
    /**
     * Delete the ParkInfoCollect
     * @param parkInfoCollect the parkInfoCollect
     */
    public void deleteParkInfoCollect(ParkInfoCollect parkInfoCollect) {
        mParkInfoCollectDao.delete(parkInfoCollect);
    }

    /**
     * Delete the GeoServerInfoCollect
     * @param mGeoServerInfoCollect the geoServerInfoCollect
     */
    public void deleteGeoServerInfoCollect(GeoServerInfoCollect mGeoServerInfoCollect) {
        mGeoServerInfoCollectDao.delete(mGeoServerInfoCollect);
    }
    /**
     * Get IBeaconCollect QueryBuilder
     * @return the IBeaconCollect QueryBuilder
     */
    public QueryBuilder<IBeaconCollect> getIBeaconCollectQueryBuilder() {
        // Each call returns a fresh builder from the shared session, so conditions added to one
        // builder do not carry over to the next.
        return getDaoSession().getIBeaconCollectDao().queryBuilder();
    }
    /**
     * Get ParkInfoCollect QueryBuilder
     * @return the ParkInfoCollect QueryBuilder
     */
    public QueryBuilder<ParkInfoCollect> getParkInfoCollectQueryBuilder() {
        return getDaoSession().getParkInfoCollectDao().queryBuilder();
    }

    /**
     * Get GeoServerInfoCollect QueryBuilder
     * @return the GeoServerInfoCollect QueryBuilder
     */
    public QueryBuilder<GeoServerInfoCollect> getGeoServerInfoCollectQueryBuilder() {
        return getDaoSession().getGeoServerInfoCollectDao().queryBuilder();
    }


}
