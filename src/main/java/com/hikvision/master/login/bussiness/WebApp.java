/*
 * Simple XML mapping of a web app entry in a login reply: default selection, title visibility
 * flag, name, icon and URL. All of them are optional and exposed through plain getters and
 * setters.
 */
package com.hikvision.master.login.bussiness;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class WebApp
{
	
	@Element(required = false)
	private String AppDefaultSel;
	
    /**
     * An int flag as parsed. An absent element reads as 0, and the class gives no meaning to other
     * values.
     */
    @Element(required = false)
    private int TitleVisable;

    @Element(required = false)
    private String AppName;
    
    @Element(required = false)
    private String AppIcon;
    
    @Element(required = false)
    private String AppUrl;

	public String getAppDefaultSel() {
		return AppDefaultSel;
	}

	public void setAppDefaultSel(String appDefaultSel) {
		AppDefaultSel = appDefaultSel;
	}

	public int getTitleVisable() {
		return TitleVisable;
	}

	public void setTitleVisable(int titleVisable) {
		TitleVisable = titleVisable;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getAppIcon() {
		return AppIcon;
	}

	public void setAppIcon(String appIcon) {
		AppIcon = appIcon;
	}

	public String getAppUrl() {
		return AppUrl;
	}

	public void setAppUrl(String appUrl) {
		AppUrl = appUrl;
	}

	/**
	 * Prints every field, so a parsed entry can be checked as a whole, with absent strings shown
	 * as null.
	 */
	@Override
	public String toString() {
		return "WebApp [AppDefaultSel=" + AppDefaultSel + ", TitleVisable=" + TitleVisable + ", AppName=" + AppName
				+ ", AppIcon=" + AppIcon + ", AppUrl=" + AppUrl + "]";
	}
    
}
