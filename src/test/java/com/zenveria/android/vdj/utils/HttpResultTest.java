/*
 * Robolectric tests for HttpResult, which turns bill lines into request JSON and parses server
 * replies into shared singletons and preferences. All replies are JSON strings built in the tests,
 * so no server is involved. Values read back from UserInfor, PurchaseTopfiveInMonth and
 * DebtTopfiveOweMe reflect the most recent parse.
 */
package com.zenveria.android.vdj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenveria.android.vdj.VdjApplication;
import com.zenveria.android.vdj.beans.DebtTopfiveOweMe;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.PurchaseRanking;
import com.zenveria.android.vdj.beans.PurchaseTopfiveInMonth;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.data.SharedPreferencesManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpResultTest {

    /**
     * The fields map as sent: oprice goes out as goodsprice, nprice as inprice, and number as
     * nnum.
     */
    private static Detail line(String name, String price, String inprice, int number) {
        Detail detail = new Detail();
        detail.setGoodsname(name);
        detail.setOprice(price);
        detail.setNprice(inprice);
        detail.setNumber(number);
        return detail;
    }

    @Test
    public void saleAndPurchaseBillsCarryTheirLines() throws Exception {
        List<Detail> lines = Arrays.asList(line("可乐", "3.5", "2", 4), line("面包", "6", "4.5", 1));
        // The null customer leaves customerid out entirely rather than sending it empty; "12" goes
        // out as shop_id.
        JSONObject sale = HttpResult.toAddSaleJSON("7", null, lines, "0", "备注", "12");
        assertEquals("SALE", sale.getString("billType"));
        assertEquals("12", sale.getString("shop_id"));
        assertFalse(sale.has("customerid"));
        JSONArray data = sale.getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("可乐", data.getJSONObject(0).getString("goodsname"));
        assertEquals("3.5", data.getJSONObject(0).getString("goodsprice"));
        assertEquals("2", data.getJSONObject(0).getString("inprice"));
        assertEquals(4, data.getJSONObject(0).getInt("nnum"));

        // The edit form also carries purchase id "55" as purchase_id; the second line keeps its
        // own inprice of 4.5.
        JSONObject purchase = HttpResult.toAditPurchaseJSON("7", "3", lines, null, null, "55", "12");
        assertEquals("PURCHASE", purchase.getString("billType"));
        assertEquals("55", purchase.getString("purchase_id"));
        assertEquals("4.5", purchase.getJSONArray("data").getJSONObject(1).getString("inprice"));

        // An empty line list yields null instead of a bill with no lines.
        assertNull(HttpResult.toAddPurchaseJSON("7", null, new ArrayList<Detail>(), null, null, "12"));
    }

    @Test
    public void loginStoresTheUserAndClearsAClosedShop() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(activity);
        // Shop 99 is stored before login to show whether login replaces it.
        prefs.setShopIdNow("99");
        String user = "{\"id\":\"42\",\"shop_id\":\"8\",\"shopname\":\"小店\",\"nickname\":\"n\",\"headimgurl\":\"\","
                + "\"unionid\":\"\",\"last_login_time\":\"\",\"reg_time\":\"\",\"username\":\"13800000000\","
                + "\"openid\":\"\",\"phone\":\"13800000000\",\"qqid\":\"\",\"weiboid\":\"\"}";
        // With shop_status "1", the user fields go into UserInfor and the stored shop 99 is kept.
        HttpResult.LoginResult("{\"status\":1,\"shop_status\":\"1\",\"data\":" + user + "}", "1", activity);
        assertEquals("42", UserInfor.getInstance().getId());
        assertEquals("13800000000", UserInfor.getInstance().getPhone());
        assertEquals("99", prefs.getShopIdNow());

        // With shop_status "0", the stored shop is replaced by the user's shop_id 8, and loginWay
        // reads 1 afterwards.
        HttpResult.LoginResult("{\"status\":1,\"shop_status\":\"0\",\"data\":" + user + "}", "1", activity);
        assertEquals(1, VdjApplication.loginWay);
        assertEquals("8", prefs.getShopIdNow());
    }

    @Test
    public void rankingsKeepOnlyRowsAboveATenthOfAPercent() {
        // Proportions 0.8 and 0.0005: only the first is above 0.001, so one row is kept.
        String rows = "[{\"goodsname\":\"可乐\",\"g_money\":\"120.456\",\"g_num\":\"30\",\"proportion\":\"0.8\"},"
                + "{\"goodsname\":\"糖\",\"g_money\":\"0.5\",\"g_num\":\"1\",\"proportion\":\"0.0005\"}]";
        // The result is false when rows were parsed and true for an empty list.
        assertFalse(HttpResult.queryRankingResult("5", "{\"status\":1,\"ncount\":\"2\",\"data\":" + rows + "}", 2, 3));
        List<PurchaseRanking> month = PurchaseTopfiveInMonth.getInstance().getInRankingList();
        assertEquals(1, month.size());
        assertEquals("可乐", month.get(0).getGoodsname());
        // 120.456 shows as 120.45 with two decimals and 120.4 with one, so digits are cut rather
        // than rounded; proportion 0.8 × 100 shows as "80.0".
        assertEquals("120.45", month.get(0).getG_money());
        assertEquals("120.4", month.get(0).getG_moneyD1());
        assertEquals("80.0", month.get(0).getProportionDecimals());

        // An empty reply leaves the previously parsed list in place, so it still holds one row.
        assertTrue(HttpResult.queryRankingResult("5", "{\"status\":1,\"ncount\":\"0\",\"data\":[]}", 2, 3));
        assertEquals(1, PurchaseTopfiveInMonth.getInstance().getInRankingList().size());

        // Proportion 0.12345 × 100 = 12.345 is shown as "12.3", and all_amount is kept as sent.
        assertFalse(HttpResult.queryRankingDebtResult("{\"status\":1,\"all_amount\":\"300\",\"data\":"
                + "[{\"id\":\"1\",\"amount\":\"37.04\",\"c_name\":\"张三\",\"proportion\":0.12345}]}", 1));
        assertEquals("12.3", DebtTopfiveOweMe.getInstance().getInRankingList().get(0).getProportionD());
        assertEquals("300", DebtTopfiveOweMe.getInstance().getAllProfit());
    }
}
