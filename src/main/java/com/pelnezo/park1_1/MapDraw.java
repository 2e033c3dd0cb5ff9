/*
 * Keeps the user's previous and current longitude and latitude, the compass heading and the map
 * rotation, and turns them into JavaScript calls on the map WebView. The heading comes from the
 * orientation sensor between openMapDraw and closeMapDraw. drawMoveAnimation computes a fix from
 * this object's own beacon store, which setDeviceStore fills. On the first fix it requests a
 * route; on later fixes it animates and recenters, then shifts the current point into prePos.
 * isMapLineDrawed records whether a route or line has been requested, and clearData resets it
 * together with the positions.
 */
package com.pelnezo.park1_1;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.webkit.WebView;

import com.pelnezo.bls.BlocationCalculator;
import com.pelnezo.bls.BlsLocation;
import com.pelnezo.bls.BlsScale;
import com.pelnezo.bls.BlsTransmission;
import com.pelnezo.db.IBeaconDeviceStore;
import com.pelnezo.park1_1.bussiness.ParkLocationBussiness;
import com.hikvision.master.util.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class MapDraw implements SensorEventListener {
    private static final String TAG = MapDraw.class.getName();

    /**
     * Degrees per radian; getRadian divides the sensor heading by it, e.g. 90 degrees gives about
     * 1.571.
     */
    private static final double Radian = 57.296;

    /**
     * Sent as the third argument of setMoveAnimation; setDotNum ignores values of zero or less.
     */
    private int dotNum = 30;												// 线段划分的小线段数

    /**
     * Index 0 holds longitude and index 1 latitude; a pair of zeros means no fix yet, as
     * isUserLocationGot and drawMoveAnimation test.
     */
    private double[] prePos = new double[2];  								// 之前的经纬度
    private double[] nowPos = new double[2];								// 现在的经纬度
    private float alpha = 0.0f;												// 现今方向与正北方向夹角
    private BlsScale scale = null;
    private double mapDirection = 0.0;										// 地图的方向

    private Timer mapUpdater = null;
    private Context mActivity = null;
    private WebView myWeb = null;
    private boolean isMapLineDrawed = false;

    private final SensorManager mSensorManager;
    private final Sensor orientationSensor;
    private final BlocationCalculator calculator; //位置计算
    /**
     * Positioning store for drawMoveAnimation. setDeviceStore refills it, so positioning sees only
     * the beacons last copied in.
     */
    private IBeaconDeviceStore deviceStore = new IBeaconDeviceStore();// 存储本次添加的设备
    private int num = 0;

    public MapDraw(Context context, double[] pos, WebView myWeb, Handler mHandler) {

        // Both points start at the given position, so with the activity's start point {120.216,
        // 30.2116} a failed first calculation falls back to prePos instead of returning early.
        prePos[0] = pos[0];
        prePos[1] = pos[1];
        nowPos[0] = pos[0];
        nowPos[1] = pos[1];

        this.myWeb = myWeb;
        mActivity = context;

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        calculator = BlocationCalculator.getIns();
    }

    public boolean isMapLineDrawed() {
        return isMapLineDrawed;
    }

    private void setMapLineDrawed(boolean isMapLineDrawed) {
        this.isMapLineDrawed = isMapLineDrawed;
    }

    /**
     * Replaces both arrays instead of zeroing them, so arrays returned earlier by getPrePos or
     * getNowPos keep their old values; afterwards isUserLocationGot returns false.
     */
    public void clearData() {
        setMapLineDrawed(false);

        prePos = new double[2];
        nowPos = new double[2];
        alpha = 0.0f;
        scale = null;
        mapDirection = 0.0;
    }

    private void showSensorListInfo() {
        List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        Logger.i(TAG, "--------------");
        for (Sensor sensor : sensorList) {
            Logger.i(TAG, sensor.getType() + "---" + sensor.getName());
        }
        Logger.i(TAG, "--------------");
    }

    public void updateMapParams() {
        // transferScale is called only when no fix is held, with those zero values;
        // transferMapDirection is called in every case.
        if (0.0 == nowPos[0] && 0.0 == nowPos[1]) {
            myWeb.loadUrl("javascript:transferScale("+ nowPos[0]+", "+ nowPos[1]+")");
        }

        myWeb.loadUrl("javascript:transferMapDirection()");
    }

    /**
     * Shifts the current point into prePos, then copies pos into nowPos element by element.
     * Passing prePos itself, as the fallback in drawMoveAnimation does, leaves both arrays equal
     * to the old current point.
     */
    private synchronized void updatePersonLocation(double[] pos) {
        prePos[0] = nowPos[0]; //更新prePos
        prePos[1] = nowPos[1];

        nowPos[0] = pos[0];
        nowPos[1] = pos[1];
    }

    public boolean isUserLocationGot() {
        // Both coordinates must be non-zero, so a position with either value exactly 0.0 counts as
        // no fix.
        return 0.0 != nowPos[0] && 0.0 != nowPos[1];
    }

    /**
     * 传感器的回调函数，更新方向
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // For the orientation sensor, values[0] is the azimuth in degrees, which getRadian later
        // converts.
        alpha = sensorEvent.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 绘制人物移动路线
     */
    public void drawMoveAnimation() {
        // 绘制新的人物位置
        // 获取经纬度

        //TODO 暂用固定的scale信息
        scale = new BlsScale(96199.23025849472, 111319.49079327301);

        BlsLocation preLocation = new BlsLocation(prePos[0], prePos[1], 0);
        if (null == scale) {
            Logger.i(TAG, "drawMoveAnimation:null == scale");
            return;
        }

        Logger.i(TAG, "before calculator.getCurrentPosition: prePos[0]=" + prePos[0] + ", prePos[1]=" + prePos[1]);
        Logger.i(TAG, "scale.latScale=" + scale.latScale + ", scale.lngScale=" + scale.lngScale);
        // Positions from this object's own store, not the activity's scan store, using the last
        // point as the prior location.
        double[] newPos = calculator.getCurrentPosition(deviceStore, scale, preLocation);

        if (null == newPos) {//定位计算失败
            Logger.e(TAG, "定位计算失败");
            // With no earlier point there is nothing to fall back on. With one, e.g. prePos A and
            // nowPos B, the fallback ends with both arrays at B.
            if (prePos[0] == 0.0 && prePos[1] == 0.0) { //在没有定位成功前, 不动画
                return;
            } else { //以上一次定位点为准进行定位
                newPos = prePos; //注意, prePos[0]是经度, prePos[1]是纬度
            }
        } else {//定位计算成功
            Logger.i(TAG, "new.latScale=" + newPos[0] + ", new.lngScale=" + newPos[1]);
            Logger.e(TAG, "定位计算成功");
            // The first successful fix requests a route from the floor id and the fix, passing
            // latitude before longitude. Later fixes animate between the two points held before
            // this update: with prePos A and nowPos B the animation runs A to B, then A becomes B
            // and B becomes the new fix.
            if (!isMapLineDrawed) {
                int floorId = deviceStore.getFloorId();
                ParkLocationBussiness.getIns().exeGetSearchRoutesInfoTask(floorId, newPos[1], newPos[0]);
                Logger.i(TAG, "new.latScale=" + newPos[0] + ", new.lngScale=" + newPos[1] + "sFloorId" + floorId);
                isMapLineDrawed = true;
            } else {
                drawMoveAnimation(prePos, nowPos, getCurrentAngel());
                setMapCenter();
            }
        }

        updatePersonLocation(newPos); //按照定位结果更新prePos, NowPos
    }

    public void setMapCenter() {
        // Centers on nowPos, which at this point is still the point held before the new fix is
        // stored.
        myWeb.loadUrl("javascript:Hik.ParkingMapTool.setMapCenter([" + getNowPos()[0] + "," + getNowPos()[1] + "])");
    }

    public void drawMoveAnimation(double[] prePosition, double[] nowPosition, double angle) {
        // Arrays.toString yields JavaScript array literals, e.g. [120.216, 30.2116],[120.217,
        // 30.212],30,1.57, so the page receives two coordinate arrays, the segment count and the
        // angle.
        String params = Arrays.toString(prePosition) + "," + Arrays.toString(nowPosition) + "," + dotNum + "," + angle;
        Logger.d("drawmove", "params>>>" + params);

        myWeb.loadUrl("javascript:Hik.ParkingMapTool.setMoveAnimation(" + params + ")");
        Logger.i(TAG, "call js function-->setMoveAnimation(" + params + ")");
    }

    public void setDeviceStore(IBeaconDeviceStore store) {
        // Clears first so beacons missing from the new store do not linger. Each entry added is
        // the clone() of the source value, and the source map itself is not kept.
        deviceStore.clear();
        deviceStore.setFloorId(store.getFloorId());
        for (Map.Entry<String, BlsTransmission> entry : store.mDeviceMap.entrySet()) {
            BlsTransmission value = entry.getValue();
            String key = entry.getKey();
            BlsTransmission blsTransmission = value.clone();
            deviceStore.mDeviceMap.put(key, blsTransmission);
        }
    }

    public double getCurrentAngel() {
        // Adds the heading in radians to mapDirection, e.g. mapDirection 0.5 and alpha 90 give 0.5
        // + 1.571 = 2.071.
        return mapDirection + getRadian();
    }

    public void drawNavigationLine(String params) {
        // Marks the line as drawn, so later successful fixes in drawMoveAnimation animate instead
        // of requesting a route.
        isMapLineDrawed = true;
        String urlStr = "javascript:Hik.ParkingMapTool.codeSearchMap(" + params + ")";
        Logger.i(TAG, "call js function drawNavigationLine-->" + urlStr);
        myWeb.loadUrl(urlStr);
    }

    public void drawBluetoothLine() {
        isMapLineDrawed = true;
        String urlStr = "javascript:Hik.ParkingMapTool.searchBluetooth()";
        Logger.i(TAG, "call js function drawNavigationLine-->" + urlStr);
        myWeb.loadUrl(urlStr);
    }

    public void drawPoint(double lon, double lat) {
        String urlStr = "javascript:Hik.ParkingMapTool.addStartSymbol([" + lon + "," + lat + "])";
        Logger.i(TAG, "call js function-->" + urlStr);
        myWeb.loadUrl(urlStr);
    }

    public void openMapDraw() {
        // Registering again after closeMapDraw resumes heading updates at the normal rate.
        mSensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void closeMapDraw() {
        mSensorManager.unregisterListener(this);
    }

    private String getPrePosStr() {
        return Arrays.toString(prePos);
    }

    public String getNowPosStr() {
        return Arrays.toString(nowPos);
    }

    public void setScale(BlsScale scale) {
        this.scale = scale;
    }

    public double getMapDirection() {
        return mapDirection;
    }

    public void setMapDirection(double mapDirection) {
        this.mapDirection = mapDirection;
    }

    public double[] getPrePos() {
        return prePos;
    }

    public double[] getNowPos() {
        return nowPos;
    }

    /**
     * Keeps the caller's array itself, so later writes by updatePersonLocation also change that
     * array.
     */
    public void setNowPos(double[] nowPos) {
        this.nowPos = nowPos;
    }

    public float getAlpha() {
        return alpha;
    }

    private double getRadian() {
        return this.alpha / Radian;
    }

    public void setDotNum(int dotNum) {
        if (dotNum > 0)
            this.dotNum = dotNum;
    }
}
