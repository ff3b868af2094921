/*
 * Creates a fresh shopkeeper per instance by calling the app's own Http register and login methods
 * against the in-process backend. It then reads the user and shop ids that login stored in
 * SharedPreferencesManager. The static helpers poll the main looper until a condition holds, for
 * up to 10 seconds. They let tests wait for worker threads, started screens, finished screens and
 * toasts. The shared field opened carries the intent of the last screen next() built, so a test
 * can hand that screen's result back.
 */
package com.zenveria.android.vdj;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.HttpResult;

import org.json.JSONObject;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.ShopServer;

/** Test helper: the backend's replacement in-process, and a newly registered shopkeeper logged in through the app's own calls. */
public class Shopkeeper {

    /**
     * The starting number is shifted by the clock in steps of 100. For example, if nanoTime %
     * 1000000 is 123456, numbering starts at 13712345600, and every number stays 11 digits long.
     */
    private static long next = 13700000000L + System.nanoTime() % 1000000 * 100;

    public final String phone = nextPhone();
    public final String pwd = "secret1";
    public final String userId;
    public final String shopId;
    private final Activity activity;

    /**
     * synchronized keeps two callers from receiving the same number.
     */
    public static synchronized String nextPhone() {
        return String.valueOf(next++);
    }

    /**
     * The order matters. getCode must come before smsCode can return a code, the stored shop must
     * be cleared before login picks one, and the ids are read only after login has stored them.
     */
    public Shopkeeper(Activity activity) throws Exception {
        ShopServer.start();
        Http.getCode(activity, phone, 0, -1);
        Http.register(activity, ShopServer.smsCode(phone), phone, phone, pwd, -1);
        // The stored preferences outlive a test: a shop another shopkeeper picked is not this one's.
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(activity);
        prefs.setShopIdNow(null);
        Http.login(activity, "1", phone, null, pwd, null, null, null, null, null, null, null, null, -1);
        userId = prefs.getUserId();
        shopId = prefs.getShopIdNow();
        this.activity = activity;
    }

    /** Saves a one-line sale or purchase through the app's own calls and returns the bill's id. */
    public String bill(boolean sale, String customer, String name, String price, int number) throws Exception {
        return bill(sale, customer, line(name, price, number));
    }

    /**
     * Cost and selling price are both set to price, so a bill made this way has no margin per
     * unit.
     */
    public static Detail line(String name, String price, int number) {
        Detail line = new Detail();
        line.setGoodsname(name);
        line.setOprice(price);
        line.setNprice(price);
        line.setNumber(number);
        return line;
    }

    /** Saves a sale or purchase of these lines and returns the bill's id. */
    public String bill(boolean sale, String customer, Detail... lines) throws Exception {
        JSONObject json = sale ? HttpResult.toAddSaleJSON(userId, customer, Arrays.asList(lines), null, null, shopId)
                : HttpResult.toAddPurchaseJSON(userId, customer, Arrays.asList(lines), null, null, shopId);
        // Either call answers JSON whose "data" is the new bill's id.
        return new JSONObject(sale ? DataService.addSale(activity, json.toString()) : DataService.addPurchase(activity, json.toString())).getString("data");
    }

    /** Runs the main looper until the screens' worker threads have delivered what is waited for. */
    public static void until(Callable<Boolean> done) throws Exception {
        // The wait gives up after 10 seconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // The looper is drained before each check so results posted from worker threads have
            // been delivered.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeping briefly gives worker threads time to post more work before the next pass.
            Thread.sleep(20);
        }
    }

    /** Waits until the screen's list shows that many rows, and returns the list. */
    public static ListView untilRows(Activity screen, int id, final int count) throws Exception {
        final ListView list = (ListView) screen.findViewById(id);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    /** The intent that opened the last screen next() started, to hand that screen's result back. */
    public static Intent opened;

    /** Waits until the screen has started the next one, checks which, and starts it. */
    public static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity looks without consuming, so the intent is still there
                // for getNextStartedActivity below.
                return Shadows.shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        opened = Shadows.shadowOf(from).getNextStartedActivity();
        // The assertion fails at once if the app started a different screen than the test
        // expected.
        Assert.assertEquals(type.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(type, opened).setup().get();
    }

    public static void untilFinished(final Activity activity) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    public static void untilToast(final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
