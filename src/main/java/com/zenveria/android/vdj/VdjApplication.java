/*
 * Holds process-wide state: a static reference to the running application, the WeChat API handle,
 * login and share flags, and the Ddi driver object. It also offers push registration by user id
 * and a byte-to-hex helper.
 */
package com.zenveria.android.vdj;

import com.acquier.BaseApplication;
import com.push.PushClient;
import com.s500.ddi.Ddi;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class VdjApplication extends BaseApplication {

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * 登录方式：1 手机，2 试用，3 微信，4 QQ，5 微博
     */
    public static int loginWay = 1;

    public static IWXAPI api;

    //分享是否来自微信
    public static boolean isWxShare = false;

    //S500扫码头驱动
    public static Ddi ddi = new Ddi();

    private static VdjApplication instance;

    /**
     * Returns the object stored in onCreate. It is null until the framework has created the
     * application.
     */
    public static VdjApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Created once per process, at application start. null is passed as the app id.
        api = WXAPIFactory.createWXAPI(this, null);
    }

    //用户id注册推送
    public void startPushService(String userId) {
        PushClient.register(this, userId);
    }

    public void stopPushService() {
        PushClient.unregister(this);
    }

    /**
     * Each byte is masked to 0–255 and written as two upper-case hex digits, so {0x0A, (byte)
     * 0xFF} gives "0AFF". A null array throws NullPointerException.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
