/*
 * Turns a beacon scan into a longitude/latitude pair. getCurrentPosition takes the transmissions
 * from the scan store and the map origin from Initializer, then calls calcPosition. calcPosition
 * writes its estimate into a caller-supplied BlsLocation and reports a status code. The
 * coordinates are returned only for the OK and TRANSMISSIONS_FEW codes; every other case yields
 * null.
 */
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
	 * 参与计算的有效扫描数据少于此数时返回 HIK_BLS_TRANSMISSIONS_FEW
	 */
	private static final int MIN_TRANSMISSIONS = 3;
	/**
	 * 距离下限（米），避免过近的基站权重无穷大
	 */
	private static final double MIN_DISTANCE = 0.1;

	/**
	 * 定位算法中执行返回值
	 * 
	 * 以各基站估算距离平方的倒数为权重，求前 tNum 条扫描数据中基站位置的加权质心。
	 * 计算在以 origin 为原点、经 mScale 换算成米的平面上进行，结果换回经纬度写入 calculatedLocation。
	 * 没有位置或距离（accuracy 不大于 0）的数据不参与计算；上一次位置 latedLocation 不参与计算。
	 * 
	 * @return 参数错误 HIK_BLS_PARAM_NULL；tNum 为 0 时 HIK_BLS_NO_BEACONS；
	 *         没有有效数据时 HIK_BLS_LOCATION_FAILED；有效数据不足 MIN_TRANSMISSIONS 条时
	 *         照常计算并返回 HIK_BLS_TRANSMISSIONS_FEW；否则 HIK_BLS_LOCATION_OK
	 */
	public int calcPosition(BlsTransmission[] zztAllTs, int tNum,
			BlsLocation origin, BlsLocation latedLocation, BlsScale mScale,
			BlsLocation calculatedLocation) {
		// Scales are tested with !(x > 0), so NaN scales are rejected as well as zero and negative
		// ones. A tNum larger than the array length is also rejected.
		if (origin == null || mScale == null || calculatedLocation == null || tNum < 0
				|| (tNum > 0 && (zztAllTs == null || zztAllTs.length < tNum))
				|| !(mScale.lngScale > 0) || !(mScale.latScale > 0)) {
			return HIK_BLS_PARAM_NULL;
		}
		if (tNum == 0) {
			return HIK_BLS_NO_BEACONS;
		}

		double sumWeight = 0;
		double sumX = 0;
		double sumY = 0;
		int validNum = 0;
		for (int i = 0; i < tNum; i++) {
			BlsTransmission transmission = zztAllTs[i];
			if (transmission == null || transmission.getBeacon() == null
					|| transmission.getBeacon().getLocation() == null) {
				continue;
			}
			double distance = transmission.getAccuracy();
			// Zero, negative, NaN and infinite accuracies are skipped, so one bad reading never
			// poisons the sums.
			if (!(distance > 0) || Double.isInfinite(distance)) {
				continue;
			}
			// A reading of 0.05 m is raised to 0.1 m, which caps any single weight at 100.
			distance = Math.max(distance, MIN_DISTANCE);
			BlsLocation location = transmission.getBeacon().getLocation();
			// 基站相对原点的平面坐标（米）
			double x = (location.getLng() - origin.getLng()) * mScale.lngScale;
			double y = (location.getLat() - origin.getLat()) * mScale.latScale;
			// Example: a beacon at x=0 m with distance 1 gets weight 1, and one at x=10 m with
			// distance 2 gets weight 0.25. Then sumX=2.5 and sumWeight=1.25, so x=2 m and the
			// nearer beacon dominates.
			double weight = 1.0 / (distance * distance);
			sumWeight += weight;
			sumX += weight * x;
			sumY += weight * y;
			validNum++;
		}
		if (validNum == 0) {
			return HIK_BLS_LOCATION_FAILED;
		}

		// The weighted metre offsets are divided by the scales, which reverses the conversion in
		// the loop, and the result is added back to the origin.
		calculatedLocation.setLng(origin.getLng() + sumX / sumWeight / mScale.lngScale);
		calculatedLocation.setLat(origin.getLat() + sumY / sumWeight / mScale.latScale);
		// With two valid readings the position is still written, but the code is
		// TRANSMISSIONS_FEW.
		return validNum < MIN_TRANSMISSIONS ? HIK_BLS_TRANSMISSIONS_FEW : HIK_BLS_LOCATION_OK;
	}

	private static final String TAG = BlocationCalculator.class.getName();
	/**
	 * Created lazily on first getIns; synchronization keeps concurrent first calls from building
	 * two instances.
	 */
	private static BlocationCalculator instance;

	public static synchronized BlocationCalculator getIns() {
		if (instance == null) {
			instance = new BlocationCalculator();
		}
		return instance;
	}

	private BlocationCalculator() {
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
		// The scan store, scale and previous location are all checked before the origin is looked
		// up.
		if (mScanedList == null || mScanedList.isEmpty() || mScale == null || preLocation == null){
			Logger.e("IVMS_MCU_Park_Lib", "getCurrentPosition参数错误");
			return null;
		}

		double[] currentPosition = null;
		BlsTransmission[] zztAllTs = mScanedList.getBlsTransmissionArray();
		// If the store's size exceeds the array's length, calcPosition returns HIK_BLS_PARAM_NULL
		// instead of indexing past the end.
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

		// TRANSMISSIONS_FEW is only logged and still returns the estimate. The other non-OK codes
		// leave currentPosition null.
		switch (result) {
		case HIK_BLS_LOCATION_OK:
			// The array order is longitude first, then latitude.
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
