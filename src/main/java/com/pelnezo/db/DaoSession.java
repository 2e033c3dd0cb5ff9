package com.pelnezo.db;

import android.database.sqlite.SQLiteDatabase;

import com.pelnezo.db.bean.GeoServerInfoCollect;
import com.pelnezo.db.bean.IBeaconCollect;
import com.pelnezo.db.bean.ParkInfoCollect;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * The type Dao session.主要是得到三个表对象然后做些操作
 *
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each config is cloned from the shared map, so this session gets its own identity scope.
     * Filling or clearing it does not touch other sessions built from the same map.
     */
    private final DaoConfig iBeaconCollectDaoConfig;
    private final DaoConfig mParkInfoCollectDaoConfig;
    private final DaoConfig mGeoServerInfoCollectDaoConfig;


    private final IBeaconCollectDao iBeaconCollectDao;
    private final ParkInfoCollectDao mParkInfoCollectDao;
    private final GeoServerInfoCollectDao mGeoServerInfoCollectDao;

    /**
     * Instantiates a new Dao session.
     *
     * @param db                        the db
     * @param type                      the type
     * @param daoConfigMap              the dao config map
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?,?>>, DaoConfig>
                              daoConfigMap) {
        super(db);

        iBeaconCollectDaoConfig = daoConfigMap.get(IBeaconCollectDao.class).clone();
        iBeaconCollectDaoConfig.initIdentityScope(type);

        mParkInfoCollectDaoConfig = daoConfigMap.get(ParkInfoCollectDao.class).clone();
        mParkInfoCollectDaoConfig.initIdentityScope(type);

        mGeoServerInfoCollectDaoConfig = daoConfigMap.get(GeoServerInfoCollectDao.class).clone();
        mGeoServerInfoCollectDaoConfig.initIdentityScope(type);


        // The configs must be cloned and scoped before this point, because each DAO is bound to
        // its config and to this session when it is built.
        iBeaconCollectDao = new IBeaconCollectDao(iBeaconCollectDaoConfig, this);
        mParkInfoCollectDao = new ParkInfoCollectDao(mParkInfoCollectDaoConfig, this);
        mGeoServerInfoCollectDao = new GeoServerInfoCollectDao(mGeoServerInfoCollectDaoConfig, this);

        // Registering maps each entity class to its DAO, so the session's generic entity methods
        // can find the right table.
        registerDao(IBeaconCollect.class, iBeaconCollectDao);
        registerDao(ParkInfoCollect.class, mParkInfoCollectDao);
        registerDao(GeoServerInfoCollect.class, mGeoServerInfoCollectDao);

    }

    /**
     * Clear.
     */
    public void clear() {
        // Only the in-memory identity caches are emptied here. No table rows are deleted.
        iBeaconCollectDaoConfig.getIdentityScope().clear();
        mParkInfoCollectDaoConfig.getIdentityScope().clear();
        mGeoServerInfoCollectDaoConfig.getIdentityScope().clear();
    }

    /**
     * Gets i beacon collect dao.
     *
     * @return the i beacon collect dao
     */
    public IBeaconCollectDao getIBeaconCollectDao() {
        return iBeaconCollectDao;
    }

    /**
     * Gets park info collect dao.
     *
     * @return the park info collect dao
     */
    public ParkInfoCollectDao getParkInfoCollectDao() {
        return mParkInfoCollectDao;
    }

    /**
     * Gets geo server info collect dao.
     *
     * @return the geo server info collect dao
     */
    public GeoServerInfoCollectDao getGeoServerInfoCollectDao() {
        return mGeoServerInfoCollectDao;
    }




}
