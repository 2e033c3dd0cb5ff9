/*
 * Visitor record that Simple XML reads from and writes to optional elements named exactly like the
 * capitalized fields, and that is Serializable so it can be passed whole. Every mapped field has
 * an initial value, so elements missing from a reply keep that value rather than becoming null.
 * VisitorIdentitys holds JSON array text, and getVisitorIdentitysList parses it into
 * GuestIdentifytInfo objects on every call without caching. orderID, registerID, OperateType and
 * visitorIdentityIdFromJson carry no @Element, so the annotated mapping leaves them out and only
 * their setters fill them.
 */
package com.hikvision.master.appointment.bean;

import android.text.TextUtils;

import com.hikvision.master.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class VisitorInfoParam implements Serializable {
	/**
	 * Values meant for OperateType; clear() resets OperateType to 0, which equals
	 * OPERATE_TYPE_ORDERED.
	 */
	public static final int OPERATE_TYPE_ORDERED = 0;
	public static final int OPERATE_TYPE_NOT_ORDER = 1;
	public static final int OPERATE_TYPE_MODIFY_ORDER = 2;

	private static final long serialVersionUID = 1296896228603867600L;
	private static final String TAG = VisitorInfoParam.class.getSimpleName();

	@Element(required = false)
	private String VisitorID = "";
	@Element(required = false)
	private String VisitorName = "";
	@Element(required = false)
	private String VisitorSex = "";
	@Element(required = false)
	private String IsVip = "0";
	@Element(required = false)
	private int Population = 0;
	@Element(required = false)
	private String PhoneNumber = "";
	@Element(required = false)
	private String CarNumber = "";
	@Element(required = false)
	private String MasterName = "";
	/**
	 * Starts as "-1", but clear() sets it to the empty string, so a check against "-1" gives a
	 * different answer after a reset.
	 */
	@Element(required = false)
	private String MasterID = "-1";
	@Element(required = false)
	private String MasterRoomNumber = "";
	@Element(required = false)
	private String Reason = "";
	@Element(required = false)
	private String VisitorSyscode = "";
	@Element(required = false)
	private int IdentityID = 0;
	@Element(required = false)
	private String IdentityName = "";
	@Element(required = false)
	private String StartTime = "";
	@Element(required = false)
	private String EndTime = "";
	@Element(required = false)
	private String CardNum = "";
	@Element(required = false)
	private String VisitorIdentitys = "";
	@Element(required = false)
	private String Credentials = "";
	/**
	 * Not touched by clear(), so it keeps whatever was last set or read.
	 */
	@Element(required = false)
	private String CredentialsType = "0";

	private String orderID = "";
	private String registerID = "";
	private int OperateType;

	/**
	 * Independent of IdentityID; only its own getter and setter touch it, and
	 * getVisitorIdentitysList does not fill it.
	 */
	private int visitorIdentityIdFromJson;

	/**
	 * Resets the entry fields for reuse; VisitorSex becomes "1" instead of its initial "",
	 * MasterID becomes "" instead of "-1", and VisitorID, IsVip, MasterRoomNumber, VisitorSyscode,
	 * Credentials, CredentialsType and visitorIdentityIdFromJson keep their current values.
	 */
	public void clear() {
		VisitorName = "";
		VisitorSex = "1";
		PhoneNumber = "";
		CarNumber = "";
		Population = 0;
		MasterName = "";
		Reason = "";
		StartTime = "";
		EndTime = "";
		OperateType = 0;
		IdentityID = 0;
		IdentityName = "";
		MasterID = "";
		CardNum = "";
		VisitorIdentitys = "";
		orderID = "";
		registerID = "";
	}

	/**
	 * Expects a JSON array of objects with string "id" and "name" members; for example
	 * [{"id":"3","name":"x"}] yields one GuestIdentifytInfo with id "3" and name "x".
	 */
	public ArrayList<GuestIdentifytInfo> getVisitorIdentitysList() {
		ArrayList<GuestIdentifytInfo> vistorIdentityList = null;
		// Covers both null and "", returning null rather than an empty list.
		if (TextUtils.isEmpty(VisitorIdentitys)) {
			Logger.i(TAG, "getVisitorIdentitysList:VisitorIdentitys is null");
			return vistorIdentityList;
		}
		vistorIdentityList = new ArrayList<GuestIdentifytInfo>();
		try {
			JSONArray json = new JSONArray(VisitorIdentitys);
			// An empty array also gives null, so callers must null-check in every empty case.
			if (json.length() == 0) {
				vistorIdentityList = null;
			} else {
				for (int i = 0; i < json.length(); i++) {
					JSONObject object = json.getJSONObject(i);
					GuestIdentifytInfo bean = new GuestIdentifytInfo();
					// The casts need string values; a numeric id such as 3 raises
					// ClassCastException, which the JSONException handler below does not catch.
					bean.setmId((String) object.get("id"));
					bean.setmName((String) object.get("name"));
					vistorIdentityList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.i(TAG, "getVisitorIdentitysList exception");
		}
		return vistorIdentityList;
	}

	public int getVisitorIdentityIdFromJson() {
		return visitorIdentityIdFromJson;
	}

	public void setVisitorIdentityIdFromJson(int visitorIdentityIdFromJson) {
		this.visitorIdentityIdFromJson = visitorIdentityIdFromJson;
	}

	/**
	 * Exposes IdentityID under another name; the XML element is still IdentityID.
	 */
	public int getVisitorIdentityID() {
		return IdentityID;
	}

	public void setVisitorIdentityID(int mVisitorIdentityID) {
		this.IdentityID = mVisitorIdentityID;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		this.StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		this.EndTime = endTime;
	}

	public String getVisitorID() {
		return VisitorID;
	}

	public void setVisitorID(String visitorID) {
		this.VisitorID = visitorID;
	}

	public String getVisitorName() {
		return VisitorName;
	}

	public void setVisitorName(String visitorName) {
		this.VisitorName = visitorName;
	}

	public String getVisitorSex() {
		return VisitorSex;
	}

	public void setVisitorSex(String visitorSex) {
		this.VisitorSex = visitorSex;
	}

	public String getIsVip() {
		return IsVip;
	}

	public void setIsVip(String isVip) {
		this.IsVip = isVip;
	}

	public int getPopulation() {
		return Population;
	}

	public void setPopulation(int population) {
		this.Population = population;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.PhoneNumber = phoneNumber;
	}

	public String getCarNumber() {
		return CarNumber;
	}

	public void setCarNumber(String carNumber) {
		this.CarNumber = carNumber;
	}

	public String getMasterName() {
		return MasterName;
	}

	public void setMasterName(String masterName) {
		this.MasterName = masterName;
	}

	public String getMasterRoomNumber() {
		return MasterRoomNumber;
	}

	public void setMasterRoomNumber(String masterRoomNumber) {
		this.MasterRoomNumber = masterRoomNumber;
	}

	public String getReason() {
		return Reason;
	}

	public void setReason(String reason) {
		Reason = reason;
	}

	public String getVisitorSyscode() {
		return VisitorSyscode;
	}

	public void setVisitorSyscode(String visitorSyscode) {
		this.VisitorSyscode = visitorSyscode;
	}

	public String getIdentityName() {
		return IdentityName;
	}

	public void setIdentityName(String identityName) {
		this.IdentityName = identityName;
	}

	public int getOperateType() {
		return OperateType;
	}

	public void setOperateType(int operateType) {
		this.OperateType = operateType;
	}

	public String getMasterID() {
		return MasterID;
	}

	public void setMasterID(String masterID) {
		this.MasterID = masterID;
	}

	public String getCardNum() {
		return CardNum;
	}

	public void setCardNum(String cardNum) {
		this.CardNum = cardNum;
	}

	public String getVisitorIdentitys() {
		return VisitorIdentitys;
	}

	public void setVisitorIdentitys(String visitorIdentitys) {
		VisitorIdentitys = visitorIdentitys;
	}

	public String getCredentials() {
		return Credentials;
	}

	public void setCredentials(String credentials) {
		Credentials = credentials;
	}

	public String getCredentialsType() {
		return CredentialsType;
	}

	public void setCredentialsType(String credentialsType) {
		CredentialsType = credentialsType;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getRegisterID() {
		return registerID;
	}

	public void setRegisterID(String registerID) {
		this.registerID = registerID;
	}
}
