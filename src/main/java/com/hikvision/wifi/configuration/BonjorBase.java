/*
 * Turns Bonjour/mDNS discovery results, from either Android NsdManager or JmDNS, into DeviceInfo
 * records. Both parseServiceEvent variants split the service name on '&' into type, serial number
 * and state, and take the port and address from the service record. On the JmDNS path,
 * parseServiceInfo picks one address. Subclasses supply start and stop, and isSupportNSD lets them
 * choose which discovery API to use.
 */
package com.hikvision.wifi.configuration;

import android.annotation.SuppressLint;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

@SuppressLint("NewApi")
public abstract  class BonjorBase {
	private static final String TAG = "BonjorBase";
	
	abstract boolean start();
	abstract boolean stop();
	
	/**
	 * 解析NsdServiceInfo
	 * @param nsdServiceInfo
	 * @return
	 */
	protected DeviceInfo parseServiceEvent(NsdServiceInfo nsdServiceInfo){
       Log.d(TAG, "parseServiceEvent NsdServiceInfo:" + nsdServiceInfo.toString());
       DeviceInfo dev = null;
       // Returns null when the service name is empty. A name such as cam&T1&SN1&WIFI gives type
       // T1, serial SN1 and state WIFI; missing fields are left unset, and text after a fourth '&'
       // is ignored.
       if(!TextUtils.isEmpty(nsdServiceInfo.getServiceName())){
            dev = new DeviceInfo();
            dev.setName(nsdServiceInfo.getServiceName());
            dev.setPort(nsdServiceInfo.getPort());
            
            // A service that has only been found, not resolved, has no host, so the ip stays
            // unset; BonjorManage checks for that to start a resolve.
            InetAddress inetAddress = nsdServiceInfo.getHost();
            if(inetAddress != null) {
            	dev.setIp(inetAddress.getHostAddress());
            	Log.d(TAG, "parseServiceEvent setIp:" + inetAddress.getHostAddress());
            }
            
            String[] array = nsdServiceInfo.getServiceName().split("&");
            if(array.length >= 2){
                dev.setType(array[1]);
            }
            if(array.length >= 3){
                dev.setSerialNo(array[2]);
            }
            if(array.length >= 4){
                dev.setState(getState(array[3]));
            }
        }
       
        return dev;
	}
	
	/**
	 * ServiceEvent
	 * @param serviceEvent
	 * @return
	 */
	protected DeviceInfo parseServiceEvent(ServiceEvent serviceEvent){
		ServiceInfo serviceInfo = serviceEvent.getInfo();
        Log.i(TAG,"bonjour find"+ serviceEvent.getName() +"\n"+ serviceInfo.getApplication() +"\n"+ serviceInfo.getDomain()+ "\n" +
                serviceInfo.getNiceTextString() +"\n"+ serviceInfo.getPort() +"\n"+ serviceInfo.getPriority() +"\n"+ serviceInfo.getProtocol()+ "\n" +
                serviceInfo.getQualifiedName() +"\n"+ new String(serviceInfo.getTextBytes()) +"\n" );
        // Unlike the NSD variant, this always returns a DeviceInfo, even for an empty name, so
        // callers get an object carrying only the fields that were present.
        DeviceInfo dev = new DeviceInfo();

        dev.setName(serviceEvent.getName());
        parseServiceInfo(serviceInfo, dev);

        String[] array = serviceEvent.getName().split("&");
        if(array.length >= 2){
            dev.setType(array[1]);
        }
        if(array.length >= 3){
            dev.setSerialNo(array[2]);
        }
        if(array.length >= 4){
            dev.setState(getState(array[3]));
        }
        return dev;
	}
	
	/**
	 * ServiceInfo
	 * @param serviceInfo
	 * @param dev 输出
	 */
	protected void parseServiceInfo(ServiceInfo serviceInfo, DeviceInfo dev){
		// A null serviceInfo, as from a JmDNS lookup that found nothing in time, leaves dev
		// untouched, port included.
		if(serviceInfo != null && dev != null){
            dev.setPort(serviceInfo.getPort());
            Inet4Address[] inet4Address = serviceInfo.getInet4Addresses();
            Inet6Address[] inet6Address = serviceInfo.getInet6Addresses();
            InetAddress[] inetAddress = serviceInfo.getInetAddresses();
            InetAddress address = serviceInfo.getAddress();
            InetAddress inetAddre = serviceInfo.getInetAddress();
            // Only the first address is used, tried in a fixed order: IPv4, then IPv6, then the
            // combined address list, then the two single-address getters. If all are empty, the ip
            // is left as it was.
            if(inet4Address != null && inet4Address.length > 0){
                dev.setIp(inet4Address[0].getHostAddress());
                Log.i(TAG, "inet4Address:"+inet4Address[0].getHostAddress());
            }else if (inet6Address != null && inet6Address.length > 0) {
                dev.setIp(inet6Address[0].getHostAddress());
                Log.i(TAG, "inet6Address:"+inet6Address[0].getHostAddress());
            }else if(inetAddress != null && inetAddress.length > 0){
                dev.setIp(inetAddress[0].getHostAddress());
                Log.i(TAG, "inetAddresses:"+inetAddress[0].getHostAddress());
            } else if (inetAddre != null) {
                dev.setIp(inetAddre.getHostAddress());
                Log.i(TAG, "inetAddress:"+inetAddre.getHostAddress());
            }else if (address != null) {
                dev.setIp(address.getHostAddress());
                Log.i(TAG, "address:"+address.getHostAddress());
            }
        }
	}
	
	
	private DeviceInfo.DevceState getState(String info){
        // Matching ignores case; ALARMREPORT maps to REPORT, and any other text falls back to
        // NOTH.
        DeviceInfo.DevceState state = DeviceInfo.DevceState.NOTH;
        if(info.equalsIgnoreCase("NOTH")){
            state = DeviceInfo.DevceState.NOTH;
        } else if(info.equalsIgnoreCase("WIFI")){
            state = DeviceInfo.DevceState.WIFI;
        } else if(info.equalsIgnoreCase("PLAT")){
            state = DeviceInfo.DevceState.PLAT;
        } else if(info.equalsIgnoreCase("ALARMREPORT")){
            state = DeviceInfo.DevceState.REPORT;
        }

        return state;
    }
	
	/**
	 * 是否支持NSD
	 * @return
	 */
	protected boolean isSupportNSD() {
	    // NsdManager is used from Jelly Bean (API 16) on; below that the subclass falls back to
	    // JmDNS.
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
