// Stand-in for the Alipay SDK (billing, not served): no Alipay client is on this host, so every
// payment answers unpaid with the SDK's status 4000 and nothing is charged.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * The activity is ignored here, unlike the SDK's PayTask, which starts the payment from it.
     */
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={支付宝客户端未安装};result={}";
    }
}
