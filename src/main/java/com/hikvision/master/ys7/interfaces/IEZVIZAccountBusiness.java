package com.hikvision.master.ys7.interfaces;

import com.hikvision.master.ys7.bean.UserInfo;

import org.json.JSONObject;

/**
 * Account operations on the SDK: login pages, token, user info, HTTP public parameters and logout.
 * The implementation is a singleton whose getters cache values and return null when the SDK lookup
 * fails.
 */
public interface IEZVIZAccountBusiness {

  /**
   * 处理ys网络返回结果
   *
   * @param jObject 返回的json
   * @return 返回结果码，解析失败返回-1
   */
  int dealWithBOND(JSONObject jObject);

  /**
   * 使用YS账号登录
   */
  void gotoLoginPage();

  /**
   * 跳转至SDK中的修改密码页面
   */
  void gotoChangePasswordPage();

  /**
   * 校验 token
   */
  boolean verifyAccessToken(boolean isReport);

  /**
   * 获取 AccessToken
   *
   * @return 返回值
   */
  String getAccessToken();

  /**
   * 重置 用户信息
   */
  void resetUserInfo();

  /**
   * 获取 用户基本信息
   * 无直接返回NULL
   *
   * @return 用户信息
   */
  UserInfo getUserInfo();

  /**
   * 一次获取HTTP公有参数
   */
  void getAllHttpPublicParam();

  /**
   * 获取clientType
   *
   * @return 返回
   */
  String getClientType();

  /**
   * 获取feature_code
   *
   * @return 返回
   */
  String getFeatureCode();

  /**
   * 获取osVersion
   *
   * @return 返回
   */
  String getOsVersion();

  /**
   * 获取netType
   *
   * @return 返回
   */
  String getNetType();

  /**
   * 获取sdkVersion
   *
   * @return 返回
   */
  String getSdkVersion();

  /**
   * 获取appId
   *
   * @return 返回
   */
  String getAppId();

  /**
   * 退出账号，并清空用户信息
   */
  void logout();
}
