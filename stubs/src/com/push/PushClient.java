// Stand-in for the push service (its SDK is not in the tree and cannot be had): it keeps the
// alias the user id was registered under, and forgets it when unregistered. No message arrives.
package com.push;

import android.content.Context;

public class PushClient {

    private static String alias;

    public static void register(Context context, String userId) {
        alias = userId;
    }

    public static void unregister(Context context) {
        alias = null;
    }
}
