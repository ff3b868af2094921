/*
 * Shows a short toast and cancels the one still on screen, so new messages never queue behind old
 * ones.
 */
package com.zenveria.android.vdj.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息，新的提示替换还在显示的旧提示
 */
public class mToast {

    private static Toast toast;

    public static void showToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used so the static field never holds on to the calling
        // activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
