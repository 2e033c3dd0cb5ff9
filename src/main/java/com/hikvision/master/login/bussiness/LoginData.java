/*
 * Holds the Params payload of a login reply as read by Simple XML: session and user identity,
 * lifetime, server addresses and ports, capability and platform flags, captcha data, and the
 * nested MAGServer and WebApp records. Each element is optional, so a missing int or long stays 0
 * and a missing string or object stays null. Callers therefore cannot tell an absent value from an
 * explicit zero. The getters and setters copy fields directly, except getMAGServer, which picks
 * between two element names.
 */
package com.hikvision.master.login.bussiness;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class LoginData 
{

    @Element(required = false)
    private String SessionID;
    
    @Element(required = false)
    private String UserID;
    
    /**
     * Held as a long, so values past the int range parse without error; the class applies no unit
     * or conversion.
     */
    @Element(required = false)
    private long LifeTime;
    
    @Element(required = false)
    private int AppVersion;
    
    @Element(required = false)
    private String AppServerAddr;
    
    @Element(required = false)
    private int UserAuthority;
 
    @Element(required = false)
    private String AppCapability;
    
    @Element(required = false)
    private int IsInternet;
    
    @Element(required = false)
    private int AppNetID;
    
    @Element(required = false)
    private int IsTokenVerify;
    
    @Element(required = false)
    private int PlatformId;

    @Element(required = false)
    private String Model;

    @Element(required = false)
    private String Version;
    
    @Element(required = false)
    private int PlatformPasswordLevel;

    @Element(required = false)
    private String Captcha;

    @Element(required = false)
    private String CaptchaKey;
    
    @Element(required = false)
    private String ServerVersion;
    
    @Element(required = false)
    private String PushServerAddr;
    
    @Element(required = false)
    private int PushServerPort;

    /**
     * Filled from a MAGServer element. Simple XML takes the element name from the field name, so
     * this field and MAG below read the same structure under two different tags.
     */
    @Element(required = false)
    private MAGServer MAGServer;

	/**
	 * Alternate tag for the same MAGServer structure. It has no setter and is read only as the
	 * fallback in getMAGServer.
	 */
	@Element(required = false)
    private MAGServer MAG;
	
    @Element(required = false)
    private WebApp WebApp;
    
    
    /**
     * Optional type attribute on the root element itself, not a child element; the class gives it
     * no accessor.
     */
    @Attribute(required = false)
    private String type;

    public String getServerVersion()
	{
		return ServerVersion;
	}

	public void setServerVersion(String serverVersion)
	{
		ServerVersion = serverVersion;
	}

	public String getSessionID() {
		return SessionID;
	}

	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public long getLifeTime() {
		return LifeTime;
	}

	public void setLifeTime(long lifeTime) {
		LifeTime = lifeTime;
	}

	public int getAppVersion() {
		return AppVersion;
	}

	public void setAppVersion(int appVersion) {
		AppVersion = appVersion;
	}

	public String getAppServerAddr() {
		return AppServerAddr;
	}

	public void setAppServerAddr(String appServerAddr) {
		AppServerAddr = appServerAddr;
	}

	public int getUserAuthority() {
		return UserAuthority;
	}

	public void setUserAuthority(int userAuthority) {
		UserAuthority = userAuthority;
	}

	public String getAppCapability() {
		return AppCapability;
	}

	public void setAppCapability(String appCapability) {
		AppCapability = appCapability;
	}

	public int getIsInternet() {
		return IsInternet;
	}

	public void setIsInternet(int isInternet) {
		IsInternet = isInternet;
	}

	public int getAppNetID() {
		return AppNetID;
	}

	public void setAppNetID(int appNetID) {
		AppNetID = appNetID;
	}

	public int getIsTokenVerify() {
		return IsTokenVerify;
	}

	public void setIsTokenVerify(int isTokenVerify) {
		IsTokenVerify = isTokenVerify;
	}

	/**
	 * Prefers the MAGServer element and falls back to MAG. A reply with only MAG yields that
	 * object, one with both yields MAGServer, and one with neither yields null.
	 */
	public MAGServer getMAGServer() {
		return MAGServer == null ? MAG:MAGServer;
	}

	/**
	 * Sets only the preferred field, so passing null here makes getMAGServer return whatever MAG
	 * held.
	 */
	public void setMAGServer(MAGServer mAGServer) {
		MAGServer = mAGServer;
	}

	public WebApp getWebApp() {
		return WebApp;
	}

	public void setWebApp(WebApp webApp) {
		WebApp = webApp;
	}

	public int getPlatformId() {
		return PlatformId;
	}

	public void setPlatformId(int platformId) {
		PlatformId = platformId;
	}

	public String getModel() {
		return Model;
	}

	public void setModel(String model) {
		Model = model;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public int getPlatformPasswordLevel() {
		return PlatformPasswordLevel;
	}

	public void setPlatformPasswordLevel(int platformPasswordLevel) {
		PlatformPasswordLevel = platformPasswordLevel;
	}

	public String getCaptcha() {
		return Captcha;
	}

	public void setCaptcha(String captcha) {
		Captcha = captcha;
	}

	public String getCaptchaKey() {
		return CaptchaKey;
	}

	public void setCaptchaKey(String captchaKey) {
		CaptchaKey = captchaKey;
	}
	
	public String getPushServerAddr() {
		return PushServerAddr;
	}
	
	public void setPushServerAddr(String pushServerAddr) {
		PushServerAddr = pushServerAddr;
	}
	public int getPushServerPort() {
		return PushServerPort;
	}
	
	public void setPushServerPort(int pushServerPort) {
		PushServerPort = pushServerPort;
	}

	/**
	 * Lists only the identity, address, capability and nested-object fields. For MAGServer it
	 * prints the raw field, not the MAG fallback.
	 */
	@Override
	public String toString() {
		return "LoginData [SessionID=" + SessionID + ", UserID=" + UserID + ", LifeTime=" + LifeTime
				+ ", AppVersion=" + AppVersion + ", AppServerAddr=" + AppServerAddr + ", UserAuthority=" + UserAuthority
				+ ", AppCapability=" + AppCapability + ", IsInternet=" + IsInternet + ", AppNetID=" + AppNetID
				+ ", IsTokenVerify=" + IsTokenVerify + ", MAGServer=" + MAGServer + ", WebApp=" + WebApp + "]";
	}

}
