/*
 * Maps a login reply through Simple XML: a numeric status, a description and a nested LoginData
 * read from the Params element. Every element is optional, so absent ones leave Status at 0 and
 * the object references at null.
 */
package com.hikvision.master.login.bussiness;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class LoginBody 
{
    @Element(required = false)
    private int Status;

    @Element(required = false)
    private String Description;
    
    @Element(required = false)
    private LoginData Params;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public LoginData getParams() {
		return Params;
	}

	public void setParams(LoginData params) {
		Params = params;
	}

	@Override
	public String toString() {
		return "Body [Status=" + Status + ", Description=" + Description + ", Params=" + Params + "]";
	}
    
}
