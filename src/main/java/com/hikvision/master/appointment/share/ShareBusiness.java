/*
 * Lazily created singleton that opens the ShareSDK one-key share dialog for a local image file.
 * getIns initializes ShareSDK with the application context once, on the first call, under the
 * class lock. share builds a fresh OnekeyShare each time with only the application's share title
 * and the image path set, leaving title link, text and URL empty.
 */
package com.hikvision.master.appointment.share;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.util.Logger;

public class ShareBusiness {
	private final String TAG = getClass().getSimpleName();

	private Platform.ShareParams sp;
	private static ShareBusiness shareBusniess;

	private ShareBusiness() {
	}

	public static synchronized ShareBusiness getIns() {
		if (shareBusniess == null) {
			shareBusniess = new ShareBusiness();
			ShareSDK.initSDK(MasterApplication.getIns());
		}

		return shareBusniess;
	}

	private void setImageUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			Logger.i(TAG, "setImageUrl:url is empty!");
		}
		sp.setImageUrl(url);
	}

	public void share(String filePath, PlatformActionListener listener) {
		// A null or empty path only logs; no dialog opens and the listener is never invoked.
		if (TextUtils.isEmpty(filePath)) {
			Logger.i(TAG, "share:filePath is empty!");
		} else {
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// title标题
			oks.setTitle(MasterApplication.getIns().getString(R.string.share));
			// titleUrl是标题的网络链接
			oks.setTitleUrl("");
			// text是分享文本
			oks.setText("");
			// imagePath是图片的本地路径
			oks.setImagePath(filePath);
			// 分享链接
			oks.setUrl("");
			// 设置分享弹出对话框模式
			oks.setDialogMode();
			oks.show(MasterApplication.getIns());
		}
	}
}
