/*
 * Handles the response listing every iBeacon of a parking lot. It parses the XML body into
 * IBeaconDataAll and maps each member's beacon body to an IBeaconCollect with a null id and two
 * trailing zeros. It then replaces the whole stored beacon table with that list and sets the
 * download flag in HttpBussiness. A parse failure or an empty list returns early and leaves both
 * the stored rows and the flag unchanged.
 */
package com.pelnezo.beaconinfo;

import android.app.Activity;

import com.pelnezo.asynchttp.AsyncHttpExecute;
import com.hikvision.master.asynchttp.NetCallBack;
import com.pelnezo.beaconinfo.bean.IBeaconBody;
import com.pelnezo.beaconinfo.bean.IBeaconDataAll;
import com.pelnezo.beaconinfo.bean.IBeaconMember;
import com.pelnezo.db.DbService;
import com.pelnezo.db.bean.IBeaconCollect;
import com.pelnezo.park1_1.bussiness.HttpBussiness;
import com.hikvision.master.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 所有的IBeacon数据处理
 * 
 */
public class ParseIBeaconsXML extends NetCallBack {
	
	private final String TAG = ParseIBeaconsXML.class.getName();

	private ParseIBeaconsXML(Activity context){
		super(context);
	}
		
	@Override
	public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
		super.onFailure(arg0, arg1, arg2, arg3);
		Logger.i(TAG, "onFailure response--->"+arg2);	
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2) {
		
		Logger.i(TAG, "onSuccess response--->");	
		
		// parser yields null for an empty body or any XML error, and the next check handles that
		// case.
		IBeaconDataAll mIBeaconDataAll = (IBeaconDataAll)AsyncHttpExecute.getIns().parser(arg2, IBeaconDataAll.class);
		
		if (mIBeaconDataAll == null) {
			Logger.i(TAG, "解析IBeacon数据出错");	
			return;
		}
		
		List<IBeaconMember> iBeaconList = mIBeaconDataAll.getMembers();
		
		if (iBeaconList.isEmpty()) {
			Logger.i(TAG, "返回的停车场所有IBeacon数据为空");	
			return;
		}
		
		List<IBeaconCollect> list = new ArrayList<IBeaconCollect>();
		
		//将查询到的IBeacon数据存库
		for (IBeaconMember iBeaconMember : iBeaconList) {
			IBeaconBody iBeaconBody = iBeaconMember.getHikvision2qi_b3_beacon();
			
			IBeaconCollect iBeaconCollect = new IBeaconCollect(null, 
					iBeaconBody.getUuid(), 
					iBeaconBody.getMajor(), 
					iBeaconBody.getMinor(), 
					iBeaconBody.getLongitude(), 
					iBeaconBody.getLatitude(), 0,0);
			
			list.add(iBeaconCollect);
		}
		
		DbService dbService = DbService.getInstance();
		
		// Existing rows are deleted first, so after the save the table holds only this response's
		// beacons.
		if (!dbService.loadAllIBeaconCollect().isEmpty()) {
			dbService.deleteAllIBeaconCollect();
		}
		
		dbService.saveIBeaconCollectLists(list);
		
		// The flag is set only after the rows are saved, so it is never true while the table still
		// holds the old data.
		HttpBussiness.getIns().setDownloadParkBeacon(true);
	}
}
