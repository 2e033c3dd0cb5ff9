/*
 * Wraps an SDK user record: the name getter reads the username from it, and the phone getter
 * returns an empty string without reading it.
 */
package com.hikvision.master.ys7.bean;

import com.videogo.openapi.bean.EZUserInfo;

/**
 * 萤石sdk相关
 */
public class UserInfo {

  private final EZUserInfo mEZUserInfo;

  public UserInfo(EZUserInfo userInfo) {
    this.mEZUserInfo = userInfo;
  }

  public String getUserName() {
    return mEZUserInfo.getUsername();
  }

  public String getPhone() {
     return "";
  }
}
