/*
 * Keeps the beacons currently heard, keyed by Bluetooth address, as BlsTransmission records that
 * carry a surveyed position. Each addDevice overload looks the beacon up by major and minor
 * through DbService's IBeaconCollect query builder and builds a BlsLocation from the first
 * matching row's longitude and latitude. Beacons with no matching row are logged and not stored.
 * The overload taking a scanned iBeacon also records that row's floor id. Callers then read the
 * map through getBlsTransmissionArray or getFirstData. DbService.getInstance() empties the beacon
 * table when it first creates its instance, so rows must be saved after that first call for
 * lookups here to find them.
 */
package com.pelnezo.db;

import com.example.bluetooth.le.iBeaconClass;
import com.pelnezo.bls.BlsBeacon;
import com.pelnezo.bls.BlsLocation;
import com.pelnezo.bls.BlsTransmission;
import com.pelnezo.db.bean.IBeaconCollect;
import com.hikvision.master.util.Logger;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.IBeaconDevice;
import uk.co.alt236.bluetoothlelib.util.IBeaconUtils;

/**
 * The type I beacon device store.
 */
public class IBeaconDeviceStore {

    private final static String TAG = IBeaconDeviceStore.class.getName();

    // ------------------------
    // FloorID

    /**
     * Gets floor id.
     *
     * @return the Floor id
     */

    public int getFloorId() {
        return floorId;
    }

    /**
     * Sets floor id.
     *
     * @param floorId the floor id
     */
    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    /**
     * Defaults to 0. The iBeacon overload of addDevice overwrites it on every matched beacon, so
     * it holds the floor of the most recently matched one.
     */
    private int floorId;

    /**
     * The M device map.
     */
    public Map<String, BlsTransmission> mDeviceMap = new HashMap<String, BlsTransmission>();

    /**
     * Add device.  add the lists
     *
     * @param newDevice the new device
     */

    public void addDevice(BluetoothLeDevice newDevice) {

        // Scan records that are not iBeacon advertisements are dropped without logging.
        if (IBeaconUtils.isThisAnIBeacon(newDevice)) {

            IBeaconDevice tempDevice = new IBeaconDevice(
                    newDevice);

            // A beacon seen before is refreshed in place with its new power, timestamp and
            // accuracy. The location found on the first sighting is kept, so repeat sightings cost
            // no database query.
            if (mDeviceMap.containsKey(tempDevice.getAddress())) {

                // ------------------------------
                // Update the device instead, since
                // we found it in the array
                BlsTransmission temp = mDeviceMap
                        .get(tempDevice.getAddress());
                temp.getBeacon().setMeasuredPower(
                        tempDevice.getCalibratedTxPower());
                temp.setTimestamp(tempDevice.getTimestamp());

                temp.setAccuracy(tempDevice.getAccuracy());

            } else {

                // ---------------------
                // Add the device to the array, since it is
                // a new one.
                List<IBeaconCollect> iBeaconCollects = null;

                // A failing query only prints its stack trace and leaves the list null, so it ends
                // in the same "no data" branch as an empty result.
                try {
                    // 根据majoy和minor到本地数据库里查询固定点坐标信息
                    QueryBuilder<IBeaconCollect> qb = DbService
                            .getInstance().getIBeaconCollectQueryBuilder();

                    iBeaconCollects = qb
                            .where(IBeaconCollectDao.Properties.Major
                                            .eq(tempDevice.getMajor()),
                                    IBeaconCollectDao.Properties.Minor
                                            .eq(tempDevice.getMinor()))
                            .list();
                } catch (Exception e) {
                    // ------------------
                    // TODO 数据库查询异常
                    e.printStackTrace();
                }

                if (null != iBeaconCollects && !iBeaconCollects.isEmpty()) {

                    // When several rows share the same major and minor, only the first one
                    // returned is used.
                    IBeaconCollect mBeaconCollect = iBeaconCollects
                            .get(0);

                    double longitude = mBeaconCollect.getLongitude();
                    double latitude = mBeaconCollect.getLatitude();
                    // Surveyed rows carry no height, so every location is placed at altitude 0.
                    double altitude = 0;
                    BlsLocation location = new BlsLocation(longitude, latitude,
                            altitude);

                    BlsBeacon beacon = new BlsBeacon(tempDevice.getMajor(),
                            tempDevice.getMinor(),
                            tempDevice.getCalibratedTxPower(), location);
                    BlsTransmission mBlsTransmission = new BlsTransmission(
                            beacon, tempDevice.getTimestamp(),
                            tempDevice.getRssi(), tempDevice.getAccuracy());

                    mDeviceMap.put(newDevice.getAddress(), mBlsTransmission);
                } else {
                    // ------------------
                    // TODO 数据库查询异常或无数据
                    Logger.e("IVMS_MCU_Park_Lib", "IBeacon数据库查询异常或无数据");
                }
            }
        }
    }

    /**
     * Add device from a scanned iBeacon.
     *
     * @param iBeacon the i beacon
     */
    public void addDevice(iBeaconClass.iBeacon iBeacon) {
        // A null beacon is logged and ignored, and the map and floorId stay unchanged.
        if (iBeacon == null) {
            Logger.i(TAG, "iBeacon is null");
            return;
        }

        {

            // ---------------------
            // Add the device to the array, since it is
            // a new one.
            List<IBeaconCollect> iBeaconCollects = null;

            try {
                // 根据majoy和minor到本地数据库里查询固定点坐标信息
                QueryBuilder<IBeaconCollect> qb = DbService
                        .getInstance().getIBeaconCollectQueryBuilder();



                qb.list();

                iBeaconCollects = qb
                        .where(IBeaconCollectDao.Properties.Major
                                        .eq(iBeacon.major),
                                IBeaconCollectDao.Properties.Minor
                                        .eq(iBeacon.minor))
                        .list();
            } catch (Exception e) {
                // ------------------
                // TODO 数据库查询异常
                e.printStackTrace();
            }

            if (null != iBeaconCollects && !iBeaconCollects.isEmpty()) {
                Logger.e("IVMS_MCU_Park_Lib", "IBeacon++数据库查询到数据");
                floorId = iBeaconCollects.get(0).getFloorId();
                IBeaconCollect mBeaconCollect = iBeaconCollects.get(0);

                double longitude = mBeaconCollect.getLongitude();
                double latitude = mBeaconCollect.getLatitude();
                double altitude = 0;
                BlsLocation location = new BlsLocation(longitude, latitude,
                        altitude);

                BlsBeacon beacon = new BlsBeacon(iBeacon.major, iBeacon.minor,
                        iBeacon.txPower, location);

                beacon.setUuid(iBeacon.proximityUuid);
                beacon.setMacAddr(iBeacon.bluetoothAddress);


                // The timestamp is taken from the device clock at the moment of insertion, and the
                // beacon's distance estimate is passed in the accuracy slot.
                BlsTransmission mBlsTransmission = new BlsTransmission(
                        beacon, System.currentTimeMillis(),
                        iBeacon.rssi, iBeacon.distance);

                Iterator<Map.Entry<String, BlsTransmission>> i = mDeviceMap.entrySet().iterator();
                Boolean isContainKey = false;

                while (i.hasNext()) {

                    Map.Entry mapEntry = i.next();
                    String key = mapEntry.toString();

                    if (key.equals(iBeacon.bluetoothAddress)) {
                        isContainKey = true;
                    }

                }

                if (isContainKey == false) {
                    mDeviceMap.put(iBeacon.bluetoothAddress,
                            mBlsTransmission);
                }

            } else {
                // ------------------
                // TODO 数据库查询异常或无数据
                Logger.e("IVMS_MCU_Park_Lib", "IBeacon++数据库查询异常或无数据");
            }
        }
    }

    /**
     * Clear.
     */
    public void clear() {
        // Only the beacon map is emptied. floorId keeps its last value.
        mDeviceMap.clear();
    }

    /**
     * Size int.
     *
     * @return the int
     */
    public int size() {
        return isEmpty() ? 0 : mDeviceMap.size();
    }

    /**
     * Is empty boolean.
     *
     * @return the boolean
     */
    public boolean isEmpty() {
        return mDeviceMap.isEmpty();
    }

    /**
     * Gets bls transmission array.
     *
     * @return the bls transmission array
     */
    public BlsTransmission[] getBlsTransmissionArray() {
        // Returns null rather than an empty array when nothing is stored, so callers must check
        // for null. Element order follows HashMap iteration, not the order of arrival or signal
        // strength.
        BlsTransmission[] results = null;

        if (!isEmpty()) {
            results = mDeviceMap.values().toArray(
                    new BlsTransmission[size()]);
        }

        return results;
    }

    /**
     * Gets first data.
     *
     * @return the first data
     */
    public BlsTransmission getFirstData() {
        // Returns whichever entry the HashMap iterates first, which need not be the earliest
        // added. Returns null when the map is empty.
        return size() == 0 ? null : mDeviceMap.entrySet().iterator().next().getValue();
    }
}
