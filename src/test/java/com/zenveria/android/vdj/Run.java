/*
 * Polls for up to 30 seconds, in 50 ms steps. Each pass drains the main looper, prints any new
 * toast, and builds whichever activity the app last asked to start. The new screen replaces the
 * previous one, so the run follows the app screen by screen. It ends on the main screen, or on the
 * login screen when no phone is given; otherwise it registers that phone and presses login there.
 */
package com.zenveria.android.vdj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zenveria.android.vdj.utils.Http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;

/**
 * Starts the program: the backend's replacement in-process and the launcher under Robolectric, the
 * host, which starts each screen the app asks for and prints it and every toast, until the main
 * screen is up, or the login screen when no -Dphone= and -Dpwd= are given to sign in with there
 * (that shopkeeper is registered first).
 * Not a test: run it with mvn -q test -Dtest=Run.
 */
@RunWith(RobolectricTestRunner.class)
public class Run {

    @Test
    public void run() throws Exception {
        ShopServer.start();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        int toasts = 0;
        // The sleep is the loop's step, so the looper is idled roughly every 50 ms until the
        // 30-second deadline.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only the latest toast's text is printed. If two toasts appear within one pass, the
            // earlier one is counted but not shown.
            if (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // getNextStartedActivity consumes the intent, so each requested screen is built once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents with no component name an action rather than a screen class, and are
            // skipped.
            if (next == null || next.getComponent() == null) continue;
            // The screen is built with the intent that asked for it, so it sees the same extras.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            if (screen.getClass().getSimpleName().equals("VdjMainA")) return;
            if (screen.getClass().getSimpleName().equals("LoginActivity")) {
                String phone = System.getProperty("phone");
                // Without a phone property the run stops at the login screen.
                if (phone == null) return;
                // The replacement starts empty: the shopkeeper is registered first, as the register screen does.
                Http.getCode(screen, phone, 0, -1);
                // The SMS code is read from the backend replacement, after getCode has made it
                // issue one for this phone.
                Http.register(screen, ShopServer.smsCode(phone), phone, phone, System.getProperty("pwd"), -1);
                ((EditText) screen.findViewById(R.id.et_login_phone)).setText(System.getProperty("phone"));
                ((EditText) screen.findViewById(R.id.et_login_password)).setText(System.getProperty("pwd"));
                // The click starts the login; the loop then picks up whatever screen it opens.
                screen.findViewById(R.id.btn_login_login).performClick();
            }
        }
    }
}
