/*
 * Runs device discovery for two service types, _http._tcp. and _smart._tcp., through NsdManager
 * when available and otherwise through JmDNS, and forwards each parsed DeviceInfo to one
 * DeviceDiscoveryListener. start picks the path and registers one listener per type; stop undoes
 * whichever path was started and drops the client listener, so later callbacks deliver nothing.
 * NSD services found without an address are resolved one at a time through a queue guarded by
 * mResolveQueue, with each resolve callback starting the next. The abandonCache flag lets the NSD
 * path drop results reported in the first two seconds of a discovery.
 */
package com.hikvision.wifi.configuration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

@SuppressLint("NewApi")
public class BonjorManage extends BonjorBase {
    protected static final String TAG = "BonjorManage";
    
    private static final String SMART_TYPE = "_smart._tcp.";
    private static final String TYPE = "_http._tcp.";
    private Context mContext;
    private JmDNS jmdns;
    private DeviceDiscoveryListener myDevDiscoveryListener;
    private ServiceListener myJmdnsDisCoveryLitener;
    private ServiceListener myJmdnsSmartDisCoveryLitener;
    
    private NsdManager mNsdManager;
    private NsdManager.DiscoveryListener mNsdDiscoveryListener;
    private NsdManager.DiscoveryListener mSmartNsdDiscoveryListener;
    /**
     * When true, NSD results arriving within two seconds of onDiscoveryStarted are discarded. The
     * flag is read on every callback, so changing it takes effect immediately.
     */
    private boolean abandonCache = false;
    // NsdManager allows only one active resolve, so further requests wait here.
    private final LinkedList<NsdServiceInfo> mResolveQueue = new LinkedList<NsdServiceInfo>();
    /**
     * True while a resolve is outstanding; it is read and written only inside synchronized
     * (mResolveQueue).
     */
    private boolean mResolving = false;
    
    public BonjorManage(Context context, DeviceDiscoveryListener listener) {
        this.myDevDiscoveryListener = listener;
        mContext=context;
    }


    @Override
    boolean start(){
    	if (isSupportNSD()) {
    		mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
    		if (mNsdManager != null) {
				// Each type gets its own listener object because NsdManager rejects a listener
				// that is already in use, and each listener keeps its own start time.
				mNsdDiscoveryListener = getDiscoveryListener();
				mSmartNsdDiscoveryListener = getDiscoveryListener();
				mNsdManager.discoverServices(TYPE, NsdManager.PROTOCOL_DNS_SD, mNsdDiscoveryListener);
				mNsdManager.discoverServices(SMART_TYPE, NsdManager.PROTOCOL_DNS_SD, mSmartNsdDiscoveryListener);
    		}
		} else {
			try {
				// If creation fails, jmdns stays null and no listeners are added, yet start still
				// returns true.
				jmdns = JmDNS.create();
				Log.e(TAG, "bonjour find 启动bonjor成功");
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("bonjour find", "bonjour find 启动bonjor失败 " + e.toString());
			}

			if (jmdns != null) {
				myJmdnsDisCoveryLitener = getJmdnsDiscoveryListener();
				myJmdnsSmartDisCoveryLitener = getJmdnsDiscoveryListener();
				// jmdns takes the fully qualified type (NsdManager the one without the domain)
				jmdns.addServiceListener(TYPE + "local.", myJmdnsDisCoveryLitener);
				jmdns.addServiceListener(SMART_TYPE + "local.", myJmdnsSmartDisCoveryLitener);
			}
		}
    	
        return true;
    }

    @Override
    boolean stop(){
        if(jmdns != null) {
        	if (myJmdnsDisCoveryLitener != null) {
				jmdns.removeServiceListener(TYPE + "local.", myJmdnsDisCoveryLitener);
			}
        	if (myJmdnsSmartDisCoveryLitener != null) {
				jmdns.removeServiceListener(SMART_TYPE + "local.", myJmdnsSmartDisCoveryLitener);
			}
            Log.e(TAG, "bonjour find 停止bonjor成功");
            try {
                jmdns.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("bonjour find", "bonjour find 停止bonjor失败 " + e.toString());
            }
            jmdns = null;
        }
        
        if (mNsdManager != null) {
			// stopServiceDiscovery is called only on API 19 and above; below that the discovery
			// listeners are not unregistered, but clearing mNsdManager still blocks new resolves.
			if (Build.VERSION.SDK_INT >= 19) {
	        	if (mNsdDiscoveryListener != null) {
					mNsdManager.stopServiceDiscovery(mNsdDiscoveryListener);
				}
	        	if (mSmartNsdDiscoveryListener != null) {
					mNsdManager.stopServiceDiscovery(mSmartNsdDiscoveryListener);
				}
			}
        	mNsdManager = null;
		}
        // Callbacks that arrive after stop still run but report nothing, since every delivery
        // checks this field for null.
        myDevDiscoveryListener = null;
        return true;
    }
    
    public boolean resolveServices(NsdServiceInfo service) {
    	Log.i(TAG, "start resolve");
    	// Returns false when stopped (mNsdManager null) or when the service lacks a name or type;
    	// true means the resolve was started or queued. Nothing removes duplicates, so the same
    	// service can be queued twice.
    	if (mNsdManager == null ||service == null || TextUtils.isEmpty(service.getServiceName()) || TextUtils.isEmpty(service.getServiceType())) {
    		return false;
    	}
    	synchronized (mResolveQueue) {
    		if (mResolving) {
    			mResolveQueue.add(service);
    			return true;
    		}
    		// Claiming the slot inside the lock means only one caller issues resolveService while
    		// the others queue; the call itself is made outside the lock.
    		mResolving = true;
    	}
        mNsdManager.resolveService(service, getResolveListener());
		return true;
    }

    private void resolveNext() {
    	NsdServiceInfo next;
    	// The manager is read once, so the null check and the later call use the same reference
    	// even if stop clears the field meanwhile. After stop, the queue is emptied and the flag
    	// reset instead of resolving further.
    	NsdManager manager = mNsdManager;
    	synchronized (mResolveQueue) {
    		next = manager == null ? null : mResolveQueue.poll();
    		if (next == null) {
    			mResolveQueue.clear();
    			mResolving = false;
    			return;
    		}
    	}
    	manager.resolveService(next, getResolveListener());
    }
    
    private NsdManager.ResolveListener getResolveListener() {
		return new NsdManager.ResolveListener() {
			@Override
			public void onServiceResolved(NsdServiceInfo serviceInfo) {
				Log.d(TAG, "onServiceResolved serviceInfo = " + serviceInfo);
				// The next queued resolve is started before this result is parsed and reported, so
				// the queue keeps moving even if parsing or the client listener throws.
				resolveNext();
				DeviceInfo dev = parseServiceEvent(serviceInfo);
				 if(dev !=null && myDevDiscoveryListener!=null)
	        	    myDevDiscoveryListener.onDeviceFound(dev);				
			}
			@Override
			public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
				Log.d(TAG, "Resolve failed:" + errorCode + ", serviceInfo = " + serviceInfo);
				// A failed resolve also advances the queue; otherwise mResolving would stay true
				// and every later request would only be queued.
				resolveNext();
			}
		};
	}

    private NsdManager.DiscoveryListener getDiscoveryListener() {
    	return new NsdManager.DiscoveryListener() {
			long startTime = 0;
			// Called as soon as service discovery begins.
			@Override
			public void onDiscoveryStarted(String regType) {
				Log.d(TAG, "NSD Service discovery started……");
				startTime = System.currentTimeMillis();
			}

			@Override
			public void onServiceFound(NsdServiceInfo service) {
				// A service was found.
				Log.d(TAG, "NSD 找到新的设备！name:" + service.getServiceName());
				// If onDiscoveryStarted has not yet run, startTime is still 0, so the difference
				// is large and the result is kept.
				if (isAbandonCache() && System.currentTimeMillis() - startTime <= 2 * 1000)  {
					Log.d(TAG, "抛弃缓存数据 (" + (System.currentTimeMillis() - startTime) + "ms):" + service.getServiceName());
				} else {
					DeviceInfo dev = parseServiceEvent(service);
					if(dev !=null && myDevDiscoveryListener!=null) {
						myDevDiscoveryListener.onDeviceFound(dev);
	        		}
					// The device is reported first without an address and resolved afterwards, so
					// the client can receive onDeviceFound twice for the same service, the second
					// time with ip and port.
					if (dev != null &&  TextUtils.isEmpty(dev.getIp())) {
						resolveServices(service);
					}
				}
			}

			@Override
			public void onServiceLost(NsdServiceInfo service) {
				Log.d(TAG, "NSD 设备已注销 name:" + service.getServiceName() +"设备已注销！");
				// When the network service is no longer available.
				DeviceInfo dev = parseServiceEvent(service);
	        	 if(dev !=null && myDevDiscoveryListener!=null)
	        		 myDevDiscoveryListener.onDeviceLost(dev);
			}

			@Override
			public void onDiscoveryStopped(String serviceType) {
				Log.d(TAG, "NSD Discovery stopped: " + serviceType);
			}

			@Override
			public void onStartDiscoveryFailed(String serviceType, int errorCode) {
				Log.d(TAG, "NSD onStartDiscoveryFailed." +errorCode);
	        	 if(myDevDiscoveryListener != null)
		        	 myDevDiscoveryListener.onError("NSD onStartDiscoveryFailed.", errorCode);
			}

			@Override
			public void onStopDiscoveryFailed(String serviceType, int errorCode) {
				Log.d(TAG, "NSD Discovery failed: Error code:" + errorCode);
	        	 if(myDevDiscoveryListener != null) 
		        	 myDevDiscoveryListener.onError("NSD onStopDiscoveryFailed.", errorCode);
			}
		};
    }
    
    // bonjour 搜索设备监听器
    private ServiceListener getJmdnsDiscoveryListener() {
		return new ServiceListener() {

			public void serviceAdded(ServiceEvent event) {
				Log.e(TAG, "bonjour find 收到消息 serviceAdded ");
				// The request is asynchronous with a 100 ms timeout; its answer can arrive through
				// serviceResolved, which reports the device again.
				jmdns.requestServiceInfo(event.getType(), event.getName(), 100);	//通过异步的方式来获取服务信息
				DeviceInfo dev = parseServiceEvent(event);
				if (dev != null &&  TextUtils.isEmpty(dev.getIp())) {
					// null when the service info cannot be had in time; parseServiceInfo skips it
					ServiceInfo serviceInfo = jmdns.getServiceInfo(event.getType(), event.getName());
					Log.i(TAG, "getServiceInfo: " + serviceInfo);
					parseServiceInfo(serviceInfo, dev);
				}
	    		if(myDevDiscoveryListener !=null)
	    			myDevDiscoveryListener.onDeviceFound(dev);
			}

			public void serviceRemoved(ServiceEvent event) {
				Log.e(TAG, "bonjour find 收到消息 Removed ");
				DeviceInfo dev = parseServiceEvent(event);
	    		// A removed service is reported using only what its event carries; no lookup is
	    		// made.
	    		if(myDevDiscoveryListener !=null)
	    			myDevDiscoveryListener.onDeviceLost(dev);
			}

			public void serviceResolved(ServiceEvent event) {
				Log.e(TAG, "bonjour find 收到消息 Resolved ");
				DeviceInfo dev = parseServiceEvent(event);
				if(myDevDiscoveryListener !=null)
					myDevDiscoveryListener.onDeviceFound(dev);
			}
		};
	}

	public boolean isAbandonCache() {
		return abandonCache;
	}


	public void setAbandonCache(boolean abandonCache) {
		this.abandonCache = abandonCache;
	}
}
