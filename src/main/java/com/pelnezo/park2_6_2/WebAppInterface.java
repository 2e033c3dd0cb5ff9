/*
 * Holds the methods the map page's JavaScript can call, annotated with @JavascriptInterface, and
 * links them to the app's business singletons and to a Handler owned by the hosting screen.
 * Queries such as map data, scan codes, Bluetooth results and the user name are returned straight
 * from the singletons. Actions that change the native screen, such as searching for a car, going
 * back, or a new map direction or scale, are posted as Handler messages with codes 102, 107, 3 and
 * 2. Payment calls pass non-empty order strings to the Alipay or WeChat handlers.
 */
package com.pelnezo.park2_6_2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.pelnezo.application.Config;
import com.pelnezo.bls.BlsScale;
import com.pelnezo.park.R;
import com.pelnezo.park2_6_2.bussiness.AliPayBussiness;
import com.pelnezo.park2_6_2.bussiness.ParkBussiness;
import com.pelnezo.park2_6_2.bussiness.WxPayBusiness;
import com.pelnezo.utils.CommonUtil;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.Toaster;

/**
 * 网页调用的webview接口
 */
public class WebAppInterface {

    public static final String HIKVISION_PARK_LIB_ANDROID = "HIKVISION_PARK_LIB_ANDROID";
    private static final String TAG = WebAppInterface.class.getName();
    private Context mContext = null;
    /**
     * WebView runs these methods on its own bridge thread, so screen work goes through this
     * Handler to the thread that owns it.
     */
    private Handler handler = null;
    // 当前地图角度
    private double mapDirection = 0;

    // 地图比例尺
    private BlsScale scale = null;

    /**
     * 构造方法
     *
     * @param context
     */
    public WebAppInterface(Context context, Handler handler) {
        mContext = context;
        this.handler = handler;
    }

    /**
     * 获取地图初始化数据
     */
    @JavascriptInterface
    public String getMapInitData() {
        // The returned string goes straight back to the page as the map set-up data.
        String mapServiceInfo = ParkBussiness.getIns().getGeoServerInfoByFloorId();

        return mapServiceInfo;
    }

    /**
     * 获取扫描成功后得到的code码，用于进行导航显示地图路线
     */
    @JavascriptInterface
    public String getCodeSuccess() {
        return ParkBussiness.getIns().getCodeSuccess();
    }

    /**
     * WEBVIEW网页调用改变标题
     */
    @JavascriptInterface
    public void changeTitle(String title) {
        ParkBussiness.getIns().mOnTitleChangedListener.onTitleChanged(title);
    }

    /**
     * 利用蓝牙定位，是得到扫描到的蓝牙 json格式
     *
     * @return 蓝牙信号设备信息
     */
    @JavascriptInterface
    public String getBluetooth() {
        return ParkBussiness.getIns().getSearchBluetooth();
    }

    /**
     * 显示toast 消息提示
     *
     * @param info
     */
    @JavascriptInterface
    public void showToast(final String info) {
        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * 查车
     *
     * @param strCarInfoJson
     */
    @JavascriptInterface
    public void searchCar(String strCarInfoJson) {
        Logger.i(TAG, "searchCar() called, strCarInfoJson=" + strCarInfoJson);
        // The JSON is sent unparsed as msg.obj under code 102, for the Handler to read.
        Message msg = handler.obtainMessage();
        msg.what = 102;
        msg.obj = strCarInfoJson;
        handler.sendMessage(msg);
    }

    /**
     * 支付宝购票
     *
     * @param orderInfo 支付参数
     */
    @JavascriptInterface
    public void aliPay(String orderInfo) {
        Logger.i(TAG, "aliPay called.url=" + orderInfo);
        // An empty or null order string is ignored without any message to the page.
        if (!TextUtils.isEmpty(orderInfo)) {
            AliPayBussiness.getIns().pay(orderInfo);
        }
    }

    /**
     * 微信购票
     *
     * @param orderInfo 支付参数
     */
    @JavascriptInterface
    public void weChatPay(String orderInfo) {
        Logger.i(TAG, "weChatPay called.url=" + orderInfo);
        // WeChat must be installed before a payment is tried; otherwise a long toast is shown.
        if (!CommonUtil.isAppAvailable(mContext, "com.tencent.mm")) {
            Toaster.showLong(ParkBussiness.getIns().getActivity(), R.string.app_not_exist_wechat);
        } else if (!TextUtils.isEmpty(orderInfo)) {

            WxPayBusiness.getIns().pay(orderInfo);
        }
    }

    /**
     * 设置地图旋转角度
     *
     * @param mapDirection
     */
    @JavascriptInterface
    public void setMapDirection(String mapDirection) {
        // This logs the previous direction, since the new value is parsed on the next line.
        Logger.i(TAG, "setMapDirection:" + this.mapDirection);
        // A string that is not a number makes parseDouble throw, and no message is then sent.
        this.mapDirection = Double.parseDouble(mapDirection);

        Message msg = new Message();
        msg.what = 3;
        // The double is boxed into a Double for msg.obj, to be read under code 3.
        msg.obj = this.mapDirection;
        handler.sendMessage(msg);
    }

    public double getMapDirection() {
        return mapDirection;
    }

    /**
     * 获取用户的手机号码
     */
    @JavascriptInterface
    public String getUserPhone() {
        return Config.getIns().getName();
    }

    /**
     * 赋值地图比例尺
     */
    @JavascriptInterface
    public void setScale(String lngScale, String latScale) {
        Logger.i(TAG, "setScale:[lngScale=" + lngScale + ", latScale=" + latScale + "]");

        // One BlsScale is built on the first call and then reused, so each code 2 message carries
        // the same object with its values overwritten.
        if (null == scale) {
            scale = new BlsScale();
        }

        // Both strings must parse as numbers; a failure on the second leaves the first already
        // updated and sends no message.
        scale.setLngScale(Double.valueOf(lngScale));
        scale.setLatScale(Double.valueOf(latScale));
        Message msg =new Message();
        msg.what=2;
        msg.obj=scale;
        handler.sendMessage(msg);
    }

    public BlsScale getScale() {
        return scale;
    }
    /**
     * 扫描购票二维码
     */
    @JavascriptInterface
    public void scanCoupon() {
        Logger.i(TAG, "scanCoupon called");
        Intent intent = new Intent(ParkBussiness.getIns().getActivity(),
                ParkBussiness.getIns().getQrcodeActivityCls());
        // These extras set the scanner's mode, title and code type for a coupon scan.
        intent.putExtra("CODE_SCAN_KEY", 2);
        intent.putExtra("title",
                ParkBussiness.getIns().getActivity().getResources().getString(R.string.title_pay_scan_code));
        intent.putExtra("codeType", 3);

        ParkBussiness.getIns().getActivity().startActivity(intent);
    }
    /**
     * 返回
     */
    @JavascriptInterface
    public void goBack() {
        // Code 107 asks the Handler's owner to carry out the back action.
        handler.sendEmptyMessage(107);
    }
}
