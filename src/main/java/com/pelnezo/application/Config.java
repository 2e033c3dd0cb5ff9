/*
 * Stores app settings in a private SharedPreferences file through one shared instance, with a
 * getter and setter pair for each key. Every preference setter writes with commit, and every
 * preference getter returns an empty string, 0 or false when its key was never written.
 * setSelectCar saves a JSON car record and copies its fields into the separate pay, image, plate,
 * floor, space, record and map keys. The MSP host is kept only in a static field, and the user and
 * session IDs are read from another Config class.
 */
package com.pelnezo.application;

import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.pelnezo.park1_1.bean.ParkPayInfo;

/**
 * 配置管理
 */
public final class Config {
	/** API 18 及其后续版本 */
	public static final boolean IS_AFTER_API_18 = Build.VERSION.SDK_INT >= 18;
	public final static String HTTP = "http://";
	public final static String HTTPS = "https://";
	private final static String CONFIG_FILE_NAME = "hikvision_conf";
	public static String uuid = "";
	private final static String VersionCode = "VersionCode";
	private static final String LogsIndex = "LogsIndex";
	private static final String MAPURL = "mapUrl";
	private static final String MSPURL = "mspUrl";
	public static final String IBeacon_SERVER = "http://203.0.113.24:8995/geoserver/ows";
	/**
	 * These keys are public and not final, so reassigning one changes which entry the matching
	 * setter and getter use.
	 */
	public static String PHONE = "phone";
	public static String NAME = "name";
	public static String PERSON = "personName";

	public static final String getParkInfo = "/msp/mobile/getParkInfo";
	public static final String getBeaconInfo = "/msp/mobile/getBeaconInfo";
	public static final String getOriginPositionInfo = "/msp/mobile/getOriginPositionInfo";
	public static final String getGeoserverInfo = "/msp/mobile/getGeoserverInfo";
	public static final String getSearchRoutes = "/msp/mobile/searchRoutes";
	public static final String getQrCodeInfo = "/msp/mobile/getQrCodeInfo";
	public static final String queryWxpayOrder = "/msp/mobile/queryWxpayOrder";
	public static final String getPortalUrl = "/msp/mobile/getPortalUrl";

	private static final String SELECT_CAR = "select_car";
	private static final String PAY_URL = "payUrl";
	private static final String IMAGE_PATH = "imagePath";
	private static final String PLATENO = "plateNo";
	private static final String FLOOR = "floor";
	private static final String SPACENO = "spaceNo";
	private static final String MESSAGE = "message";
	private static final String HASRECORD = "hasRecord";
	/**
	 * Held only in memory and never saved to the preferences, so each new process starts from this
	 * default until setMspHost runs.
	 */
	private static String mspHost = "10.33.31.85:443";

	// 单例
	private static final Config ins = new Config();
	/**
	 * Built when the class first loads, so Initializer.initialize must already have stored the
	 * Application, or getApplication returns null here.
	 */
	private final SharedPreferences sp = Initializer.getApplication().getSharedPreferences(
			CONFIG_FILE_NAME, 0);

	public static Config getIns() {
		return ins;
	}

	/**
	 * 初始化前发版本号
	 * 
	 * @return
	 */
	public int getLastVersion() {
		// Returns 0 until setCurrentVersion has stored a value, so a first run reads 0.
		return sp.getInt(VersionCode, 0);
	}

	public void setPhone(String phone) {// 设置电话
		// commit writes synchronously on the calling thread, and its boolean result is ignored
		// here.
		sp.edit().putString(PHONE, phone).commit();
	}

	public String getPhone() {// 获取电话
		return sp.getString(PHONE, "");
	}

	public void setName(String name) {
		sp.edit().putString(NAME, name).commit();
	}

	public String getName() {
		return sp.getString(NAME, "");
	}

	public void setPersonName(String name) {// 用户名
		sp.edit().putString(PERSON, name).commit();
	}

	public String getPersonName() {// 用户名
		return sp.getString(PERSON, "");
	}

	/**
	 * 登录用户和会话由程序的配置保存，请求平台时带上
	 */
	public String getUserID() {
		// Read from the com.hikvision.master Config rather than from this preferences file.
		return com.hikvision.master.Config.getIns().getUserID();
	}

	public String getSessionID() {
		return com.hikvision.master.Config.getIns().getSessionID();
	}

	public String getMapurl() {
		return sp.getString(MAPURL, "");
	}

	public void setMapurl(String mapurl) {
		sp.edit().putString(MAPURL, mapurl).commit();
	}

	public void setMapMessage(String message) {
		sp.edit().putString(MESSAGE, message).commit();
	}

	public String getMapMessage() {
		return sp.getString(MESSAGE, "");
	}

	public void setSelectCar(String car) {
		// The raw JSON is stored before parsing, so it is kept even when parsing fails.
		sp.edit().putString(SELECT_CAR, car).commit();
		ParkPayInfo carInfo;
		try {
			carInfo = JSON.parseObject(car, ParkPayInfo.class);
		} catch (JSONException e) {
			carInfo = null;
		}
		// On a JSONException or a null parse result, the derived keys keep their previous values.
		if (carInfo == null)
			return;
		String url = carInfo.getUrl();
		String imgPath = carInfo.getImg();
		String plateNo = carInfo.getPlateNo();
		String floor = carInfo.getFloor();
		String spaceNo = carInfo.getSpaceNo();
		// Each setter below commits on its own, so the fields are written one by one rather than
		// in a single edit.
		setPayUrl(url);
		setImagePath(imgPath);
		setPlateNo(plateNo);
		setFloor(floor);
		setSpaceNo(spaceNo);
		setIsHasRecord(carInfo.isHasRecord());
		setMapurl(carInfo.getMapUrl());
		setMapMessage(carInfo.getMessage());
	}

	public void setIsHasRecord(boolean isHasRecord) {
		sp.edit().putBoolean(HASRECORD, isHasRecord).commit();
	}

	public Boolean getIsHasRecord() {
		return sp.getBoolean(HASRECORD, false);
	}

	public String getSelectCar() {
		return sp.getString(SELECT_CAR, "");
	}

	public void setPayUrl(String payUrl) {
		sp.edit().putString(PAY_URL, payUrl).commit();
	}

	public String getPayUrl() {
		return sp.getString(PAY_URL, "");
	}

	public void setSpaceNo(String spaceNo) {
		sp.edit().putString(SPACENO, spaceNo).commit();
	}

	public String getSpaceNo() {
		return sp.getString(SPACENO, "");
	}

	public void setImagePath(String phone) {
		sp.edit().putString(IMAGE_PATH, phone).commit();
	}

	public String getImagePath() {
		return sp.getString(IMAGE_PATH, "");
	}

	public String getPlateNo() {
		return sp.getString(PLATENO, "");
	}

	public void setPlateNo(String plateNo) {
		sp.edit().putString(PLATENO, plateNo).commit();
	}

	public String getFloor() {
		return sp.getString(FLOOR, "");
	}

	public void setFloor(String floor) {
		sp.edit().putString(FLOOR, floor).commit();
	}

	/**
	 * 初始化后保存版本号
	 * 
	 * @param currentVersion
	 */
	public void setCurrentVersion(int currentVersion) {
		// Pairs with getLastVersion, which reads the same VersionCode key.
		sp.edit().putInt(VersionCode, currentVersion).commit();
	}

	/**
	 * 获取调度日志索引
	 * 
	 * @return int
	 */

	public int getLogsIndex() {// 单纯相对于日志索引
		return sp.getInt(LogsIndex, 0);
	}

	/**
	 * 设置调度日志索引
	 * 
	 * @param index
	 * @return void
	 */
	public void setLogsIndex(int index) {
		// Only exactly 10 wraps to 0: 9 is stored as 9 and 10 as 0, while values above 10 or below
		// 0 are stored as given.
		int Index = index;
		final int MAX = 10; // 最大
		if (Index == MAX)
			Index = 0;

		sp.edit().putInt(LogsIndex, Index).commit();
	}

	/**
	 * 获取Msp服务器URL
	 * 
	 * @return String
	 */

	public String getMspURL() {
		// Holds the bare IP saved by Initializer.setHostAddress, without the port.
		return sp.getString(MSPURL, "");
	}

	/**
	 * 设置Msp服务器IP地址
	 */
	public void setMspUrl(String url) {
		sp.edit().putString(MSPURL, url).commit();
	}

	/**
	 * 获取Msp服务器IP地址（带端口）
	 * 
	 * @return String
	 */

	public static String getMspHost() {
		// Returns the "ip:port" text built by Initializer.setHostAddress, or the default if that
		// method has not run.
		return mspHost;
	}

	/**
	 * 设置Msp服务器IP地址
	 * 
	 * @param mspHost
	 */

	public static void setMspHost(String mspHost) {
		Config.mspHost = mspHost;
	}
}
