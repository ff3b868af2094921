/*
 * Tests the sales and profit rankings shown in fragments of the main tabs, and the detail screens
 * they open. Sales are stored straight through DataService.addSale with one line each. The ranking
 * fragments are added to the host activity, and the tests then wait on their text before
 * asserting. Both fragments' static RANKING_TIME_TYPE is reset in login so that every test starts
 * from the same period.
 */
package com.zenveria.android.vdj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.Shopkeeper;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.utils.HttpResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class RankingsTest {

    private Shopkeeper keeper;
    private Activity host;

    @Before
    public void login() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        keeper = new Shopkeeper(host);
        // These are static, so a value left by an earlier test would carry over without this
        // reset.
        MainSeeGoodsFragment.RANKING_TIME_TYPE = 1;
        MainCountMoneyFragment.RANKING_TIME_TYPE = 1;
    }

    /**
     * Stores a one-line sale of number units. Its profit is (price − inprice) × number.
     */
    private void sell(String name, String inprice, String price, int number) throws Exception {
        Detail line = new Detail();
        line.setGoodsname(name);
        line.setNprice(inprice);
        line.setOprice(price);
        line.setNumber(number);
        DataService.addSale(host, HttpResult.toAddSaleJSON(keeper.userId, null, Arrays.asList(line), null, null, keeper.shopId).toString());
    }

    private <T extends Fragment> T show(T fragment) {
        // commitNow attaches the fragment at once, so its view exists when the caller returns.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void until(final TextView view, final String text) throws Exception {
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    @Test
    public void theSalesRankingOrdersTheBillsAndFollowsThePeriod() throws Exception {
        sell("可乐", "2", "3", 5);
        sell("雪碧", "3", "4", 2);
        MainSeeGoodsFragment seeGoods = show(new MainSeeGoodsFragment());
        seeGoods.getView().findViewById(R.id.ll_fragment_seegoods_out).performClick();
        // Running pending transactions lets the fragment the click adds attach before the host is
        // searched for its views.
        host.getFragmentManager().executePendingTransactions();
        until((TextView) host.findViewById(R.id.tv_seegoods_out_name), "可乐");
        // The first item sells 3 × 5 = 15 against the second's 4 × 2 = 8, so it leads the ranking.
        assertEquals("¥ 15.0", ((TextView) host.findViewById(R.id.tv_seegoods_out_money)).getText().toString());

        seeGoods.getView().findViewById(R.id.ll_fragment_seegoods_tab_year).performClick();
        TextView detail = (TextView) host.findViewById(R.id.tv_seegoods_out_detail);
        until(detail, "查看本年卖货明细");
        detail.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        // After the year tab, the detail intent carries datatype 5 and type 2.
        assertEquals(5, open.getIntExtra("datatype", 0));
        assertEquals(2, open.getIntExtra("type", 0));
    }

    @Test
    public void theProfitRankingAndItsDetail() throws Exception {
        sell("可乐", "2", "3", 5);
        sell("雪碧", "1", "4", 3);
        CountmoneyProfitFragment profit = show(new CountmoneyProfitFragment());
        // Profits are (3 − 2) × 5 = 5 and (4 − 1) × 3 = 9, so the second item leads; together they
        // give the 14.00 total that the detail is expected to show.
        until((TextView) profit.getView().findViewById(R.id.tv_countmoney_profit_name), "雪碧");
        profit.getView().findViewById(R.id.tv_countmoney_profit_detail).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        final DetailProfitActivity detail = Robolectric.buildActivity(DetailProfitActivity.class, open).setup().get();
        final ListView list = (ListView) detail.findViewById(R.id.listview_detail_profit);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("14.00", ((TextView) detail.findViewById(R.id.tv_detail_profit)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theCountMoneyTabSearchesAndItsYearCountsASaleFromJanuary() throws Exception {
        sell("可乐", "2", "3", 5);
        // The field is read with get(null), so "shop" is static on ShopServer, and its "bills"
        // list is changed in place.
        Field shop = ShopServer.class.getDeclaredField("shop");
        shop.setAccessible(true);
        Field bills = shop.getType().getDeclaredField("bills");
        bills.setAccessible(true);
        Calendar january = Calendar.getInstance();
        // Every bill of this shop is moved to 1 January; noon keeps the time away from the start
        // and end of that day.
        january.set(Calendar.DAY_OF_YEAR, 1);
        january.set(Calendar.HOUR_OF_DAY, 12);
        for (Map<String, Object> bill : (List<Map<String, Object>>) bills.get(shop.get(null))) {
            if (keeper.shopId.equals(bill.get("shop_id"))) bill.put("time", january.getTimeInMillis());
        }
        MainCountMoneyFragment money = show(new MainCountMoneyFragment());
        host.getFragmentManager().executePendingTransactions();
        money.getView().findViewById(R.id.ll_fragment_countmoney_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        money.getView().findViewById(R.id.tv_fragment_countmoney_tab).performClick();
        Field popup = MainCountMoneyFragment.class.getDeclaredField("popupwindow");
        popup.setAccessible(true);
        ((PopupWindow) popup.get(money)).getContentView().findViewById(R.id.btn_popup_seegoods4).performClick();
        until((TextView) host.findViewById(R.id.tv_countmoney_profit_name), "可乐");
        host.findViewById(R.id.tv_countmoney_profit_detail).performClick();
        DetailProfitActivity detail = Robolectric.buildActivity(DetailProfitActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Only the sale moved to January counts, with profit (3 − 2) × 5 = 5.00, so the year
        // period includes its first day.
        until((TextView) detail.findViewById(R.id.tv_detail_profit), "5.00");
    }

    @Test
    public void anEmptyProfitDetailSaysSo() throws Exception {
        // No sale was made in this test, so the detail screen should report that it found no data.
        Robolectric.buildActivity(DetailProfitActivity.class, new Intent().putExtra("timetype", 1)).setup();
        Shopkeeper.untilToast("没有查到数据！");
    }
}
