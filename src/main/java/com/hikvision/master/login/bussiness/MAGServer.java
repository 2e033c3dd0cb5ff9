/*
 * Read-only Simple XML mapping of a MAG address and its stream, HTTP and talk ports. With no
 * setters, values come only from parsing: an absent port element reads as 0 and an absent address
 * as null.
 */
package com.hikvision.master.login.bussiness;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class MAGServer
{
    @Element(required = false)
    private String MAGAddr;
    
    @Element(required = false)
    private int MAGStreamSerPort;

    @Element(required = false)
    private int MAGHttpSerPort;
    
    @Element(required = false)
    private int MAGTalkSerPort;
	
	public String getMAGAddr()
	{
		return MAGAddr;
	}

	public int getMAGStreamSerPort()
	{
		return MAGStreamSerPort;
	}

	public int getMAGHttpSerPort()
	{
		return MAGHttpSerPort;
	}
	
	public int getMAGTalkSerPort()
	{
		return MAGTalkSerPort;
	}

	@Override
	public String toString() 
	{
		return "MAGServer [MAGAddr=" + MAGAddr + ", MAGStreamSerPort=" + MAGStreamSerPort + ", MAGHttpSerPort="
				+ MAGHttpSerPort + ", MAGTalkPort=" +  MAGTalkSerPort+ "]";
	}
	
	
}
