package com.pelnezo.bls;

import com.pelnezo.application.Initializer;
import com.pelnezo.db.IBeaconDeviceStore;
import com.hikvision.master.util.Logger;

/**
 * 算点的控制类
 */
public class BlocationCalculator {

	/**
	 * 成功调用计算当前点的位置
	 */
	private final int HIK_BLS_LOCATION_OK = 0;
	/**
	 * 定位失败
	 */
	private final int HIK_BLS_LOCATION_FAILED = 1;
	/**
	 * 有效扫描数据太少
	 */
	private final int HIK_BLS_TRANSMISSIONS_FEW = 2;
	/**
	 * 没有扫描到蓝牙基站
	 */
	private final int HIK_BLS_NO_BEACONS = 3;
	/**
	 * 接口输入参数错误
	 */
	private final int HIK_BLS_PARAM_NULL = 4;

	/**
	 * 定位算法中执行返回值
	 */
	public native int calcPosition(BlsTransmission[] zztAllTs, int tNum,
			BlsLocation origin, BlsLocation latedLocation, BlsScale mScale,
			BlsLocation calculatedLocation);

	private static final String TAG = BlocationCalculator.class.getName();
	private static BlocationCalculator instance;

	static {
		System.loadLibrary("Bls");
	}

	public static synchronized BlocationCalculator getIns() {
		if (instance == null) {
			instance = new BlocationCalculator();
		}
		return instance;
	}

	private BlocationCalculator() {
		System.loadLibrary("Bls");
	}

	/**
	 * 计算当前绝对坐标点
	 * 
	 * @param mScanedList
	 *            扫描到的基站数据
	 * @param mScale
	 *            地图比例尺信息
	 * @param preLocation
	 *            上一次计算的绝对坐标点位置
	 * 
	 * @return 当前坐标（经度、纬度），无法得到时为 null
	 */
	public double[] getCurrentPosition(IBeaconDeviceStore mScanedList,
			BlsScale mScale, BlsLocation preLocation) {
		if (mScanedList == null || mScanedList.isEmpty() || mScale == null || preLocation == null){
			Logger.e("IVMS_MCU_Park_Lib", "getCurrentPosition参数错误");
			return null;
		}

		double[] currentPosition = null;
		BlsTransmission[] zztAllTs = mScanedList.getBlsTransmissionArray();
		int tNum = mScanedList.size();
		BlsLocation calculatedLocation = new BlsLocation();
		// 获取地图原点
		BlsLocation origin = Initializer.getInstance().getOrigin();
		if (null == origin) {
			Logger.e(TAG,
					"地图原点数据为空，未下载地图原点或者下载出错");
			return null;
		}
		int result = calcPosition(zztAllTs, tNum, origin, preLocation, mScale,
				calculatedLocation);

		switch (result) {
		case HIK_BLS_LOCATION_OK:
			currentPosition = new double[] { calculatedLocation.getLng(),
					calculatedLocation.getLat() };
			break;
		case HIK_BLS_LOCATION_FAILED:
			Logger.i(TAG, "定位失败：");
			break;
		case HIK_BLS_TRANSMISSIONS_FEW:
			Logger.i(TAG, "有效扫描数据太少");
			currentPosition = new double[] { calculatedLocation.getLng(),
					calculatedLocation.getLat() };
			break;
		case HIK_BLS_NO_BEACONS:
			Logger.i(TAG, "没有扫描到蓝牙基站");
			break;
		case HIK_BLS_PARAM_NULL:
			Logger.i(TAG, "接口输入参数错误");
			break;
		default:
			Logger.i(TAG, "calcPosition返回值错误");
			break;
		}
		return currentPosition;
	}
}
