/*
 * Reads the Wi-Fi gateway and SSID from the Android system services, and turns a configuration
 * string into a list of integer values. getDataLength feeds UdpClient, which sends one datagram
 * per value and uses that value as the datagram length. long2ip formats the DHCP gateway integer
 * for getMaskIpAddress.
 */
package com.hikvision.wifi.configuration;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class BaseUtil {
	public static String getMaskIpAddress(Context mContext) {   
	    String ip=null;   
	    WifiManager wifi_service = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);   
	    DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();   
	    
	    // Despite the method name, the value taken here is the DHCP gateway, not the netmask.
	    int gateway = dhcpInfo.gateway;
	    
	    ip = long2ip(gateway);   
	    return ip;   
	}  
	
    public static String getWifiSSID(Context mContext) {
    	String ssid = ""; 
    	WifiManager wifi_service = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);   
    	WifiInfo info = wifi_service.getConnectionInfo();
    	
    	ssid = info.getSSID();
    	
    	// From API 17, getSSID wraps a UTF-8 name in double quotes, and those quotes are stripped
    	// here; a name without both quotes is returned as it is.
    	if(Build.VERSION.SDK_INT>=17 ){
    		if(ssid.startsWith("\"") && ssid.endsWith("\"")){
	    		ssid =ssid .substring(1, ssid.length()-1 );
	        }
    	}
    	return ssid;
    }  
	
    
    /** 
     * 将IP的整数形式转换成IP形式 
     * @param ip 
     */  
    public static String long2ip(long ip) {   
        // The int from DhcpInfo holds the first octet in its lowest byte, so the bytes are printed
        // from low to high: 0x0100A8C0 gives b = {1, 0, 168, 192} and the string 192.168.0.1.
        int[] b = new int[4] ;  
          
        // 直接右移24位   
        b[0]= (int)((ip >> 24) & 0xff);   
          
        // 将高8位置0，然后右移16位   
        b[1]= (int)((ip >> 16) &0xff);   
          
        // 将高16位置0，然后右移8位   
        b[2]= (int)((ip >> 8)&0xff);   
          
        // 将高24位置0   
        b[3]= (int)((ip &0xff));   
          
        String ipStr = Integer.toString(b[3]) + "." + Integer.toString(b[2]) + "." + Integer.toString(b[1]) + "."   
            + Integer.toString(b[0]);   
          
        return ipStr;   
    }   	
	
	
	// Splits each character into its high and low nibble; every nibble is
	// combined with a rolling 0..15 counter XOR the previous nibble, then offset.
	public static List<Integer> getDataLength(String data, int size, int cycle) {
		List<Integer> lstData = null;
		// Null or empty input gives null, not an empty list; UdpClient.sendData skips a null list.
		if (data == null || data.length() == 0) {
			return null;
		}
		lstData = new ArrayList<Integer>();

		int size_data = data.length();
		int idx = 0;

		int cur_b = 0;
		int last_b = 0;
		int round = 0;

		// Each character yields two values. Worked for "A" (0x41) with size 2: the high nibble 4
		// gives (0 ^ 0) * 16 + 4 + 2 = 6, then the low nibble 1 gives (4 ^ 1) * 16 + 1 + 2 = 83.
		// Characters from index 16 on use cycle instead of size, and bits above 0xFF are dropped.
		for (int i = 0; i < size_data; i++) {
			int cur_offset = i >= 16 ? cycle : size;

			int temp = (int) data.charAt(i) & 0xFF;
			int value_a = 0;
			int value_b = 0;
			value_a = (temp & 0xF0) / 16;
			value_b = (temp & 0xF);

			cur_b = value_a;
			round = (idx % 16);
			int value_result = (last_b ^ round) * 16 + cur_b + cur_offset;
			idx += 1;
			idx = (idx % 16);
			last_b = cur_b;

			lstData.add(value_result);

			round = (idx % 16);

			value_result = (last_b ^ round) * 16 + value_b + cur_offset;
			idx += 1;
			idx = (idx % 16);
			last_b = value_b;

			lstData.add(value_result);

		}

		return lstData;
	}	
}
