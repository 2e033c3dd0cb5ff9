/*
 * Handles the response with a parking lot's map origin. It parses OriginData, builds a BlsLocation
 * from the origin body's longitude and latitude with 0 as the third argument, stores it on
 * Initializer, and marks the origin as downloaded. BlocationCalculator.getCurrentPosition reads
 * this origin and returns null until it is set.
 */
package com.pelnezo.beaconinfo;

import android.app.Activity;

import com.pelnezo.application.Initializer;
import com.pelnezo.asynchttp.AsyncHttpExecute;
import com.hikvision.master.asynchttp.NetCallBack;
import com.pelnezo.beaconinfo.bean.IBeaconBody;
import com.pelnezo.beaconinfo.bean.OriginData;
import com.pelnezo.bls.BlsLocation;
import com.pelnezo.park1_1.bussiness.HttpBussiness;
import com.hikvision.master.util.Logger;

import org.apache.http.Header;

/**
 * 根据停车场的标识获取地图原点的数据处理
 * 
 */
public class ParseOriginXML extends NetCallBack {
	private final String TAG = ParseOriginXML.class.getName();
	
	private ParseOriginXML(Activity context){
		super(context);
	}
	
	@Override
	public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
		super.onFailure(arg0, arg1, arg2, arg3);
		Logger.e(TAG, "下载origin失败"+arg2);	
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2) {
		Logger.i(TAG, "onSuccess response--->");	
		OriginData mOriginData = (OriginData)AsyncHttpExecute.getIns().parser(arg2, OriginData.class);
		
		// On a parse failure, the previously stored origin and the download flag are left as they
		// were.
		if (mOriginData == null) {
			Logger.e(TAG, "解析OriginData数据出错");
			return;
		}
		
		IBeaconBody iBeaconBody = mOriginData.getMember().getHikvision2qi_b3_origin();
		
		BlsLocation origin = new BlsLocation(iBeaconBody.getLongitude(), iBeaconBody.getLatitude(), 0);
		
		Initializer.getInstance().setOrigin(origin);
		
		HttpBussiness.getIns().setDownloadParkOrigin(true);
	}
}
