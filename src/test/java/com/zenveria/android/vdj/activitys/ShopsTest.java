/*
 * Robolectric tests for the shop screens: adding a shop or an account by buying a service,
 * renewing, renaming, picking the current shop, setting the address and showing the shop code.
 * Every purchase goes through the service page and then the pay screen, chained by payScreen. The
 * intent that opened the service page is kept in Shopkeeper.opened, so the result can be delivered
 * back to the screen that started the flow. Changes are checked on screen and through the server's
 * shop and account queries, and expiry dates are compared in whole days.
 */
package com.zenveria.android.vdj.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.map.geolocation.TencentLocationManager;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.Shopkeeper;
import com.zenveria.android.vdj.activity.ShopAddressActivity;
import com.zenveria.android.vdj.activity.WebShopServiceActivity;
import com.zenveria.android.vdj.data.SharedPreferencesManager;
import com.zenveria.android.vdj.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

    private Shopkeeper keeper;
    private Activity host;

    @Before
    public void login() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        keeper = new Shopkeeper(host);
    }

    /**
     * The user's shops in server order. Entry 0 is the shop the user already has.
     */
    private JSONArray shops() throws Exception {
        return new JSONObject(DataService.shop_manage(host, keeper.userId)).getJSONArray("data");
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Opens the shop list and waits for the given number of shop rows.
     */
    private static ShopServiceActivity shopList(int rows) throws Exception {
        ShopServiceActivity screen = Robolectric.buildActivity(ShopServiceActivity.class).setup().get();
        Shopkeeper.untilRows(screen, R.id.listView_shop_service, rows);
        return screen;
    }

    /** From a screen that opens the service page: the service page, then the pay screen with its services loaded. */
    private static ServicePayActivity payScreen(Activity from) throws Exception {
        WebShopServiceActivity page = Shopkeeper.next(from, WebShopServiceActivity.class);
        // Shopkeeper.next overwrites opened with each intent it follows. The intent to the service
        // page is saved here and put back after the pay screen is reached, so callers deliver the
        // pay result under the intent their own screen started.
        Intent toPage = Shopkeeper.opened;
        page.findViewById(R.id.button_web_shopservice).performClick();
        ServicePayActivity pay = Shopkeeper.next(page, ServicePayActivity.class);
        Shopkeeper.opened = toPage;
        // The services that pick chooses from sit in two rows of two cells.
        Shopkeeper.untilRows(pay, R.id.listview_setvicepay, 2);
        return pay;
    }

    /** Services: 0 a year (360), 1 half a year (198), 2 a free trial month. */
    private static void pick(ServicePayActivity pay, int service) {
        // service/2 is the row and service%2 the cell, so service 2 is the first cell of the
        // second row.
        row(pay.listView, service / 2).findViewById(service % 2 == 0 ? R.id.layout_item_service1 : R.id.layout_item_service2).performClick();
    }

    private static void rename(View name, String text) {
        name.performClick();
        // The rename popup is taken as the latest popup window the application has seen.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_pop_input_shopname)).setText(text);
        popup.findViewById(R.id.btn_pop_input_shopname_ok).performClick();
    }

    @Test
    public void aSecondShopIsBoughtThenPickedAndRenamed() throws Exception {
        ShopServiceActivity screen = shopList(1);
        screen.findViewById(R.id.iv_shop_service_add).performClick();
        ServicePayActivity pay = payScreen(screen);
        pick(pay, 2);
        pay.findViewById(R.id.btn_servicepay_pay).performClick();
        Shopkeeper.untilFinished(pay);
        // 100 is the code expected from a finished payment. Passing the same code to the shop list
        // makes it show two rows.
        assertEquals(100, shadowOf(pay).getResultCode());
        shadowOf(screen).receiveResult(Shopkeeper.opened, 100, null);
        ListView list = Shopkeeper.untilRows(screen, R.id.listView_shop_service, 2);

        // Selecting row 1 makes the second shop the one stored as current on leaving.
        list.performItemClick(null, 1, 1);
        final String second = shops().getJSONObject(1).getString("id");
        // The rename goes to the server, so the test polls the second shop until its name changes.
        rename(row(list, 1).findViewById(R.id.editText_item_shop), "东街分店");
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "东街分店".equals(shops().getJSONObject(1).getString("shopname"));
            }
        });
        screen.findViewById(R.id.iv_shop_service_back).performClick();
        // Leaving the list returns 100 and stores the second shop's id as the current one.
        assertEquals(100, shadowOf(screen).getResultCode());
        assertEquals(second, SharedPreferencesManager.getInstance(host).getShopIdNow());
    }

    /**
     * Renews the first shop from its right button and picks the given service on the pay screen.
     */
    private ServicePayActivity renewal(int service) throws Exception {
        ShopServiceActivity screen = shopList(1);
        row((ListView) screen.findViewById(R.id.listView_shop_service), 0).findViewById(R.id.button_item_shop_right).performClick();
        ServicePayActivity pay = payScreen(screen);
        pick(pay, service);
        return pay;
    }

    @Test
    public void anOnlineRenewalStaysUnpaidUntilWeChatReportsIt() throws Exception {
        String before = shops().getJSONObject(0).getString("lapsed_time");
        ServicePayActivity pay = renewal(0);
        // With no client for that payment installed, the first choice stops at a toast asking for
        // it.
        pay.findViewById(R.id.layout_servicepay_zfb).performClick();
        pay.findViewById(R.id.btn_servicepay_pay).performClick();
        Shopkeeper.untilToast("为了方便您的支付【请安装支付宝客户端】");
        pay.findViewById(R.id.layout_servicepay_wx).performClick();
        pay.findViewById(R.id.btn_servicepay_pay).performClick();
        // The second choice shows a dialog. Once it closes, the screen must still be open and the
        // expiry unchanged, because no payment has been reported.
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertFalse(pay.isFinishing());
        assertEquals(before, shops().getJSONObject(0).getString("lapsed_time"));

        // The pay-success broadcast is what finishes the screen with 100.
        pay.sendBroadcast(new Intent("com.zenveria.android.WXPayEntryActivity.ACTION_PAY_SUCCESS"));
        Shopkeeper.untilFinished(pay);
        assertEquals(100, shadowOf(pay).getResultCode());
    }

    @Test
    public void aRenewalFromTheWalletMovesTheExpiryDate() throws Exception {
        Map<String, String> paid = new LinkedHashMap<String, String>();
        // Bills a sale of 200 and reports it paid to the server. The test then expects that money
        // to cover the renewal.
        paid.put("sale_id", keeper.bill(true, null, "茶叶", "200", 1));
        paid.put("total_fee", "200");
        paid.put("pay_type", "1");
        HttpUtil.postUrl(host, "http://www.shop-server.example/wsc/index.php/Vdj/AppPay/notify", paid);
        String before = shops().getJSONObject(0).getString("lapsed_time");
        ServicePayActivity pay = renewal(1);
        pay.findViewById(R.id.btn_servicepay_pay).performClick();
        Shopkeeper.untilFinished(pay);
        assertEquals(100, shadowOf(pay).getResultCode());
        // Counts whole days between the two yyyy-MM-dd dates. The half-year service moves expiry
        // by 180 days and leaves 200 − 198 = 2.0 in remainmny.
        long days = (java.sql.Date.valueOf(shops().getJSONObject(0).getString("lapsed_time")).getTime() - java.sql.Date.valueOf(before).getTime()) / 86400000L;
        assertEquals(180, days);
        assertEquals(2.0, new JSONObject(DataService.queryToCashInfo(host, keeper.userId, keeper.shopId)).getJSONObject("data").getDouble("remainmny"), 0.001);
    }

    @Test
    public void anAccountIsAuthorisedRenamedAndRemoved() throws Exception {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        Shopkeeper clerk = new Shopkeeper(other);
        keeper = new Shopkeeper(host);
        ShopServiceActivity screen = shopList(1);
        // The left button of the shop row opens its account list.
        row((ListView) screen.findViewById(R.id.listView_shop_service), 0).findViewById(R.id.button_item_shop_left).performClick();
        ShopAccreditActivity accounts = Shopkeeper.next(screen, ShopAccreditActivity.class);
        accounts.findViewById(R.id.iv_shop_accredit_add).performClick();
        ServicePayActivity pay = payScreen(accounts);
        pick(pay, 2);
        pay.findViewById(R.id.btn_servicepay_pay).performClick();
        Shopkeeper.untilFinished(pay);
        // A trial purchase adds one account row.
        shadowOf(accounts).receiveResult(Shopkeeper.opened, 100, null);
        ListView list = Shopkeeper.untilRows(accounts, R.id.listView_shop_accredit, 1);

        // The new account is named with the clerk's phone, and the test waits to see that name on
        // the row.
        rename(row(list, 0).findViewById(R.id.tv_item_accredit_name), clerk.phone);
        final ListView rows = list;
        final String phone = clerk.phone;
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return phone.equals(((TextView) row(rows, 0).findViewById(R.id.tv_item_accredit_name)).getText().toString());
            }
        });
        // Authorising switches the button text to the cancel label. The clerk then sees two shops,
        // the second with shop_type_status 2.
        row(list, 0).findViewById(R.id.tv_item_accredit_empower).performClick();
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return "取消授权".equals(((TextView) row(rows, 0).findViewById(R.id.tv_item_accredit_empower)).getText().toString());
            }
        });
        JSONArray seen = new JSONObject(DataService.shop_manage(host, clerk.userId)).getJSONArray("data");
        assertEquals(2, seen.length());
        assertEquals(2, seen.getJSONObject(1).getInt("shop_type_status"));

        // The account's expiry before renewal, read from page 1 of up to 20 accounts.
        String lapsed = new JSONObject(DataService.account_manage(host, keeper.userId, keeper.shopId, 1, 20)).getJSONArray("data").getJSONObject(0).getString("lapsed_time");
        row(list, 0).findViewById(R.id.tv_item_accredit_renew).performClick();
        pay = payScreen(accounts);
        pick(pay, 2);
        pay.findViewById(R.id.btn_servicepay_pay).performClick();
        Shopkeeper.untilFinished(pay);
        String renewed = new JSONObject(DataService.account_manage(host, keeper.userId, keeper.shopId, 1, 20)).getJSONArray("data").getJSONObject(0).getString("lapsed_time");
        // The trial service extends the account by 30 days.
        assertEquals(30, (java.sql.Date.valueOf(renewed).getTime() - java.sql.Date.valueOf(lapsed).getTime()) / 86400000L);

        // Deleting the account empties the list and leaves the clerk with one shop.
        row(list, 0).findViewById(R.id.tv_item_accredit_delete).performClick();
        Shopkeeper.untilRows(accounts, R.id.listView_shop_accredit, 0);
        assertEquals(1, new JSONObject(DataService.shop_manage(host, clerk.userId)).getJSONArray("data").length());
    }

    @Test
    public void theAddressIsSavedFromALocationSetOnTheHost() throws Exception {
        ShopServiceActivity screen = shopList(1);
        row((ListView) screen.findViewById(R.id.listView_shop_service), 0).findViewById(R.id.textView_item_shop_address).performClick();
        ShopAddressActivity map = Shopkeeper.next(screen, ShopAddressActivity.class);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区东长安街");
        address.setFeatureName("1号");
        // The location manager's private geocoder is reached by reflection, so its shadow can
        // return the prepared address for any location.
        Field geocoder = TencentLocationManager.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(TencentLocationManager.getInstance(map))).setFromLocation(Arrays.asList(address));

        map.findViewById(R.id.iv_shop_address_map).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        // A GPS fix is simulated after the map icon is tapped. The address field is expected to
        // join the address line and the feature name.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return "北京市东城区东长安街1号".equals(((EditText) map.findViewById(R.id.et_shop_address)).getText().toString());
            }
        });
        map.findViewById(R.id.tv_shop_address_ok).performClick();
        // The address screen's result is delivered to the list, which saves the address with the
        // longitude as jd and the latitude as wd.
        shadowOf(screen).receiveResult(Shopkeeper.opened, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "北京市东城区东长安街1号".equals(shops().getJSONObject(0).getString("shopaddress"));
            }
        });
        assertEquals("116.3975", shops().getJSONObject(0).getString("jd"));
        assertEquals("39.9087", shops().getJSONObject(0).getString("wd"));
    }

    @Test
    public void theShopsQrCodeIsDrawnForItsPage() throws Exception {
        ShopServiceActivity screen = shopList(1);
        row((ListView) screen.findViewById(R.id.listView_shop_service), 0).findViewById(R.id.textView_item_shop_code).performClick();
        ShopCodeActivity code = Shopkeeper.next(screen, ShopCodeActivity.class);
        // The code page's URL ends with the current shop's id, and its title is built from the
        // keeper's phone.
        assertTrue(Shopkeeper.opened.getStringExtra("url").endsWith("/shop_id/" + keeper.shopId));
        assertEquals(keeper.phone + "的店", ((TextView) code.findViewById(R.id.tv_shop_code_title)).getText().toString());
        assertTrue(((android.widget.ImageView) code.findViewById(R.id.iv_shop_code)).getDrawable() != null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anExpiredShopCantBePickedOrChanged() throws Exception {
        // Adds a second shop, then moves its expiry into the past by editing the server's static
        // shop table through reflection.
        DataService.sub_shop_add(host, keeper.userId, "3", 4);
        String expired = shops().getJSONObject(1).getString("id");
        Field field = ShopServer.class.getDeclaredField("shop");
        field.setAccessible(true);
        Object shop = field.get(null);
        Field rows = shop.getClass().getDeclaredField("shops");
        rows.setAccessible(true);
        for (Map<String, Object> row : (List<Map<String, Object>>) rows.get(shop)) {
            if (expired.equals(row.get("id"))) row.put("lapsed_time", "2020-01-01");
        }

        ShopServiceActivity screen = shopList(2);
        ListView list = (ListView) screen.findViewById(R.id.listView_shop_service);
        // Picking the expired shop leaves its row disabled and without click listeners. Leaving
        // then shows the expired toast, returns a code other than 100 and keeps the first shop
        // current.
        list.performItemClick(null, 1, 1);
        View row = row(list, 1);
        assertFalse(row.findViewById(R.id.editText_item_shop).isEnabled());
        assertFalse(row.findViewById(R.id.button_item_shop_left).hasOnClickListeners());
        assertFalse(row.findViewById(R.id.textView_item_shop_address).hasOnClickListeners());
        assertFalse(row.findViewById(R.id.textView_item_shop_code).hasOnClickListeners());
        screen.findViewById(R.id.iv_shop_service_back).performClick();
        assertEquals("店铺已过期", ShadowToast.getTextOfLatestToast());
        assertNotEquals(100, shadowOf(screen).getResultCode());
        assertEquals(keeper.shopId, SharedPreferencesManager.getInstance(host).getShopIdNow());
    }
}
