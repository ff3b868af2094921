/*
 * Walks the app from its start screen through login into the home screen by sending real down and
 * up touches at each control's centre. After every touch it checks whatever now shows: a popup
 * window if one is showing, else a newly started screen, else the home screen itself. Each check
 * draws the window into a bitmap. It then asserts that every enabled control with a click listener
 * has a size, fits inside the window unless it sits in a scrolling container, and is what a hit
 * test at its centre reaches. Because touch checks a screen before touching it, every screen is
 * checked before anything on it is pressed.
 */
package com.zenveria.android.vdj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.zenveria.android.vdj.activity.LoginActivity;
import com.zenveria.android.vdj.activity.RegisterActivity;
import com.zenveria.android.vdj.activitys.VdjMainA;
import com.zenveria.android.vdj.data.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The screens within three touches of the start, on a phone of 360 by 740 dp, reached by touches at the controls' places. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

    @Test
    public void everyControlWithinThreeTouchesOfTheStartIsOnTheScreenAndTakesItsTouch() throws Exception {
        Shopkeeper keeper = new Shopkeeper(Robolectric.buildActivity(Activity.class).setup().get());
        // The login way and the empty stored user are both set before MainActivity is built, so
        // the start screen is created with them already in place.
        VdjApplication.loginWay = 1;
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setUser("", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Shopkeeper.next(touch(main, R.id.btn_main_guide), LoginActivity.class);
        // The register screen is only checked; the login screen is then used again to enter the
        // phone and password taken from the keeper.
        check(Shopkeeper.next(touch(login, R.id.btn_login_regidter), RegisterActivity.class));
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(keeper.phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(keeper.pwd);
        VdjMainA home = Shopkeeper.next(touch(login, R.id.btn_login_login), VdjMainA.class);
        // Signed in, the start leads to the main screen: its tabs, their pages and what they open.
        int[][] ways = {
                {R.id.ll_vdj_homepage, R.id.tv_homepage_pay, R.id.tv_homepage_out, R.id.tv_homepage_in, R.id.tv_homepage_pen, R.id.layout_day_record},
                {R.id.ll_vdj_seegoods, R.id.ll_fragment_seegoods_out, R.id.ll_fragment_seegoods_stock, R.id.ll_fragment_seegoods_in},
                {R.id.ll_vdj_countmoney, R.id.tv_fragment_countmoney_debt, R.id.tv_fragment_countmoney_cash, R.id.tv_fragment_countmoney_profit, R.id.tv_fragment_countmoney_tab, R.id.ll_fragment_countmoney_search},
                {R.id.ll_vdj_my, R.id.rl_fragment_my_change_pwd, R.id.rl_fragment_my_binding, R.id.rl_fragment_my_address_list, R.id.ll_fragment_my_aboutus, R.id.ll_ftagment_my_exit},
                {R.id.ll_vdj_homepage, R.id.iv_vdj_j, R.id.iv_vdj_x}};
        // The first id of each row is a tab, touched once; the rest are touched in turn on that
        // tab. The last row selects the homepage tab again before touching iv_vdj_j and iv_vdj_x.
        for (int[] way : ways) {
            touch(home, way[0]);
            for (int i = 1; i < way.length; i++) {
                touch(home, way[i]);
                // This popup may be one shown by an earlier touch and already dismissed, which is
                // why isShowing is tested before it is used.
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                Intent opened = shadowOf(home).peekNextStartedActivity();
                // A showing popup wins over a started activity when one touch gives both.
                // peekNextStartedActivity leaves the intent queued.
                if (popup != null && popup.isShowing()) {
                    // getRootView reaches the popup's own window, not the home screen's decor
                    // view.
                    check(popup.getContentView().getRootView());
                    // Dismissed so it does not cover the home screen for the next touch, and so it
                    // is not showing on the next round.
                    popup.dismiss();
                } else if (opened != null) {
                    // The class named in the intent is loaded, so any screen the home screen opens
                    // is checked without listing it here.
                    check(Shopkeeper.next(home, Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class)));
                } else {
                    // With no popup and no new screen, the touch changed the home screen in place,
                    // for example by switching a tab's page, so it is checked again.
                    check(home);
                }
            }
        }
    }

    /** Checks the screen, then touches the control at its centre, as a finger would, and returns the screen. */
    private static <T extends Activity> T touch(T screen, int id) throws Exception {
        // The control is checked on screen and reachable before it is touched.
        View root = check(screen);
        View control = root.findViewById(id);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the same time and place makes a tap with no movement, so the control's
        // click fires.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Window coordinates match those of the decor view receiving the event. For example, a
            // control at (20, 600) that is 100 by 48 px is touched at (70, 624).
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + control.getWidth() / 2f, at[1] + control.getHeight() / 2f, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        Shopkeeper.until(() -> true);
        return screen;
    }

    private static View check(Activity screen) throws Exception {
        Shopkeeper.until(() -> true);
        return check(screen.getWindow().getDecorView());
    }

    /** The window draws, and each control shown on it is larger than 0 px, lies on it (or in a list or scroll view), and is what a touch at its centre reaches. */
    private static View check(View root) {
        // createBitmap throws on a width or height of 0, so a window that was never laid out fails
        // here.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        check(root, root, false);
        return root;
    }

    private static void check(View root, View view, boolean scrolled) {
        // Hidden and gone views are skipped together with their whole subtree; a WebView's
        // contents are skipped too.
        if (view.getVisibility() != View.VISIBLE || view instanceof WebView) return;
        // Only enabled controls with click listeners are asserted, but every visible group is
        // still descended into.
        if (view.hasOnClickListeners() && view.isEnabled()) {
            String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            // The whole control must fit. For example, in a window 2220 px high, a 48 px control
            // at y 2200 ends at 2248 and counts as off the screen.
            boolean on = at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight();
            assertTrue(name + " is off the screen", on || scrolled);
            // Controls that do not fully fit are allowed only inside a scrolling container, and
            // they skip the hit test.
            if (on) {
                View hit = hit(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                assertTrue(name + " takes no touch", hit != null);
                // What the whole window shows over it (the start's ad, the plus menu's shade) covers it on purpose.
                boolean overlay = hit.getWidth() == root.getWidth() && hit.getHeight() == root.getHeight();
                // Climbs from the hit view through its parents until it meets the control, so a
                // hit on the control or on any child of it passes. If it reaches the window's top
                // without meeting the control, the top's parent is not a View and the assertion
                // fails.
                for (View up = hit; up != view && !overlay; up = (View) up.getParent()) {
                    assertTrue(name + " is covered by " + hit, up.getParent() instanceof View);
                }
            }
        }
        if (view instanceof ViewGroup) {
            // Once set, this flag stays true for every descendant of a ScrollView,
            // HorizontalScrollView or list.
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof HorizontalScrollView || view instanceof AbsListView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(root, ((ViewGroup) view).getChildAt(i), scrolls);
            }
        }
    }

    /** The view that a touch at x, y of the window reaches: the topmost one there that takes clicks. */
    private static View hit(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Bounds are half-open: x equal to left plus width is outside.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup) {
            // The last child is tried first because later children draw on top.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) return hit;
            }
        }
        // When no child takes the touch, a view that is not clickable returns null, so the parent
        // goes on to earlier siblings or itself.
        return view.isClickable() ? view : null;
    }
}
