/*
 * Keeps app settings in four private SharedPreferences files: server address and port, per-user
 * login and profile data, the live-view stream type, and general values such as server version,
 * address history, password level and log index. One instance is built when the class loads, so
 * MasterApplication.getIns() must already return the application by then. Setters write with
 * commit except setPswLevel, which uses apply; getters fall back to an empty string, false, 0, -1
 * or 2 when nothing is stored. The URL getters join the stored address and port into HTTPS
 * endpoints and return null until both are set.
 */
package com.hikvision.master;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.hikvision.master.util.Logger;
import com.hikvision.master.util.StringUtil;

import java.util.Calendar;

public class Config {
    private static final String TAG = Config.class.getSimpleName();
    /**
     * Eager singleton; constructing it opens all four preference files.
     */
    private static final Config ins = new Config();

    private static final String CONFIG_FILE_NAME = "hikvision_conf";

    /**
     * SERVER_ADDR and SERVER_ADDRS are kept in the general file sp, apart from the address and
     * port in the server file that the URL getters read.
     */
    private static final String SERVER_ADDR = "server_addr";
    private static final String SERVER_ADDRS = "server_addrS";
    private static final String SESSION_ID = "session_id";
    private static final String PSW_LEVEL = "psw_level";
    private static final String LogsIndex = "LogsIndex";
    /**
     * 该设置文件
     * 包含配置的主机地址及端口号
     */
    private static final String SERVER_CONFIG_FILE = "server_config_file";
    private static final String SERVER_ADDRESS = "server_address";
    private static final String SERVER_PORT = "server_port";

    /**
     * 用户信息设置文件
     */
    private static final String USER_INFO_FILE =
            "user_info_file";
    private static final String VIDEO_SQUARE_URL = "video_square_url";
    private static final String USER_NAME = "username";
    private static final String USER_PSD = "password";
    private static final String USER_REALNAME = "user_realname";
    private static final String USER_ROOM = "user_room";
    private static final String USER_CELL = "user_cell";
    private static final String USER_ID = "user_id";
    private static final String AUTO_LOGIN = "auto_login";
    private static final String USER_AUTHORITY = "user_authority";
     private static final String PERSON = "person";
     private static final String NAME = "name";
     private static final String PHONE = "phone";
     private static final String SELECT_CAR = "select_car";
    private static final String SERVER_VERSION = "serverVersion";
   private static final String ACCESS_TOKEN_GENERATE_TIME = "access_toekn_time";
    /**
     * Held in memory only, not stored: set by setClickLogoutFlag and cleared by the first
     * isClickLogout call that sees it.
     */
    private static boolean clickLogout = false;

    /**
     * 用户头像保存
     */
    private static final String USER_PHOTO = "user_photo";

    /**
     * server holds address and port; user holds login, profile, token and availability values.
     */
    private SharedPreferences server = null;
    private SharedPreferences user = null;
    /**
     * 该设置文件包含在实时视频中的码流选择类型
     */
    private static final String STREAM_TYPE_FILE = "stream_type_file";
    private static final String STREAM_TYPE = "stream_type";

    private SharedPreferences streamTypePref = null;

    /**
     * These keys live in the user file, so clearUserInfo resets them as well as clearAllAvaiable.
     */
    private final String APPOINMENTAVAIABLE = "AppoinmentAvaiable";
    private final String PARKAVAIABLE = "ParkAvaiable";
    private final String LIVEAVAIABLE = "LiveAvaiable";

    /**
     * General file; clearUserInfo and clearServerInfo leave it untouched.
     */
    private final SharedPreferences sp;

    private Config() {
        server = MasterApplication.getIns().getSharedPreferences(SERVER_CONFIG_FILE, Context.MODE_PRIVATE);
        user = MasterApplication.getIns().getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        streamTypePref = MasterApplication.getIns().getSharedPreferences(STREAM_TYPE_FILE, Context.MODE_PRIVATE);
        sp = MasterApplication.getIns().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Singleton
     */
    public static Config getIns() {
        return ins;
    }

    public static String getMac() {
        WifiManager wm = (WifiManager) MasterApplication.getIns()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        String mac = wm.getConnectionInfo().getMacAddress();
        // A null MAC becomes an empty string, so the result is never null.
        if (mac == null) {
            mac = "";
        }
        return mac;
    }

    public int getPswLevel() {
        return sp.getInt(PSW_LEVEL,0);
    }

    public void setPswLevel(int pswLevel) {
        // apply writes in the background, while the other setters write synchronously with commit.
        sp.edit().putInt(PSW_LEVEL, pswLevel).apply();
    }

    public void setServerVersion(String version) {
        sp.edit().putString(SERVER_VERSION, version).commit();
    }
    public String getServerVersion() {
       return sp.getString(SERVER_VERSION, "");
    }

    public String getServerAddr() {
        return sp.getString(SERVER_ADDR,"");
    }

    public void setServerAddr(String serverAdrr) {
        sp.edit().putString(SERVER_ADDR, serverAdrr).commit();
    }

    /**
     * After setClickLogoutFlag the first call returns true and later calls return false until the
     * flag is set again.
     */
    public static boolean isClickLogout() {
        boolean res = clickLogout;
        if (clickLogout) {
            clickLogout = !clickLogout;
        }
        return res;
    }

    public static void setClickLogoutFlag() {
        clickLogout = true;
    }

    public void setUserID(String userId){
        user.edit().putString(USER_ID,userId).commit();
    }

    public String getUserID(){
        return user.getString(USER_ID,"");
    }
    public void setPhone(String phone){
        user.edit().putString(PHONE,phone).commit();
        // The value is also passed to com.pelnezo.application.Config, and the same is done for name
        // and person name.
        com.pelnezo.application.Config.getIns().setPhone(phone);
    }
    public void setName(String name){
        user.edit().putString(NAME,name).commit();
        com.pelnezo.application.Config.getIns().setName(name);
    }
    public void setPersonName(String personName){
        user.edit().putString(PERSON,personName).commit();
        com.pelnezo.application.Config.getIns().setPersonName(personName);
    }
    public String getPhone(){
        return user.getString(PHONE,"");
    }

    public void setSelectCar(String data){
        user.edit().putString(SELECT_CAR,data).commit();
    }

    public String getSelectCar(){
        return user.getString(SELECT_CAR,"");
    }

    public void setUserAuthority(int code){
        user.edit().putInt(USER_AUTHORITY,code).commit();
    }

    public int getUserAuthority(){
        // -1 means no authority code has been stored.
        return user.getInt(USER_AUTHORITY,-1);
    }

    public void setServerAddress(String address){
        server.edit().putString(SERVER_ADDRESS,address).commit();
    }
    public void setServerPort(String port){
        server.edit().putString(SERVER_PORT,port).commit();
    }
    public void setAutoLogin(boolean autologin){
        user.edit().putBoolean(AUTO_LOGIN,autologin).commit();
    }
    //萤石云账户TOKEN
    private final static String YIN_SHI_TOKEN = "yin_shi_token";
    //萤石云账户
    private final static String YIN_SHI_ACCOUNT = "yin_shi_account";
    //萤石云密码
    private final static String YIN_SHI_PSD = "yin_shi_psd";
    public void setYinShiToken(String token){
        user.edit().putString(YIN_SHI_TOKEN,token).commit();
    }

    /**
     * Addresses are stored each followed by '#'. split drops trailing empty pieces, so "a#b#"
     * gives [a, b], while an empty value gives one empty string, which setServerAddrs skips.
     */
    public String[] getServerAddrs(){
        String regularEx = "#";
        String values = sp.getString(SERVER_ADDRS, "");
        String[] addrList = values.split(regularEx);
        return addrList;
    }

    public void setServerAddrs(String addr){
        // Null or empty input leaves the list unchanged.
        if(StringUtil.isStrEmpty(addr)){
            return;
        }
        String regularEx = "#";
        String values = "";
        String[] addrs = getServerAddrs();
        boolean hasAddr = false;
        // The list is rebuilt from the stored entries, skipping empty ones and noting if addr is
        // already there. Example: stored "a#b#" plus "c" gives "a#b#c#"; adding "a" writes "a#b#"
        // back unchanged.
        if(addrs != null && addrs.length >0){
            for (String value:
                    addrs) {
                if(value.isEmpty()){
                    continue;
                }
                if(addr.equals(value)){
                    hasAddr = true;
                }
                values += value;
                values += regularEx;
            }
        }

        if(!hasAddr){
            values += addr;
            values += regularEx;
        }
        sp.edit().putString(SERVER_ADDRS, values).commit();
    }
    public String getYinShiToken(){
        return user.getString(YIN_SHI_TOKEN,"");
    }

    public boolean isAutoLogin(){
        return user.getBoolean(AUTO_LOGIN,false);
    }
    public String getUserRealname(){
        return user.getString(USER_REALNAME,"");
    }

    public void setUserRealname(String realname){
        user.edit().putString(USER_REALNAME,realname).commit();
    }

    public String getUserRoom(){
        return user.getString(USER_ROOM,"");
    }

    public void setUserRoom(String userroom){
        user.edit().putString(USER_ROOM,userroom).commit();
    }

    public String getSessionID(){
        return user.getString(SESSION_ID,"");
    }

    public void setSessionID(String sessionID){
        user.edit().putString(SESSION_ID,sessionID).commit();
    }

    /**
     * Without a stored value the stream type is 2.
     */
    public int getStreamType(){
        return streamTypePref.getInt(STREAM_TYPE,2);
    }

    public void setStreamType(int streamType){
        streamTypePref.edit().putInt(STREAM_TYPE,streamType).commit();
    }

    /**
     * An empty name is only logged. A name that differs from the stored one first wipes the whole
     * user file (password, session, tokens and availability flags too) and then stores the name;
     * the same name writes nothing.
     */
    public void setUsername(String username) {
        if (TextUtils.isEmpty(username)) {
            Logger.e(TAG, "保存用户名到Config类：用户名为空");
        } else if (!username.equals(getUsername())) {
            //前后数据不一致，则清除之前的缓存
            clearUserInfo();

            // Written after clearUserInfo, so the new name survives the wipe.
            user.edit().putString(USER_NAME, username).commit();
        }
    }

    public void setPassword(String psd) {
        user.edit().putString(USER_PSD, psd).commit();
    }

    public void setCell(String cell){
        user.edit().putString(USER_CELL,cell).commit();
    }


    public String getServerAddress() {
        return server.getString(SERVER_ADDRESS,"");
    }

    public String getServerPort() {
        return server.getString(SERVER_PORT,"");
    }

    public String getUsername() {
        return user.getString(USER_NAME, "");
    }

    public String getPassword() {
        return user.getString(USER_PSD, "");
    }

    public String getVideoSquareUrl() {
        return user.getString(VIDEO_SQUARE_URL, "");
    }

    public void setVideoSquareUrl(String videoUrl) {
        user.edit().putString(VIDEO_SQUARE_URL, videoUrl).commit();
    }

    public String getUserCell(){
        return user.getString(USER_CELL,"");
    }

    public void setYinShiAccount(String accountStr){
        user.edit().putString(YIN_SHI_ACCOUNT,accountStr).commit();
    }

    public String getYinShiAccount(){
        return user.getString(YIN_SHI_ACCOUNT,"");
    }

    public void setYinShiPsd(String psdStr){
        user.edit().putString(YIN_SHI_PSD,psdStr).commit();
    }

    public String getYinShiPsd(){
        return user.getString(YIN_SHI_PSD,"");
    }


    /**
     * Removes address and port, after which hasConfigAddress is false and every URL getter returns
     * null.
     */
    public void clearServerInfo() {
        server.edit().clear().commit();
    }

    /**
     * Clears every key in the user file, not only login fields.
     */
    public void clearUserInfo() {
        user.edit().clear().commit();
    }

    public boolean hasConfigAddress() {
        String address = getServerAddress();
        String port = getServerPort();

        // Both values must be non-empty before any URL getter builds a result.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(port)) {
            return false;
        }
        return true;
    }

    public String getLoginFullAddress() {
        String url = null;
        // The same pattern repeats in every URL getter below: null without address and port,
        // otherwise the address, a colon, the port and a fixed endpoint path.
        if (hasConfigAddress()) {
            url = String.format("https://%s:%s/msp/mobile/loginForC", getServerAddress(), getServerPort());
        }
        return url;
    }
    public String getlogoutFullAddress(){
        String url = null;
        if (hasConfigAddress()) {
            url = String.format("https://%s:%s/msp/mobile/logoutForC", getServerAddress(), getServerPort());
        }
        return url;
    }
    //获取验证码的URL
    public String getLoginCapcha(){
        String url = null;
        if (hasConfigAddress()) {
            url = String.format("https://%s:%s/msp/mobile/fetchCaptcha", getServerAddress(), getServerPort());
        }
        return url;
    }

    //修改密码并登录的URL
    public String getModifyPassWord(){
        String url = null;
        if(hasConfigAddress()){
            url =String.format("https://%s:%s/msp/mobile/updatePwdAndLoginForC",getServerAddress(), getServerPort());

        }
        return url;
    }

    //获取密码强弱的URL
    public String getPasswordLevel(){
        String url = null;
        if (hasConfigAddress()) {
            url = String.format("https://%s:%s/msp/mobile/fetchPasswordLevel", getServerAddress(), getServerPort());
        }
        return url;
    }

    public String getQRPicFullAddress() {
        String url = null;
        if (hasConfigAddress()) {
            url = String.format("https://%s:%s/msp/mobile/getPic", getServerAddress(), getServerPort());
        }
        return url;
    }

    public String getCaptchaAddress() {
        String url = null;
        if (hasConfigAddress()) {
            url = String.format("https://%s:%s/msp/mobile/getCaptcha", getServerAddress(), getServerPort());
        }
        return url;
    }

    public String getRegistrationInfoAddress() {
        String url = null;
        if (hasConfigAddress()) {
            url = String.format("https://%s:%s/msp/mobile/getRegistrationInfo", getServerAddress(), getServerPort());
        }
        return url;
    }

    public String getSetAccountInfoAddress() {
        String url = null;
        if (hasConfigAddress()) {
            url = String.format("https://%s:%s/msp/mobile/setAccountInfo", getServerAddress(), getServerPort());
        }
        return url;
    }

    //绑定萤石云帐号, 获取accessToken的URL
    public String getAccessTokenAddress() {
        String url = null;
        if (hasConfigAddress()) {
            url = String.format("https://%s:%s/msp/mobile/getAccessToken", getServerAddress(), getServerPort());
        }
        return url;
    }

    public int getLogsIndex() {
        return sp.getInt(LogsIndex, 0);
    }

    public void setLogsIndex(int index) {
       // 10 wraps to 0, so stepping up from 0 cycles through 0 to 9; any other value, including
       // ones above 10, is stored as given.
       int logsIndex = (index == 10) ? 0 : index;
        sp.edit().putInt(LogsIndex, logsIndex).commit();
    }

    public long getAccessTokenGenerateTime(){
        // -1 means saveAccessTokenGenerateTime has never run.
        return sp.getLong(ACCESS_TOKEN_GENERATE_TIME,-1);
    }

    public void saveAccessTokenGenerateTime(){
        Calendar c = Calendar.getInstance();
        // Milliseconds since the epoch at the moment of saving.
        long time = c.getTimeInMillis();
        sp.edit().putLong(ACCESS_TOKEN_GENERATE_TIME,time).commit();
    }

    public String getChangePasswdAddress() {
        String url = null;
        if (hasConfigAddress()) {
            url = String.format("https://%s:%s/msp/mobile/updatePwdForC", getServerAddress(), getServerPort());
        }
        return url;
    }

    public String getPersonPoto(){
        return user.getString(USER_PHOTO,"");
    }

    public void savePersonPoto(String photo){
        user.edit().putString(USER_PHOTO,photo).commit();
    }

    /**
     * Availability flags read false when absent.
     */
    public  Boolean getAppoimentAvaiable(){
        return user.getBoolean(APPOINMENTAVAIABLE,false);
    }

    public  void setAppoinmentAvaiable(boolean available){
        user.edit().putBoolean(APPOINMENTAVAIABLE,available).commit();
    }


    public  Boolean getParkAvaiable(){
        return user.getBoolean(PARKAVAIABLE,false);
    }

    public  void setParkAvaiable(boolean available){
        user.edit().putBoolean(PARKAVAIABLE,available).commit();
    }


    public  Boolean getLiveAvaiable(){
        return user.getBoolean(LIVEAVAIABLE,false);
    }

    public  void setLivekAvaiable(boolean available){
        user.edit().putBoolean(LIVEAVAIABLE,available).commit();
    }

    public void clearAllAvaiable(){
        // The three flags go through one editor and are written in a single commit.
        SharedPreferences.Editor editor = user.edit();
        editor.putBoolean(PARKAVAIABLE,false);
        editor.putBoolean(LIVEAVAIABLE,false);
        editor.putBoolean(APPOINMENTAVAIABLE,false);
        editor.commit();
    }


}
