/*
 * Covers the entry screens for bills made with the pen keypad, voice, calendar, bill management
 * and stock editing. Tests build records through Shopkeeper, DataService or the screens
 * themselves, then read them back with Http.querySale or queryPurchase, which is what lines and
 * bill wrap. bill turns a stored bill into the ItemBuySell that the manage screens take as an
 * extra, so those screens open on real server data. Where a screen updates later, the test waits
 * on a Shopkeeper.until condition before it asserts.
 */
package com.zenveria.android.vdj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.Shopkeeper;
import com.zenveria.android.vdj.beans.CalendarListInfor;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.ItemBuySell;
import com.zenveria.android.vdj.custom.CalendarView;
import com.zenveria.android.vdj.utils.Http;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OlderEntryTest {

    private Shopkeeper keeper;
    private Activity host;

    @Before
    public void login() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        keeper = new Shopkeeper(host);
    }

    /**
     * Returns the "detail" lines of the first bill in the reply for this id; sale chooses between
     * the sale and the purchase query.
     */
    private JSONArray lines(boolean sale, String id) throws Exception {
        String answer = sale ? Http.querySale(null, null, null, null, null, null, keeper.userId, id, null, 0, 0)
                : Http.queryPurchase(null, null, null, null, null, null, keeper.userId, id, null, 0, 0);
        return new JSONObject(answer).getJSONArray("data").getJSONObject(0).getJSONArray("detail");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Blocks through Shopkeeper.until until the view becomes VISIBLE; used to wait for the
     * bill-submitted panel.
     */
    private static void untilShown(final View view) throws Exception {
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Opens a manage screen the way the calendar would: the parsed bill under "item", "from" 2 and
     * "position" 0. The parser must match sale, or item will not describe the bill.
     */
    private <T extends Activity> T bill(Class<T> screen, boolean sale, String id) throws Exception {
        String answer = sale ? Http.querySale(null, null, null, null, null, null, keeper.userId, id, null, 0, 0)
                : Http.queryPurchase(null, null, null, null, null, null, keeper.userId, id, null, 0, 0);
        ItemBuySell item = sale ? CalendarActivity.querySaleResult(answer, id) : CalendarActivity.queryPurchaseResult(answer, id);
        return Robolectric.buildActivity(screen, new Intent().putExtra("item", item).putExtra("from", 2).putExtra("position", 0)).setup().get();
    }

    @Test
    public void aSaleOfTwoLinesByPenWithATypedCodeLookedUp() throws Exception {
        Detail goods = new Detail();
        goods.setGoodsname("矿泉水");
        goods.setOprice("3");
        goods.setNprice("2");
        goods.setBarcode("6901234567892");
        // Stores goods with this barcode so that the code lookup below finds them; oprice 3 and
        // nprice 2 are the prices that later arithmetic tells apart.
        DataService.goods_edit(host, keeper.userId, keeper.shopId, goods);

        PenPurchaseActivity pen = Robolectric.buildActivity(PenPurchaseActivity.class).setup().get();
        pen.findViewById(R.id.tv_code_query).performClick();
        // Two error toasts come first: a lookup with an empty code, then confirming a line with
        // nothing entered.
        assertEquals("不能查询空条码!", ShadowToast.getTextOfLatestToast());
        pen.findViewById(R.id.btn_sell_ok).performClick();
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());

        type(pen, R.id.et_sell_code, "6901234567892");
        pen.findViewById(R.id.tv_code_query).performClick();
        final EditText name = (EditText) pen.findViewById(R.id.et_sell_name);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return "矿泉水".equals(name.getText().toString());
            }
        });
        type(pen, R.id.et_sell_number, "4");
        // 4 × 2 = 8.0, so the line total uses nprice 2 and not oprice 3.
        assertEquals("8.0", ((EditText) pen.findViewById(R.id.et_sell_money)).getText().toString());
        pen.findViewById(R.id.btn_sell_ok).performClick();
        type(pen, R.id.et_sell_name, "面包");
        type(pen, R.id.et_sell_unit, "5.5");
        type(pen, R.id.et_sell_number, "2");
        // The second line is entered by hand with no barcode, at 5.5 × 2 = 11.
        pen.findViewById(R.id.btn_sell_ok).performClick();
        assertEquals("2", ((TextView) pen.findViewById(R.id.tv_sell_how)).getText().toString());

        // Submitting the bill is expected to show the panel and reset the line count to 0.
        pen.findViewById(R.id.btn_sell_next).performClick();
        untilShown(pen.findViewById(R.id.fl_sell_ok1));
        assertEquals("0", ((TextView) pen.findViewById(R.id.tv_sell_how)).getText().toString());
        // listSellInfor is static on PenPurchaseActivity; entry 0 is taken as the bill just made.
        // Its total is 8 + 11 = 19.
        JSONArray lines = lines(true, PenPurchaseActivity.listSellInfor.get(0).getPrimaryTableid());
        assertEquals(2, lines.length());
        assertEquals("6901234567892", lines.getJSONObject(0).getString("barcode"));
        assertEquals(4, lines.getJSONObject(0).getInt("nnum"));
        assertEquals(19.0, PenPurchaseActivity.listSellInfor.get(0).getMoney(), 0.001);
    }

    @Test
    public void theCostTabRecordsACost() throws Exception {
        PenPurchaseActivity pen = Robolectric.buildActivity(PenPurchaseActivity.class).setup().get();
        // The cost keys are looked up only after the tab switch, since until then findViewById can
        // return null.
        pen.findViewById(R.id.btn_pen_cost).performClick();
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return pen.findViewById(R.id.btn_cost_1_f) != null;
            }
        });
        // Keys 1 and 2 build the amount 12, and the finish key closes the entry before submit.
        for (int key : new int[]{R.id.btn_cost_1_f, R.id.btn_cost_2_f, R.id.btn_cost_finish_f}) {
            pen.findViewById(key).performClick();
        }
        pen.findViewById(R.id.tv_cost_submit).performClick();
        Shopkeeper.untilToast("提交成功！");
        JSONObject cost = new JSONObject(DataService.costQuery(host, keeper.userId, null, null, 1, 20, keeper.shopId)).getJSONArray("data").getJSONObject(0);
        assertEquals(12.0, cost.getDouble("price"), 0.001);
    }

    @Test
    public void aLineSaidToTheVoiceScreenIsSaved() throws Exception {
        final VoicePurchaseActivity voice = Robolectric.buildActivity(VoicePurchaseActivity.class).setup().get();
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                // Speech is fed in only once the recognizer is listening; a phrase heard earlier
                // could be lost.
                return voice.findViewById(R.id.tv_sell_how) != null && SpeechRecognizer.getRecognizer().isListening();
            }
        });
        // A name, a count of 3 and a price of 2.5 in one phrase make one line.
        SpeechRecognizer.getRecognizer().hear("可乐3瓶2.5元");
        assertEquals("1", ((TextView) voice.findViewById(R.id.tv_sell_how)).getText().toString());
        // The quantity is given in words and there is no price, so the line is refused and the
        // count stays at 1.
        SpeechRecognizer.getRecognizer().hear("可乐三瓶");
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());

        voice.findViewById(R.id.btn_sell_next).performClick();
        untilShown(voice.findViewById(R.id.fl_sell_ok1));
        JSONObject line = lines(true, VoicePurchaseActivity.listSellInfor.get(0).getPrimaryTableid()).getJSONObject(0);
        assertEquals("可乐", line.getString("goodsname"));
        assertEquals(3, line.getInt("nnum"));
        assertEquals(2.5, line.getDouble("goodsprice"), 0.001);
    }

    @Test
    public void aPurchaseBillIsEditedThenPaidInCash() throws Exception {
        // A purchase of 2 at 50 gives the top total of 100.
        String id = keeper.bill(false, null, "大米", "50", 2);
        BuyManageActivity manage = bill(BuyManageActivity.class, false, id);
        assertEquals("100", ((TextView) manage.findViewById(R.id.tv_buy_manage_money_top)).getText().toString());
        // The first edit click opens editing and the second saves it; the quantity is changed in
        // between, so the total becomes 3 × 50 = 150.
        manage.findViewById(R.id.tv_buy_manage_edit).performClick();
        View row = manage.findViewById(R.id.Slideview1_buy_manage);
        ((EditText) row.findViewById(R.id.et_slide_number)).setText("3");
        manage.findViewById(R.id.tv_buy_manage_edit).performClick();
        final TextView money = (TextView) manage.findViewById(R.id.tv_buy_manage_money_top);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return "150".equals(money.getText().toString());
            }
        });
        assertEquals(3, lines(false, id).getJSONObject(0).getInt("nnum"));

        manage.findViewById(R.id.btn_buy_manage_payment_cash).performClick();
        Intent toPay = shadowOf(manage).getNextStartedActivity();
        PaymentCashActivity pay = Robolectric.buildActivity(PaymentCashActivity.class, toPay).setup().get();
        pay.findViewById(R.id.tv_payment_cash_ok).performClick();
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(pay).getResultCode() == 11;
            }
        });
        // The payment result is handed back with code 11, on which the manage screen is expected
        // to finish.
        shadowOf(manage).receiveResult(toPay, 11, shadowOf(pay).getResultIntent());
        assertTrue(manage.isFinishing());
        JSONObject bill = new JSONObject(Http.queryPurchase(null, null, null, null, null, null, keeper.userId, id, null, 0, 0))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("1", bill.getString("billstatus"));
    }

    @Test
    public void aPartlyPaidSaleIsShownAsSuch() throws Exception {
        String id = keeper.bill(true, null, "茶叶", "80", 1);
        // Of the 80 sale, 30 is paid up front on the server, so the bill is only partly paid.
        Http.salePayAdd(keeper.userId, id, "30");
        SellManageActivity manage = bill(SellManageActivity.class, true, id);
        manage.findViewById(R.id.btn_sell_manage_payment_online).performClick();
        Intent toPay = shadowOf(manage).getNextStartedActivity();
        ActivityController<OnlinePayActivity> online = Robolectric.buildActivity(OnlinePayActivity.class, toPay).setup();
        OnlinePayActivity pay = online.get();
        Shopkeeper.untilFinished(pay);
        assertEquals("部分支付", ShadowToast.getTextOfLatestToast());
        // Destroying the online pay screen and clearing toasts means the wait below can only match
        // toasts shown after the manage screen gets the result.
        online.pause().stop().destroy();
        ShadowToast.reset();
        shadowOf(manage).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                // The wait also ends on the query-failure toast, so a failed query makes the
                // assertion below fail rather than hang.
                return ShadowToast.showedToast("部分支付") || ShadowToast.showedToast("查询失败！");
            }
        });
        assertTrue(ShadowToast.showedToast("部分支付"));
    }

    @Test
    public void oneLineOfASaleIsDeletedAndTheRestKept() throws Exception {
        // Two lines: one of 80 × 1 and one of 50 × 2.
        String id = keeper.bill(true, null, Shopkeeper.line("茶叶", "80", 1), Shopkeeper.line("大米", "50", 2));
        SellManageActivity manage = bill(SellManageActivity.class, true, id);
        manage.findViewById(R.id.Slideview1_sell_manage).findViewById(R.id.tv_slide_delete).performClick();
        final View second = manage.findViewById(R.id.Slideview2_sell_manage);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                // Once the first line is deleted the list holds one row, so the second slide row
                // is expected to stop being visible.
                return second.getVisibility() != View.VISIBLE;
            }
        });
        assertEquals(1, lines(true, id).length());
    }

    @Test
    public void theCalendarListsTheDaysBillsAndOpensOne() throws Exception {
        String purchase = keeper.bill(false, null, "大米", "50", 2);
        keeper.bill(true, null, "大米", "60", 1);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        ListView list = Shopkeeper.untilRows(calendar, R.id.listview_calendar, 2);
        // One purchase and one sale today, so the day header counts two entries.
        assertEquals("录入2笔", ((TextView) calendar.findViewById(R.id.tv_calendar_item)).getText().toString());

        CalendarView month = (CalendarView) calendar.findViewById(R.id.calendar);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday's month is shown first so that clickDay hits a cell in the grid on screen;
        // yesterday has no bills, so 0 rows are expected.
        month.setCalendarData(yesterday.getTime());
        clickDay(month, yesterday);
        Shopkeeper.untilRows(calendar, R.id.listview_calendar, 0);
        // Today can only be clicked after that if both days fall in the same month.
        clickDay(month, Calendar.getInstance());
        list = Shopkeeper.untilRows(calendar, R.id.listview_calendar, 2);

        // The order of the two rows is not fixed, so the test picks the one whose type is 1, which
        // should be the purchase.
        int row = ((CalendarListInfor) list.getAdapter().getItem(0)).getType() == 1 ? 0 : 1;
        list.performItemClick(null, row, row);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(calendar).peekNextStartedActivity() != null;
            }
        });
        Intent opened = shadowOf(calendar).getNextStartedActivity();
        assertEquals(BuyManageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(purchase, ((ItemBuySell) opened.getSerializableExtra("item")).getPrimaryTableid());
    }

    @Test
    public void theStockDetailListsTheGoodsAndARowOpensItsStockEdit() throws Exception {
        keeper.bill(false, null, "大米", "50", 2);
        // type 1 opens the stock view, where the purchase of 2 becomes a stock row of 2.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("type", 1)).setup().get();
        ListView list = Shopkeeper.untilRows(detail, R.id.listview_detail, 1);
        assertEquals("大米", ((Detail) list.getAdapter().getItem(0)).getGoodsname());
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditStockActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", ((Detail) opened.getSerializableExtra("stockDetail")).getNnum());
        EditStockActivity edit = Robolectric.buildActivity(EditStockActivity.class, opened).setup().get();
        // A lone "." is typed first to check that the screen takes it; the price then becomes 0.5.
        type(edit, R.id.et_stockPrice, ".");
        type(edit, R.id.et_stockPrice, ".5");
        type(edit, R.id.et_stockNum, "7");
        // 0.5 × 7 = 3.5.
        assertEquals("3.5", ((TextView) edit.findViewById(R.id.et_stockMny)).getText().toString());
        edit.findViewById(R.id.btn_editStock_ok).performClick();
        Shopkeeper.untilToast("修改成功!");
        // After saving, the store is expected to hold 7, the edited count and not the 2 that was
        // bought.
        assertEquals(7, new JSONObject(Http.queryStore(null, keeper.userId, 1, 20, 1)).getJSONArray("data").getJSONObject(0).getInt("storenum"));
    }

    /** Clicks the grid cell of that day in the month shown. */
    private static void clickDay(CalendarView month, Calendar day) {
        // The grid index is the weekday of the 1st (Sunday as 0, since Calendar.DAY_OF_WEEK starts
        // at 1) plus the day minus 1. For a month starting on Wednesday, day 10 gives 3 + 9 = 12,
        // which is row child 1 + 12 / 7 = 2 and column 12 % 7 = 5. Child 0 is skipped because the
        // week rows start at child 1.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int index = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        ((android.widget.LinearLayout) month.getChildAt(1 + index / 7)).getChildAt(index % 7).performClick();
    }
}
