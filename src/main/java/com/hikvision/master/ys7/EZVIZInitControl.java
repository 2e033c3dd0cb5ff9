/*
 * Sets the EZOpenSDK's logging, stub and logo flags, then initializes the library with push
 * support and points its API at the open platform's service and auth servers.
 */
package com.hikvision.master.ys7;

import com.hikvision.master.MasterApplication;
import com.videogo.constant.Config;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;

/**
 * Description: 〈猫眼相关的初始化Model〉<br>
 */
public class EZVIZInitControl {

    public void init() {
        //Log开关，默认打开
        Config.LOGGING = true;
        //是否启用Stub
        Config.ENABLE_STUB = false;
        //是否显示VideoGo自己的logo
        Config.SHOW_CUSTOM_LOGO = false;

        EZOpenSDK.initLibWithPush(MasterApplication.getIns(), "YOUR_EZVIZ_APP_KEY",
                "", "YOUR_EZVIZ_PUSH_SECRET");

        EzvizAPI.getInstance().setServerUrl("https://open.ys7.com",
                "https://auth.ys7.com");
    }
}
