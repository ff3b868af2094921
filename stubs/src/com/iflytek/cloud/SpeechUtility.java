// Stand-in for the iFlytek speech SDK (a speech service, not served): no service to register with.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        // The params, such as the app id, are ignored here.
        return new SpeechUtility();
    }
}
