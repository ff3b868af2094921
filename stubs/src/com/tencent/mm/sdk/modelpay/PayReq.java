// Stand-in for the WeChat SDK (billing, not served): a payment request handed to IWXAPI.sendReq.
// No WeChat client is on this host, so it is never delivered and the payment stays unpaid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
