/*
 * Declares the server calls the app makes, each finishing asynchronously through the handler
 * passed in instead of returning a result. Login reports through NetCallBackJson, password change
 * and logout through NetCallBack, and the visitor calls accept any TextHttpResponseHandler.
 */
package com.hikvision.master.asynchttp;

import com.hikvision.master.appointment.bean.VisitorInfoParam;
import com.loopj.android.http.TextHttpResponseHandler;

public interface IHttpBussiness {
    /**
     * 登陆
     */
    void loginMethod(String account, String psw, int level,
            String captchaKey, String captcha, NetCallBackJson callback);

    /**
     * 修改密码
     */
    void modifyPasswd(String oldPws, String psw, NetCallBack callback);

    /**
     * 登出
     */
    void logout(NetCallBack callback);

    /**
     * 访客列表
     */
    void getVisitorList(int curPage, int numPerPage,
            TextHttpResponseHandler callBack);

    /**
     * 历史访客资料
     */
    void getHistoryVisitor(TextHttpResponseHandler callBack);

    /**
     * 来访预约
     */
    void addVisitorAppoint(VisitorInfoParam visitorInfoParam,
            TextHttpResponseHandler callBack);

    void getIdentityList(TextHttpResponseHandler callBack);

    /**
     * @param orderID 预约ID
     */
    void cancelVisitorAppoint(String orderID,String operateType,TextHttpResponseHandler callBack);
}
