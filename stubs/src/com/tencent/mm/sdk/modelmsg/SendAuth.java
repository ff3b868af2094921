// Stand-in for the WeChat SDK (a sign-in service, not served): the sign-in request handed to
// IWXAPI.sendReq. No WeChat client is on this host, so no answer comes.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    public static class Req extends BaseReq {

        public String scope;
        public String state;
    }
}
