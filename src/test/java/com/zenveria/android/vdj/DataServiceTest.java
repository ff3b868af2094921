/*
 * Calls DataService's static request methods against the in-process shop backend, each test as a
 * newly registered Shopkeeper. Results are JSON text whose "status" is 1 on success and whose
 * "data" holds the payload or a new bill's id. One test saves, lists and deletes a good. The other
 * follows a purchase and a sale through the sales records, the stock, the profit, payment and
 * deletion.
 */
package com.zenveria.android.vdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.utils.Http;
import com.zenveria.android.vdj.utils.HttpResult;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    @Test
    public void anEmptyRequiredParameterStopsTheRequestBeforeItIsSent() throws Exception {
        try {
            // The goods id, the third string, is empty, so DataService must throw before any
            // request is sent.
            DataService.goods_delete(RuntimeEnvironment.getApplication(), "7", "12", "", "0");
            fail("sent without goods_id");
        } catch (Exception e) {
            assertEquals("请求失败，信息不完整", e.getMessage());
        }
    }

    /**
     * The activity is only built, not set up. It serves as the Context the requests need.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    /**
     * price becomes the bill's oprice and inprice its nprice, so a purchase line carries its cost
     * and a sale line its selling price.
     */
    private static Detail line(String name, String barcode, String price, String inprice, int number) {
        Detail detail = new Detail();
        detail.setGoodsname(name);
        detail.setBarcode(barcode);
        detail.setOprice(price);
        detail.setNprice(inprice);
        detail.setNumber(number);
        return detail;
    }

    @Test
    public void savedGoodsComeBackFromTheList() throws Exception {
        Shopkeeper keeper = new Shopkeeper(activity);
        DataService.goods_edit(activity, keeper.userId, keeper.shopId, line("酱油", "690123", "12.5", "9", 0));
        // Page 1 with 50 per page and no filters. A new shopkeeper owns only the one good, so
        // everything fits on one page.
        JSONObject list = new JSONObject(DataService.goods_list(activity, keeper.userId, keeper.shopId, null, null, 1, 50));
        assertEquals(1, list.getInt("status"));
        assertEquals(1, list.getInt("totalPages"));
        JSONObject goods = list.getJSONArray("data").getJSONObject(0);
        assertEquals("酱油", goods.getString("goodsname"));
        assertEquals("12.5", goods.getString("goodsprice"));
        // goods_source must be non-empty because the delete call below sends it back along with
        // the id.
        assertTrue(goods.getString("goods_source").length() > 0);

        JSONObject deleted = new JSONObject(DataService.goods_delete(activity, keeper.userId, keeper.shopId, goods.getString("id"), goods.getString("goods_source")));
        assertEquals(1, deleted.getInt("status"));
        // Listing again after the delete shows an empty data array, not a missing one.
        assertEquals(0, new JSONObject(DataService.goods_list(activity, keeper.userId, keeper.shopId, null, null, 1, 50)).getJSONArray("data").length());
    }

    @Test
    public void aSaleCountsInTheRecordsTheStockAndTheProfit() throws Exception {
        Shopkeeper keeper = new Shopkeeper(activity);
        // The purchase brings 10 cola into stock at cost 2 each.
        DataService.addPurchase(activity, HttpResult.toAddPurchaseJSON(keeper.userId, null,
                Arrays.asList(line("可乐", "690001", "3.5", "2", 10)), null, null, keeper.shopId).toString());
        // Selling 4 at 3.5 returns the new sale's id in "data".
        String sale = new JSONObject(DataService.addSale(activity, HttpResult.toAddSaleJSON(keeper.userId, null,
                Arrays.asList(line("可乐", "690001", "3.5", "2", 4)), null, null, keeper.shopId).toString())).getString("data");

        JSONObject records = new JSONObject(Http.httpsGet(activity, "https://shop.example/wsc/index.php/Shop/AppSale/sale_query/userid/"
                + keeper.userId + "/shop_id/" + keeper.shopId + "/type/6/p/1/page_size/30")).getJSONObject("data");
        assertEquals(1, records.getInt("day_count"));
        // The day's sales come to 4 × 3.5 = 14, formatted with two decimals.
        assertEquals("14.00", records.getString("day_amount"));
        JSONObject row = records.getJSONArray("detail").getJSONObject(0);
        assertEquals(sale, row.getString("id"));
        // A new sale is unpaid, with billstatus 0, until salePayAdd records a payment.
        assertEquals(0, row.getInt("billstatus"));

        JSONArray stock = new JSONObject(DataService.queryStore(activity, null, keeper.userId, 1, 30, 1, keeper.shopId)).getJSONArray("data");
        // Stock is the 10 bought minus the 4 sold, which leaves 6.
        assertEquals(6, stock.getJSONObject(0).getInt("storenum"));

        JSONObject profit = new JSONObject(DataService.queryProfit(activity, keeper.userId, "1", keeper.shopId)).getJSONObject("data");
        assertEquals("14.00", profit.getString("sale_profit"));
        // Profit is the sale's 14 minus 4 × 2 cost, which gives 6.00.
        assertEquals("6.00", profit.getString("profit"));

        // Paying the full 14 turns the bill's status to 1.
        assertEquals(1, new JSONObject(DataService.salePayAdd(activity, keeper.userId, sale, "14", keeper.shopId)).getInt("status"));
        JSONObject paid = new JSONObject(Http.httpsGet(activity, "https://www.shop-service.example/wsc/index.php/Vdj/AppSale/sale_query/userid/"
                + keeper.userId + "/shop_id/" + keeper.shopId + "/type/6/p/1/page_size/30"));
        assertEquals(1, paid.getJSONObject("data").getJSONArray("detail").getJSONObject(0).getInt("billstatus"));
        // Deleting the now-paid sale is expected to answer status 0, unlike the status 1 of the
        // successful calls above.
        assertEquals(0, new JSONObject(DataService.deleteSale(activity, "1", sale, null, keeper.userId, keeper.shopId)).getInt("status"));
    }
}
