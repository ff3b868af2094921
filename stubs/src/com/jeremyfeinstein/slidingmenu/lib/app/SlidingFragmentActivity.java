// Replacement for the SlidingMenu library's host activity (not served), with the members the app
// calls: the running host is reachable through a static, and a screen started through it hands its
// result back to the host's onActivityResult.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class SlidingFragmentActivity extends FragmentActivity {

    public static SlidingFragmentActivity slidingFragmentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingFragmentActivity = this;
    }

    public void startActivityForResults(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (slidingFragmentActivity == this) {
            slidingFragmentActivity = null;
        }
    }
}
