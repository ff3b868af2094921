/*
 * Drives the debt and IOU screens end to end under Robolectric against the backend reached through
 * DataService and Http. Each test logs in through Shopkeeper in login, which also creates two
 * fresh customers. Tests then act on real activity instances by clicking views, hand started
 * intents to the next activity by hand, and check both the shown text and the stored records.
 * Shopkeeper's until helpers are used before any assertion that depends on a result arriving
 * later.
 */
package com.zenveria.android.vdj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.Shopkeeper;
import com.zenveria.android.vdj.activitys.PaymentCashA;
import com.zenveria.android.vdj.beans.ArapDetail;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.DebtDetail;
import com.zenveria.android.vdj.utils.Http;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DebtsTest {

    /**
     * Rebuilt in login before every test, so no test sees another test's shopkeeper, customers or
     * activities.
     */
    private Shopkeeper keeper;
    private Activity host;
    /**
     * Ids of the two customers, read from the "data" field of each addClien reply; the bill calls
     * below are made against these ids.
     */
    private String zhang, li;

    @Before
    public void login() throws Exception {
        // A plain activity, used as the context for the Shopkeeper and DataService calls and as
        // the host that fragments are added to.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        keeper = new Shopkeeper(host);
        zhang = new JSONObject(DataService.addClien(host, "张三", "13900000011", null, null, keeper.userId, keeper.shopId)).getString("data");
        li = new JSONObject(DataService.addClien(host, "李四", "13900000012", null, null, keeper.userId, keeper.shopId)).getString("data");
    }

    /**
     * Records one IOU through ArapActivity. It picks the named customer in AddressListActivity,
     * enters the amount and confirms, then waits for the success toast. owedByMe true keeps the
     * screen's starting direction; false flips it first.
     */
    private void iou(boolean owedByMe, String customerRow, String money) throws Exception {
        ArapActivity arap = Robolectric.buildActivity(ArapActivity.class).setup().get();
        if (!owedByMe) {
            // Only the reverse direction needs this toggle, so it must happen before the customer
            // and amount are entered.
            arap.findViewById(R.id.tv_arap_pay_change).performClick();
        }
        arap.findViewById(R.id.iv_arap_clien).performClick();
        // This is the picker intent started by the click; it is also passed back as the request in
        // receiveResult below.
        Intent pick = shadowOf(arap).getNextStartedActivity();
        AddressListActivity picker = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        ListView customers = Shopkeeper.untilRows(picker, R.id.country_lvcountry, 2);
        // The picker is expected to list the second customer first. Any other name chooses row 1,
        // so the call only works for the two customers created in login.
        customers.performItemClick(null, "李四".equals(customerRow) ? 0 : 1, 0);
        // Results are not delivered between activities on their own here, so the picker's result
        // code and intent are fed back to the IOU screen.
        shadowOf(arap).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(customerRow, ((TextView) arap.findViewById(R.id.tv_arap_clien)).getText().toString());
        ((EditText) arap.findViewById(R.id.et_arap_money)).setText(money);
        arap.findViewById(R.id.tv_arap_ok).performClick();
        Shopkeeper.untilToast("成功!");
        // Clears the recorded toasts so the next iou call cannot match this call's success toast.
        ShadowToast.reset();
    }

    @Test
    public void iousAreRecordedForTwoCustomersAndListed() throws Exception {
        iou(true, "张三", "100");
        iou(false, "李四", "45.5");
        ArapDetailActivity history = Robolectric.buildActivity(ArapDetailActivity.class).setup().get();
        ListView list = Shopkeeper.untilRows(history, R.id.listview_arap_detail, 2);
        // The later IOU is expected at index 0, and the two directions are told apart by ntype:
        // "1" for the flipped one and "0" for the default.
        ArapDetail newest = (ArapDetail) list.getAdapter().getItem(0);
        assertEquals("李四", newest.getName());
        // The amount was typed as "45.5" and is expected back with two decimals.
        assertEquals("45.50", newest.getMoney());
        assertEquals("1", newest.getNtype());
        assertEquals("0", ((ArapDetail) list.getAdapter().getItem(1)).getNtype());

        // With the "name" extra, the history should hold only the first customer's single IOU of
        // 100.
        ArapDetailActivity one = Robolectric.buildActivity(ArapDetailActivity.class, new Intent().putExtra("name", "张三")).setup().get();
        assertEquals("100.00", ((ArapDetail) Shopkeeper.untilRows(one, R.id.listview_arap_detail, 1).getAdapter().getItem(0)).getMoney());
    }

    @Test
    public void anIouNeedsACustomerAndAnEmptyHistorySaysSo() throws Exception {
        ArapActivity arap = Robolectric.buildActivity(ArapActivity.class).setup().get();
        ((EditText) arap.findViewById(R.id.et_arap_money)).setText("20");
        // No customer was picked, so the confirm must not store anything; the no-data toast from
        // the empty history below proves it.
        arap.findViewById(R.id.tv_arap_ok).performClick();
        Robolectric.buildActivity(ArapDetailActivity.class).setup();
        Shopkeeper.untilToast("没有查到数据！");
    }

    @Test
    public void aDebtIsSettledInPartAndTheRankingFollows() throws Exception {
        keeper.bill(false, zhang, "大米", "60", 2);
        keeper.bill(false, li, "面粉", "30", 1);
        final DebtDetailActivity debts = Robolectric.buildActivity(DebtDetailActivity.class, new Intent().putExtra("ntype", 0)).setup().get();
        ListView list = Shopkeeper.untilRows(debts, R.id.listview_debt_detail, 2);
        DebtDetail face = (DebtDetail) list.getAdapter().getItem(0);
        assertEquals("李四", face.getName());
        // Row 1 is rendered through the adapter so its nested goods list and action label can be
        // read; row 1 is the first customer's debt.
        android.view.View row = list.getAdapter().getView(1, null, list);
        ListView lines = (ListView) row.findViewById(R.id.listView_item_debt);
        assertEquals("大米", ((Detail) lines.getAdapter().getItem(0)).getGoodsname());
        assertEquals("去付款", ((TextView) row.findViewById(R.id.tv_item_debt_go)).getText().toString());

        row.findViewById(R.id.tv_item_debt_go).performClick();
        Intent open = shadowOf(debts).getNextStartedActivity();
        final PaymentCashActivity pay = Robolectric.buildActivity(PaymentCashActivity.class, open).setup().get();
        assertEquals("我付款给张三", ((TextView) pay.findViewById(R.id.tv_payment_cash_who)).getText().toString());
        EditText money = (EditText) pay.findViewById(R.id.et_payment_cash_money);
        // The amount is prefilled with the whole debt: 60 × 2 = 120.00.
        assertEquals("120.00", money.getText().toString());
        money.setText("50");
        pay.findViewById(R.id.tv_payment_cash_ok).performClick();
        // Result code 11 is what this test takes as a finished payment before it queries the
        // server.
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(pay).getResultCode() == 11;
            }
        });
        JSONObject owed = new JSONObject(Http.queryDebtDetail(keeper.userId, 0, null, 1, 20));
        // After paying 50 of 120, 70.00 is expected still owed, at the same index 1 the list
        // showed.
        assertEquals("70.00", owed.getJSONArray("data").getJSONObject(1).getString("amount"));

        CountmoneyDebtFragment ranking = new CountmoneyDebtFragment();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, ranking).commitNow();
        ranking.getView().findViewById(R.id.iv_fragment_countmoney_debt_owe).performClick();
        final TextView top = (TextView) ranking.getView().findViewById(R.id.tv_countmoney_debt_name);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return "张三".equals(top.getText().toString());
            }
        });
        // 70 beats the second customer's 30, so the first customer tops the ranking, and the money
        // is shown with no decimals.
        assertEquals("70", ((TextView) ranking.getView().findViewById(R.id.tv_countmoney_debt_money)).getText().toString());
    }

    @Test
    public void aCustomerWhoOwesMeIsTheOneWhoPays() throws Exception {
        keeper.bill(true, zhang, "可乐", "3", 5);
        // The bill is made with true this time, and ntype 1 opens the opposite direction, so the
        // label should read the customer paying me.
        DebtDetailActivity debts = Robolectric.buildActivity(DebtDetailActivity.class, new Intent().putExtra("ntype", 1)).setup().get();
        ListView list = Shopkeeper.untilRows(debts, R.id.listview_debt_detail, 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_debt_go).performClick();
        PaymentCashActivity collect = Robolectric.buildActivity(PaymentCashActivity.class, shadowOf(debts).getNextStartedActivity()).setup().get();
        assertEquals("张三付款给我", ((TextView) collect.findViewById(R.id.tv_payment_cash_who)).getText().toString());
    }

    @Test
    public void theCashTenderScreenSettlesASale() throws Exception {
        final String sale = keeper.bill(true, zhang, "可乐", "3", 5);
        final PaymentCashA tender = Robolectric.buildActivity(PaymentCashA.class,
                new Intent().putExtra("money", 15f).putExtra("type", 2).putExtra("id", sale)).setup().get();
        tender.onClickCalculator(tender.findViewById(R.id.btn_payment_cash_2));
        tender.onClickCalculator(tender.findViewById(R.id.btn_payment_cash_0));
        // Keys 2 then 0 tender 20 against 15, so the shown change is 20 − 15 = 5.
        assertEquals("5", ((TextView) tender.findViewById(R.id.tv_payment_cash_money_to_integer)).getText().toString());
        tender.onClickCalculator(tender.findViewById(R.id.btn_payment_cash_finish));
        Shopkeeper.untilFinished(tender);
        JSONObject paid = new JSONObject(Http.querySale(null, null, null, null, null, null, keeper.userId, sale, null, 0, 0));
        // A billstatus of "1" on the queried sale is how the test tells that the tender screen
        // settled it.
        assertEquals("1", paid.getJSONArray("data").getJSONObject(0).getString("billstatus"));
    }
}
