// Stand-in for the WeChat SDK (not served): a request handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
