/*
 * Process-wide singleton for settings actions, currently the server logout. The holder class is
 * loaded only on the first getIns call, so the instance is created lazily. Class initialisation
 * also makes its creation happen once across threads.
 */
package com.hikvision.master.setting;

import com.hikvision.master.Config;
import com.hikvision.master.asynchttp.AsyncHttpExecute;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 设置模块业务处理
 *
 */
public class SettingBusiness {
    
    private SettingBusiness(){
        
    }
    
    public static SettingBusiness getIns() {
        return  InstanceHolder.INSTANCE;
    }
    
    private static class InstanceHolder {
        private static final SettingBusiness INSTANCE = new SettingBusiness();
    }
    
    /**
     * Returns without sending anything when Config has no logout URL. The user and session IDs are
     * read into the request before the stored info is cleared, so the request carries the old
     * values.
     */
    public void logout(AsyncHttpResponseHandler handler){
    	Config config = Config.getIns();
    	String url = config.getlogoutFullAddress();
    	if(url != null){
    		RequestParams netParams = new RequestParams();
        	netParams.put("mimeType", "json");
        	netParams.put("userID", config.getUserID());
        	netParams.put("sessionID", config.getSessionID());
        	AsyncHttpExecute.getIns().execute(url, netParams, handler);
        	
        	// Local info is cleared right after the request is queued, not when the response
        	// arrives. Only the username is put back.
        	String username = config.getUsername();
        	config.clearUserInfo();
        	config.setUsername(username);
    	}
    }

}
