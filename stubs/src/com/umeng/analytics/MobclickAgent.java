// Stand-in for the analytics SDK's MobclickAgent. The served jar's classes carry no stack map
// frames and fail the JVM's verifier under Robolectric, so page and session events go nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String userId) {
    }
}
