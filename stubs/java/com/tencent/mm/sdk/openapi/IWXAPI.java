/*
 * Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only registerApp and sendReq here; the SDK's interface also declares isWXAppInstalled,
 * handleIntent and more.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
