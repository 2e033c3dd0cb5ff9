/*
 * Connection settings for the EZVIZ open platform: app credentials, web and API hosts, and the
 * transmission endpoint.
 */
package com.hikvision.master.live;

public class EZVIZConstant {
    /**
     * app_key
     */
    public static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * app_secret
     */
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    // WEB环境地址
    public static final String WEB_URL = "https://auth.ys7.com";
    // 后台接口环境地址
    public static final String API_URL = "https://open.ys7.com";

    // 透传服务器地址
    public static final String EZVIZ_SERVER_ADDRESS = "https://open.ys7.com";
    // 透传服务器端口
    public static final int EZVIZ_SERVER_PORT = 443;
    /**
     * Joins the server address, a colon, port 443 and the transmission API path into one URL
     * string.
     */
    public static final String HTTP_URL = EZVIZ_SERVER_ADDRESS+":"+EZVIZ_SERVER_PORT+"/api/device/transmission";

}
