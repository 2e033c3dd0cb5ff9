/*
 * Holds one platform reply: a numeric status, a description and the Params payload as raw text,
 * plus a separate success flag.
 */
package com.pelnezo.park1_1.bean;

/**
 * 平台接口的通用返回：{Status, Description, Params}
 */
public class JsonResult {

	/**
	 * Not one of the reply's three keys; it only holds what setSuccess stores.
	 */
	private boolean success;

	private int Status;

	private String Description;

	/**
	 * Params stays a string, so callers parse it a second time into types such as CodeInfo.
	 */
	private String Params;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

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

	public String getParams() {
		return Params;
	}

	public void setParams(String params) {
		Params = params;
	}

	@Override
	public String toString() {
		return "JsonResult [success=" + success + ", Status=" + Status + ", Description="
				+ Description + ", Params=" + Params + "]";
	}
}
