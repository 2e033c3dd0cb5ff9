package com.hikvision.wifi.configuration;

import android.content.Context;
import android.util.Log;

import com.hikvision.wifi.UdpClient.UdpClient;

/**
 * one step manager: sends the wifi configuration through UdpClient and
 * discovers devices through Bonjour.
 */

public class OneStepWifiConfigurationManager {
    private static final String TAG = "OneStepWifiConfigurationManager";
	public static final int HAS_SENDING = 1;
	public static final int START_SUCESS = 2;
	public static final int PARAM_ERROR = 3;
	
	private Context context = null;
	private String maskIpAddress = null;
	
	private UdpClient udpClient = null;
	
	private volatile boolean stop = true;
	private Thread sendThread = null;
	private BonjorManage bonjorManage;
	
	public OneStepWifiConfigurationManager(Context context, String maskIpAddress) {
		this.context = context;
		this.maskIpAddress = maskIpAddress;
	}	
	

    /**
     * 开始配置, 默认参数
     * @param ssidStr wifi的ssid
     * @param keyStr wifi的键值
     * @return 配置结果状态
     */
	public int startConfig(final String ssidStr, final String keyStr) {
		// Default timing values, passed unchanged to UdpClient.config.
		int separator = 5;
		int interval = 200;
		int period = 0;
		int short_idle_time_first = 10;
		int short_idle_time_second = 20;
		int short_residue_idle_time_first = 10;
		int short_residue_idle_time_second = 20;
		int circle_time_first = 200;
		int circle_time_second = 1000;
		int circle_residue_time_first = 200;
		int circle_residue_time_second = 1000;
		return startConfig(ssidStr, keyStr , separator, interval, period, short_idle_time_first, short_idle_time_second, short_residue_idle_time_first, short_residue_idle_time_second, circle_time_first, circle_time_second, circle_residue_time_first, circle_residue_time_second);
	}
	
    /**
     * 开始配置, 自定参数
     * @param ssidStr wifi的ssid
     * @param keyStr wifi的键值
     * @param separator 分隔符
     * @param interval 循环间隔
     * @param period 循环周期
     * @param short_idle_time_first 短的头部空闲时长
     * @param short_idle_time_second 短的尾部空闲时长
     * @param short_residue_idle_time_first 短的空闲余量剩余时长
     * @param short_residue_idle_time_second 短的空闲余量剩余时长
     * @param circle_time_first 有意义周期头部空闲时长
     * @param circle_time_second 有意义周期尾部空闲时长
     * @param circle_residue_time_first 有意义周期空闲余量剩余时长
     * @param circle_residue_time_second 有意义周期空闲余量剩余时长
     * @return 配置结果状态
     */
	public int startConfig(final String ssidStr, final String keyStr, final int separator, final int interval, final int period, 
			final int short_idle_time_first, final int short_idle_time_second, final int short_residue_idle_time_first, final int short_residue_idle_time_second, final int circle_time_first, final int circle_time_second, final int circle_residue_time_first, final int circle_residue_time_second) {
		
		// Any previous send is stopped before a new one starts.
		if (!stop) {
			stopConfig();
		}
		Log.d(TAG, "startSendConfigData : ssidStr:" + ssidStr);
		if (ssidStr == null || ssidStr.length() <= 0) {
			return PARAM_ERROR;
		}
		
		if (udpClient == null) {
			udpClient = UdpClient.getInstance();
		}
		
		// A null or empty key is replaced by a copy of the ssid.
		final String key = keyStr == null || keyStr.isEmpty() ? new String(ssidStr) : keyStr;
		
		// stopConfig may come before this thread reaches udpClient.config, where udpClient.stop()
		// has nothing to stop yet: the thread reads stop, and stopConfig interrupts it.
		stop = false;
		sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread, so startConfig returns START_SUCESS without waiting for
				// the sending result. The target is always port 15000 on the address given to the
				// constructor.
				if (!stop && !Thread.currentThread().isInterrupted()) {
					udpClient.config(maskIpAddress, 15000, ssidStr , key, separator, interval, period, short_idle_time_first, short_idle_time_second, short_residue_idle_time_first, short_residue_idle_time_second, circle_time_first, circle_time_second, circle_residue_time_first, circle_residue_time_second);
				}
			}
		});
		sendThread.start();
		
		return START_SUCESS;
	}

    /**
     * 停止配置
     */
	public void stopConfig() {
		Log.d(TAG, "stopSendConfigData");
		stop = true;		
		// udpClient exists only after a successful startConfig, so calling this earlier only
		// clears the flag.
		if (udpClient != null) {
			udpClient.stop();
		}
		if (sendThread != null) {
			sendThread.interrupt();
			sendThread = null;
		}
	}
	
	/**
	 * 开启Bonjour发现设备服务
	 * @param listener
	 */
	public void startBonjour(DeviceDiscoveryListener listener) {
		// Drops services reported in the first 2 seconds. startSmartBonjour keeps them. Both
		// search the same two service types.
		startBonjor(listener, true);
	}
	
	/**
	 * 开启SmartBonjour发现设备服务
	 * @param listener
	 */
	public void startSmartBonjour(DeviceDiscoveryListener listener) {
		startBonjor(listener, false);
	}
	
	/**
	 * 停止SmartBonjour发现设备服务
	 */
	public void stopSmartBonjour() {
		// One BonjorManage serves both modes, so stopping is the same for each.
		stopBonjour();
	}
	
	/**
	 * 停止Bonjour发现设备服务
	 */
	public void stopBonjour() {
		if (bonjorManage != null) {
			bonjorManage.stop();
			bonjorManage = null;
		}
	}
	
	/**
	 * 启动Bonjour服务
	 * @param listener
	 */
	private void startBonjor(DeviceDiscoveryListener listener, boolean abandonCache) {
		// Stops any earlier manager first, so only one set of discovery listeners stays active.
		stopBonjour();
		bonjorManage = new BonjorManage(context, listener);
		bonjorManage.setAbandonCache(abandonCache);
		bonjorManage.start();
	}
}
