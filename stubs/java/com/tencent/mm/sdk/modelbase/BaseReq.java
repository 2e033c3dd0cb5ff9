/*
 * Stand-in for the outside WeChat SDK (com.tencent.mm.sdk): base of the requests sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Declares only checkArgs here, while the SDK's BaseReq also carries transaction and openId and
 * declares getType.
 */
public abstract class BaseReq {
    /** True when the request carries what WeChat needs. */
    public abstract boolean checkArgs();
}
