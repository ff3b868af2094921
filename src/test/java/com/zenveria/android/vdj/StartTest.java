/*
 * Drives the app end to end under Robolectric, with ShopServer started before each test and the
 * stored user and shop cleared so every test begins signed out. Each flow starts at MainActivity,
 * clicks past the guide button, then follows screens through Shopkeeper.next. Small helpers fill
 * EditText fields, switch main-screen tabs and sign in. Tests check toasts, started activities,
 * visible text and the user kept in SharedPreferencesManager. VdjApplication.loginWay is a static
 * shared across tests, so a test that changes it sets it back to 1.
 */
package com.zenveria.android.vdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenveria.android.vdj.activity.BindingActivity;
import com.zenveria.android.vdj.activity.CountmoneyCashFragment;
import com.zenveria.android.vdj.activity.CountmoneyDebtFragment;
import com.zenveria.android.vdj.activity.CountmoneyProfitFragment;
import com.zenveria.android.vdj.activity.LoginActivity;
import com.zenveria.android.vdj.activity.MainCountMoneyFragment;
import com.zenveria.android.vdj.activity.MainMyFragment;
import com.zenveria.android.vdj.activity.MainSeeGoodsFragment;
import com.zenveria.android.vdj.activity.RegisterActivity;
import com.zenveria.android.vdj.activity.WebShopServiceActivity;
import com.zenveria.android.vdj.activitys.ChangePwdA;
import com.zenveria.android.vdj.activitys.GoodsEnteringZXingActivity;
import com.zenveria.android.vdj.activitys.HomepageF;
import com.zenveria.android.vdj.activitys.VdjMainA;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.pad.CheckOutQuickPadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before every test. The empty user and null shop id make launch lead to the login screen
     * rather than straight to the main screen.
     */
    @Before
    public void start() throws Exception {
        ShopServer.start();
        // Value 1 is what the password test restores after showing that value 2 blocks changing
        // the password as a trial account.
        VdjApplication.loginWay = 1;
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setUser("", "");
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setShopIdNow(null);
    }

    /** The launcher: skip the ad, then the update check and the sign-in lead on. */
    private static MainActivity launch() throws Exception {
        // setup() takes the activity through create, start and resume, so the guide button exists
        // before it is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_guide).performClick();
        return main;
    }

    /**
     * Casts without a check, so the id must name an EditText on the given screen.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Clicks a tab, then waits until the fragment in frameLayout_vdj is an instance of the wanted
     * class. The container is read again for the returned value.
     */
    private static <T extends Fragment> T tab(final Activity host, int tab, final Class<T> type) throws Exception {
        host.findViewById(tab).performClick();
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(host.getFragmentManager().findFragmentById(R.id.frameLayout_vdj));
            }
        });
        return type.cast(host.getFragmentManager().findFragmentById(R.id.frameLayout_vdj));
    }

    /**
     * Shared sign-in path: launch, expect the login screen, enter the credentials, click login,
     * and expect VdjMainA as the next screen.
     */
    private static VdjMainA signIn(String phone, String pwd) throws Exception {
        LoginActivity login = Shopkeeper.next(launch(), LoginActivity.class);
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, pwd);
        login.findViewById(R.id.btn_login_login).performClick();
        return Shopkeeper.next(login, VdjMainA.class);
    }

    @Test
    public void aNewShopkeeperRegistersFromTheLoginScreenAndReachesTheMainScreen() throws Exception {
        // Reads the private static FILE_PATH by reflection and deletes the ad image. The wait
        // below then shows that launching writes the image again.
        Field path = MainActivity.class.getDeclaredField("FILE_PATH");
        path.setAccessible(true);
        final File ad = new File((String) path.get(null), "ad/ad_1.png");
        ad.delete();
        LoginActivity login = Shopkeeper.next(launch(), LoginActivity.class);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return ad.isFile();
            }
        });
        login.findViewById(R.id.btn_login_regidter).performClick();
        RegisterActivity register = Shopkeeper.next(login, RegisterActivity.class);
        // A fresh phone number keeps the registration from clashing with accounts made in earlier
        // tests.
        String phone = Shopkeeper.nextPhone();
        type(register, R.id.et_register_phone, phone);
        register.findViewById(R.id.btn_register_getcode).performClick();
        Shopkeeper.untilToast("验证码已发送");
        // Types the verification code that ShopServer holds for this phone after the send-code
        // click.
        type(register, R.id.et_register_code, ShopServer.smsCode(phone));
        type(register, R.id.et_register_set_pwd, "secret1");
        // Passwords that differ must give the mismatch toast. The second password is then
        // corrected and registration is tried again.
        type(register, R.id.et_register_set_pwd2, "secret2");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_register_set_pwd2, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        VdjMainA main = Shopkeeper.next(register, VdjMainA.class);
        // A new account lands on HomepageF, and the first element of the stored user is the phone
        // just registered.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frameLayout_vdj) instanceof HomepageF);
        assertEquals(phone, SharedPreferencesManager.getInstance(main).getUser()[0]);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        // Shopkeeper gives a ready account whose phone and pwd fields serve as credentials. The
        // Activity passed in is a bare host.
        Shopkeeper keeper = new Shopkeeper(Robolectric.buildActivity(Activity.class).setup().get());
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setUser("", "");
        // With no network reported, the skip still leads on to the login screen.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        LoginActivity login = Shopkeeper.next(launch(), LoginActivity.class);
        type(login, R.id.et_login_phone, keeper.phone);
        type(login, R.id.et_login_password, "wrong99");
        login.findViewById(R.id.btn_login_login).performClick();
        Shopkeeper.untilToast("用户名或密码错误");
        // A null next-started activity proves the refused login opened no screen.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void theMainScreenSwitchesItsFourTabsAndTheCountMoneyPages() throws Exception {
        Shopkeeper keeper = new Shopkeeper(Robolectric.buildActivity(Activity.class).setup().get());
        VdjMainA main = signIn(keeper.phone, keeper.pwd);
        tab(main, R.id.ll_vdj_seegoods, MainSeeGoodsFragment.class);
        tab(main, R.id.ll_vdj_countmoney, MainCountMoneyFragment.class);
        // Each row pairs a count-money tab id with the fragment class expected in
        // fl_fragment_countmoney. The loop waits for that class before clicking the next tab.
        for (Object[] page : new Object[][]{{R.id.tv_fragment_countmoney_debt, CountmoneyDebtFragment.class},
                {R.id.tv_fragment_countmoney_cash, CountmoneyCashFragment.class}, {R.id.tv_fragment_countmoney_profit, CountmoneyProfitFragment.class}}) {
            main.findViewById((Integer) page[0]).performClick();
            final Class<?> type = (Class<?>) page[1];
            Shopkeeper.until(new Callable<Boolean>() {
                public Boolean call() {
                    return type.isInstance(main.getFragmentManager().findFragmentById(R.id.fl_fragment_countmoney));
                }
            });
        }
        tab(main, R.id.ll_vdj_my, MainMyFragment.class);
        main.findViewById(R.id.ll_fragment_my_aboutus).performClick();
        WebShopServiceActivity about = Shopkeeper.next(main, WebShopServiceActivity.class);
        // The about-us page reuses the web service screen with its own title and hides its button.
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_web_shopservice_tab)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.button_web_shopservice).getVisibility());
        tab(main, R.id.ll_vdj_homepage, HomepageF.class);
    }

    @Test
    public void theHomePageShowsTodaysProfitAndItsShortcutsOpenCheckoutAndEntry() throws Exception {
        Shopkeeper keeper = new Shopkeeper(Robolectric.buildActivity(Activity.class).setup().get());
        // Records one sale of 80 before sign-in, so the home page has a profit to show when it
        // first loads.
        keeper.bill(true, null, "茶叶", "80", 1);
        final VdjMainA main = signIn(keeper.phone, keeper.pwd);
        // Income text longer than four characters is taken as the sign that the day's data has
        // arrived.
        Callable<Boolean> dayShown = new Callable<Boolean>() {
            public Boolean call() {
                TextView income = (TextView) main.findViewById(R.id.tv_day_income);
                return income != null && income.getText().length() > 4;
            }
        };
        Shopkeeper.until(dayShown);
        assertEquals("80", ((TextView) main.findViewById(R.id.tv_day_profit_integer)).getText().toString());
        tab(main, R.id.ll_vdj_seegoods, MainSeeGoodsFragment.class);
        // A second sale of 80 is made while another tab is shown. Returning to the home tab
        // reloads it, so the integer profit becomes 80 + 80 = 160.
        keeper.bill(true, null, "茶叶", "80", 1);
        tab(main, R.id.ll_vdj_homepage, HomepageF.class);
        Shopkeeper.until(dayShown);
        assertEquals("160", ((TextView) main.findViewById(R.id.tv_day_profit_integer)).getText().toString());
        // Switching tabs leaves both visited fragments in the shared fragment manager, two in all.
        assertEquals(2, VdjMainA.fragmentManager.getFragments().size());
        main.findViewById(R.id.tv_homepage_pay).performClick();
        assertEquals(CheckOutQuickPadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tv_homepage_in).performClick();
        Intent entry = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsEnteringZXingActivity.class.getName(), entry.getComponent().getClassName());
        // The entry shortcut starts GoodsEnteringZXingActivity with type extra 1. A missing extra
        // reads as the default 0 and would fail.
        assertEquals(1, entry.getIntExtra("type", 0));
    }

    @Test
    public void thePasswordIsChangedThenTheShopkeeperLogsOutAndBackInAutomatically() throws Exception {
        Shopkeeper keeper = new Shopkeeper(Robolectric.buildActivity(Activity.class).setup().get());
        VdjMainA main = signIn(keeper.phone, keeper.pwd);
        tab(main, R.id.ll_vdj_my, MainMyFragment.class);
        // With loginWay 2 the change-password row shows the trial-account toast instead of opening
        // the form.
        VdjApplication.loginWay = 2;
        main.findViewById(R.id.rl_fragment_my_change_pwd).performClick();
        assertEquals("试用账户不可此操作！", ShadowToast.getTextOfLatestToast());
        VdjApplication.loginWay = 1;
        main.findViewById(R.id.rl_fragment_my_change_pwd).performClick();
        ChangePwdA change = Shopkeeper.next(main, ChangePwdA.class);
        type(change, R.id.et_change_pwd_old, keeper.pwd);
        type(change, R.id.et_change_pwd_new, "secret7");
        type(change, R.id.et_change_pwd_new2, "secret7");
        change.findViewById(R.id.btn_change_pwd_ok).performClick();
        // Waits until ChangePwdA finishes. Its result code and intent are then handed back to main
        // under the request code Shopkeeper.opened, which makes main finish and reopen
        // MainActivity.
        Shopkeeper.untilFinished(change);
        assertEquals("修改成功，请重新登录！", ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(Shopkeeper.opened, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The old password is replaced, so signing in must use the new one.
        main = signIn(keeper.phone, "secret7");
        tab(main, R.id.ll_vdj_my, MainMyFragment.class);
        main.findViewById(R.id.rl_fragment_my_binding).performClick();
        Shopkeeper.next(main, BindingActivity.class);
        // With a user still stored, a new launch goes straight to VdjMainA without the login
        // screen.
        VdjMainA again = Shopkeeper.next(launch(), VdjMainA.class);
        tab(again, R.id.ll_vdj_my, MainMyFragment.class);
        // Exit opens a confirmation popup. Clicking its OK button returns to MainActivity and
        // empties the stored phone.
        again.findViewById(R.id.ll_ftagment_my_exit).performClick();
        View hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) hint.findViewById(R.id.btn_pop_hint_ok)).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPreferencesManager.getInstance(again).getUser()[0]);
    }
}
