/*
 * Keeps a user's map position and compass heading and turns them into JavaScript calls on a
 * WebView that draws the parking map. drawMoveAnimation() feeds the older stored position and a
 * device store to the calculator, then asks for routes once or animates between the stored
 * positions, and finally shifts the position pair. The heading comes from the orientation sensor
 * between openMapDraw() and closeMapDraw(), and getCurrentAngel() adds it in radians to the map's
 * own direction. clearData() resets the whole state before a new session.
 */
package com.pelnezo.park2_6_2;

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
import com.pelnezo.park2_6_2.bussiness.ParkBussiness;
import com.hikvision.master.util.Logger;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class MapDraw implements SensorEventListener {
	private static final String TAG = MapDraw.class.getName();
	/**
	 * Degrees per radian, used by getRadian() to turn the sensor's degree reading into radians.
	 */
	private static final double Radian = 57.296;
	private final SensorManager mSensorManager;
	private final Sensor orientationSensor;

	// 地图布点数
	private int dotNum = 30;

	private final BlocationCalculator calculator;
	/**
	 * prePos and nowPos are the positions before and after the latest update; all zeros means no
	 * position yet.
	 */
	private double[] prePos = new double[2]; // 上一个位置
	private double[] nowPos = new double[2]; // 当前位置

	/**
	 * Latest azimuth in degrees from the orientation sensor, written on each sensor event.
	 */
	private float alpha = 0;

	// 地图比例尺
	private BlsScale scale = null;
	// 当前地图角度
	private double mapDirection = 0;

	// 延时
	private java.util.Timer mapUpdater = null;

	private WebView myWeb = null;

	/**
	 * Once true, later successful fixes animate movement instead of requesting routes again.
	 */
	private boolean isMapLineDrawed = false;

	/**
	 * Private copy filled by setDeviceStore(), so the caller's store can change without touching
	 * the positioning input.
	 */
	private IBeaconDeviceStore deviceStore = new IBeaconDeviceStore();

	private int num = 0;

	public MapDraw(Context context, double[] pos, WebView wv, Handler handler) {
		prePos[0] = pos[0];
		prePos[1] = pos[1];
		nowPos[0] = pos[0];
		nowPos[1] = pos[1];
		myWeb = wv;
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		orientationSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		calculator = BlocationCalculator.getIns();
	}

	/**
	 * @return 地图是否已画
	 */
	public boolean isMapLineDrawed() {
		return isMapLineDrawed;
	}

	/**
	 * @param isMapLineDrawed
	 *            the isMapLineDrawed to set
	 */
	private void setMapLineDrawed(boolean isMapLineDrawed) {
		this.isMapLineDrawed = isMapLineDrawed;
	}

	public void clearData() {
		setMapLineDrawed(false);
		// New arrays are made rather than zeroed, so arrays handed out earlier by getPrePos() or
		// getNowPos() keep their old values.
		prePos = new double[2];
		nowPos = new double[2];
		alpha = 0.0f;
		scale = null;
		mapDirection = 0;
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
		// 比例尺、地图朝向
		if (0 == nowPos[0] && 0 == nowPos[1]) {
			myWeb.loadUrl("javascript:transferScale(" + nowPos[0] + ", "
					+ nowPos[1] + ")");
		}
		myWeb.loadUrl("javascript:transferMapDirection()");

	}

	private synchronized void updatePersonLocation(double[] newPos) {
		prePos[0] = nowPos[0];
		prePos[1] = nowPos[1];

		nowPos[0] = newPos[0];
		nowPos[1] = newPos[1];
	}

	public boolean isUserLocationGot() {
		// Both coordinates must be non-zero, so a position such as (0, 5) counts as not yet found.
		return 0 != nowPos[0] && 0 != nowPos[1];
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// For the orientation sensor, values[0] is the azimuth in degrees, from 0 to 360.
		alpha = event.values[0];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 定位移动
	 */
	public void drawMoveAnimation() {

		scale =new BlsScale(96199.23025849472,111319.49079327301);
		// 定位
		BlsLocation curLocation = new BlsLocation(prePos[0], prePos[1], 0); // 当前位置
		if (null == scale) {
			// 比例尺还没获取到
			Logger.i(TAG, "drawMoveAnimation:null == scale");
			return;
		}

		Logger.i(TAG,
				"before calculator.getCurrentPosition: prePos[0]=" + prePos[0]
						+ ", prePos[1]=" + prePos[1]);
		Logger.i(TAG, "scale.latScale=" + scale.latScale + ", scale.lngScale="
				+ scale.lngScale);
		// The calculation starts from prePos, the older of the two stored positions.
		double[] newPos = calculator.getCurrentPosition(deviceStore, scale, curLocation);

		if (null == newPos) {
			Logger.e(TAG, "定位计算失败");
			// With no earlier position there is nothing to keep, so the state stays all zeros.
			if (0 == prePos[0] && 0 == prePos[1]) {
				return;
			}

			// 定位计算失败，保持现状，不作变化
			newPos  = prePos;
		} else {
			Logger.i(TAG, "new.latScale=" + newPos[0] + ", new.lngScale="	+ newPos[1]);
			Logger.e(TAG, "定位计算成功");
			if (!isMapLineDrawed) {
				int floorId = deviceStore.getFloorId();
				
				// The second coordinate is passed before the first.
				ParkBussiness.getIns().exeGetSearchRoutesInfoTask(floorId, newPos[1], newPos[0]);
				Logger.i(TAG, "new.latScale=" + newPos[0] + ", new.lngScale="	+ newPos[1]+"sFloorId"+floorId);
				isMapLineDrawed = true;
			}else{
				
				// The animation runs from prePos to nowPos as they stood before this fix; newPos
				// only reaches nowPos in the update below.
				drawMoveAnimation(prePos, nowPos, getCurrentAngel());
				setMapCenter();
			}
			
		}
		// 更新当前位置
		updatePersonLocation(newPos);
	}

	public void setMapCenter(){
		// 设置地图中心点
		myWeb.loadUrl("javascript:Hik.ParkingMapTool.setMapCenter(["
				+ getNowPos()[0] + "," + getNowPos()[1] + "])");
	}
	/**
	 * 定位移动
	 */
	public void drawMoveAnimation(double[] preX1Y1, double[] nowX2Y2,
			double angle) {

		// Arrays.toString gives "[x, y]", so the script receives two array literals, the dot count
		// and the angle as four arguments.
		String temStr = Arrays.toString(preX1Y1) + ","
				+ Arrays.toString(nowX2Y2) + "," + dotNum + "," + angle;

		Logger.d("drawmove", "params>>>" + temStr);

		String javascriptStr =
				"javascript:Hik.ParkingMapTool.setMoveAnimation(" + temStr + ")";

		myWeb.loadUrl(javascriptStr);

		Logger.i(TAG, "call js function-->setMoveAnimation(" + temStr + ")");
	}

	public void setDeviceStore(IBeaconDeviceStore store) {
		// The old entries are dropped first, so devices absent from the new store do not linger.
		this.deviceStore.clear();
		deviceStore.setFloorId(store.getFloorId());
		Iterator<Map.Entry<String, BlsTransmission>> it = store.mDeviceMap
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, BlsTransmission> entity = it.next();
			BlsTransmission bc = entity.getValue();
			String addr = entity.getKey();
			// Each entry is stored as a clone rather than the caller's object.
			bc = bc.clone();
			deviceStore.mDeviceMap.put(addr, bc);
		}
	}

	public double getCurrentAngel() {
		// For example, a map direction of 0 and an azimuth of 90 degrees give 90 / 57.296, about
		// 1.571.
		return mapDirection + getRadian();
	}

	public void drawNavigationLine(String codeMap) {
		// The flag is set before the script runs, so drawMoveAnimation() will animate rather than
		// ask for routes.
		isMapLineDrawed = true;
		String javascriptStr = "javascript:Hik.ParkingMapTool.codeSearchMap("
				+ codeMap + ")";
		Logger.i(TAG, "call js function drawNavigationLine-->" + javascriptStr);
		myWeb.loadUrl(javascriptStr);
	}

	public void drawBluetoothLine() {
		isMapLineDrawed = true;
		String javascriptStr = "javascript:Hik.ParkingMapTool.searchBluetooth()";
		Logger.i(TAG, "call js function drawNavigationLine-->" + javascriptStr);
		myWeb.loadUrl(javascriptStr);
	}

	public void drawPoint(double coordX, double coordY) {
		String javascriptStr = "javascript:Hik.ParkingMapTool.addStartSymbol(["
				+ coordX + "," + coordY + "])";
		Logger.i(TAG, "call js function-->" + javascriptStr);
		myWeb.loadUrl(javascriptStr);
	}

	public void openMapDraw() {
		// alpha only follows the device while this listener is registered.
		mSensorManager.registerListener(this, orientationSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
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

	public void setNowPos(double[] nowPos) {
		// The array is stored by reference, so later changes the caller makes to it move the
		// stored position.
		this.nowPos = nowPos;
	}

	public float getAlpha() {
		return alpha;
	}

	private double getRadian() {
		return alpha / Radian;
	}

	/**
	 * 动画布点数量
	 * 
	 * @param dotNum
	 *            the dotNum to set
	 */
	public void setDotNum(int dotNum) {
		// Zero or negative counts are ignored and the previous count stays.
		if (dotNum > 0) {
			this.dotNum = dotNum;
		}
	}

}
