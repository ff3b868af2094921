/*
 * Robolectric tests for the tablet screens. Each seeds data through Shopkeeper or DataService,
 * then opens one screen and checks that the data shows up there. The screens fill in figures and
 * lists after they start, so each check first waits with Shopkeeper.until or untilRows for the
 * expected text or row count.
 */
package com.zenveria.android.vdj.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.Shopkeeper;
import com.zenveria.android.vdj.activitys.GoodsEnteringZXingActivity;
import com.zenveria.android.vdj.beans.Detail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TabletTest {

    @Test
    public void theTabletHomeShowsTodaysProfitAndItsEntryShortcutOpensThePhoneEntryScreen() throws Exception {
        // Built with setup so that fragments can be added to it and its started intents recorded.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Shopkeeper keeper = new Shopkeeper(host);
        // A single 80 bill is all this account holds, so today's profit on the home screen is
        // expected to read 80.
        keeper.bill(true, null, "茶叶", "80", 1);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new HomepageFPad()).commitNow();
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                // The view is looked up on every poll and null counts as not ready, because the
                // fragment's layout may not be in place when waiting starts.
                TextView profit = (TextView) host.findViewById(R.id.tv_day_profit_integer);
                return profit != null && "80".equals(profit.getText().toString());
            }
        });
        // The tablet's entry shortcut must open the phone's GoodsEnteringZXingActivity with type
        // 1; the intent is only recorded, not launched.
        host.findViewById(R.id.layout_homepage_in).performClick();
        Intent entry = shadowOf(host).getNextStartedActivity();
        assertEquals(GoodsEnteringZXingActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(1, entry.getIntExtra("type", 0));
    }

    @Test
    public void theTabletRecordsListShowsASaleThenDeletesIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Shopkeeper(host).bill(true, null, "茶叶", "80", 1);
        // These extras select the records list in which the bill just made is expected to appear.
        GoodsEnteringDetailsActivityPad records = Robolectric.buildActivity(GoodsEnteringDetailsActivityPad.class,
                new Intent().putExtra("type", 2).putExtra("datatype", 6).putExtra("isEnter", false)).setup().get();
        ListView list = Shopkeeper.untilRows(records, R.id.lv_goodsdetail, 1);
        // The money is shown with two decimals, so 80 reads "80.00".
        assertEquals("80.00", ((Detail) list.getAdapter().getItem(0)).getMoney());
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_item_enteringdetail_delete).performClick();
        // Deleting asks for confirmation in a popup window; the latest one is taken from the
        // application shadow and its OK button confirms, after which the list must empty.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pop_hint_ok).performClick();
        Shopkeeper.untilRows(records, R.id.lv_goodsdetail, 0);
    }

    @Test
    public void theTabletGoodsPickerListsTheCatalogue() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Shopkeeper keeper = new Shopkeeper(host);
        Detail goods = new Detail();
        goods.setGoodsname("矿泉水");
        goods.setOprice("3");
        // A catalogue item with only a name and price 3, which the picker must list.
        DataService.goods_edit(host, keeper.userId, keeper.shopId, goods);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new GoodsEnteringChooseFragment()).commitNow();
        ListView grid = Shopkeeper.untilRows(host, R.id.listView_goods_entering_choose_init_pad, 1);
        assertEquals("矿泉水", ((Detail) grid.getAdapter().getItem(0)).getGoodsname());
    }

    @Test
    public void theTabletCostListShowsASavedCostBesideItsEntry() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Shopkeeper keeper = new Shopkeeper(host);
        // A cost of 25 with a note, dated today in yyyy-MM-dd form.
        DataService.costAdd(host, keeper.userId, 2, "25", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), "午饭", null, keeper.shopId);
        CostListActivityPad costs = Robolectric.buildActivity(CostListActivityPad.class).setup().get();
        Shopkeeper.untilRows(costs, R.id.listview_cost_list, 1);
        // Besides showing the row, the list's right pane must hold a CostEnteringFragment.
        assertEquals(CostEnteringFragment.class, costs.getFragmentManager().findFragmentById(R.id.fragment_cost_list_pad_right).getClass());
    }
}
