/*
 * Stand-in for the outside WeChat SDK (com.tencent.mm.sdk): a payment request.
 */
package com.tencent.mm.sdk.modelpay;

import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The SDK's PayReq also has an extData field and converts to and from a Bundle; this one has
 * neither.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(partnerId)
                && !TextUtils.isEmpty(prepayId) && !TextUtils.isEmpty(nonceStr)
                && !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(packageValue)
                && !TextUtils.isEmpty(sign);
    }

    @Override
    public String toString() {
        return "PayReq{appId=" + appId + ", partnerId=" + partnerId + ", prepayId=" + prepayId
                + ", nonceStr=" + nonceStr + ", timeStamp=" + timeStamp + ", packageValue="
                + packageValue + ", sign=" + sign + "}";
    }
}
