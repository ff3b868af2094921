/*
 * Robolectric tests for goods: catalogue entries, sales and purchases keyed by barcode or picked
 * from the catalogue, the record lists, stock correction and the quick checkout. Screens are
 * chained by hand. An intent a screen starts is captured with shadowOf, the next screen is built
 * from it, and the result is pushed back with receiveResult. Popups are reached through each
 * screen's private PopupWindow fields by reflection. Lists that load in the background are waited
 * on with untilRows before their rows are read. Server state is then checked through the same
 * queries the app uses.
 */
package com.zenveria.android.vdj.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.Shopkeeper;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.utils.Http;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    private Shopkeeper keeper;

    @Before
    public void login() throws Exception {
        keeper = new Shopkeeper(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Adds one goods through the entering form with a fixed in-price of 1 and waits for the form
     * to close. The form must finish with result code 200.
     */
    private void catalogue(Intent open, String name, String price, String barcode) throws Exception {
        GoodsEnteringPenActivity pen = Robolectric.buildActivity(GoodsEnteringPenActivity.class, open).setup().get();
        type(pen, R.id.et_goods_pen_name, name);
        type(pen, R.id.et_goods_pen_price, price);
        type(pen, R.id.et_goods_pen_inprice, "1");
        type(pen, R.id.et_goods_pen_barcode, barcode);
        pen.findViewById(R.id.tv_goods_pen_ok).performClick();
        Shopkeeper.untilFinished(pen);
        assertEquals(200, shadowOf(pen).getResultCode());
    }

    /**
     * Lists the user's sales with every filter null or zero. The tests rely on entry 0 being the
     * latest sale.
     */
    private JSONArray sales() throws Exception {
        return new JSONObject(Http.querySale(null, null, null, null, null, null, keeper.userId, null, null, 0, 0)).getJSONArray("data");
    }

    /**
     * getDeclaredField only searches the runtime class of owner itself, so the popup field must be
     * declared there and not in a superclass; a wrong name throws NoSuchFieldException. The
     * content view is returned whether or not the window is showing, so clicks on it reach its
     * listeners directly.
     */
    private static View popup(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((PopupWindow) f.get(owner)).getContentView();
    }

    /**
     * Opens the record list with the given type and isEnter flag, with datatype fixed at 6, and
     * waits for the given row count.
     */
    private GoodsEnteringDetailsActivity records(int type, boolean isEnter, int rows) throws Exception {
        GoodsEnteringDetailsActivity records = Robolectric.buildActivity(GoodsEnteringDetailsActivity.class,
                new Intent().putExtra("type", type).putExtra("datatype", 6).putExtra("isEnter", isEnter)).setup().get();
        Shopkeeper.untilRows(records, R.id.lv_goodsdetail, rows);
        return records;
    }

    /**
     * Asks the adapter for a new row view with no recycled view. The row reflects the adapter's
     * data at call time and carries the listeners the adapter binds, without needing layout.
     */
    private static View row(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.lv_goodsdetail);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void twoGoodsAreSoldOneByCodeOneFromTheCatalogue() throws Exception {
        // Two goods at prices 3 and 4, with distinct barcodes.
        catalogue(new Intent().putExtra("isComeGoodsChoose", true), "可乐", "3", "6900000000001");
        catalogue(new Intent().putExtra("isComeGoodsChoose", true), "雪碧", "4", "6900000000002");

        GoodsEnteringZXingActivity sell = Robolectric.buildActivity(GoodsEnteringZXingActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        type(sell, R.id.et_zxing_code, "6900000000001");
        sell.findViewById(R.id.tv_zxing_query).performClick();
        // Looking up the first barcode adds one line to the sale.
        Shopkeeper.untilRows(sell, R.id.lv_zxing, 1);

        sell.findViewById(R.id.tv_zxing_choose).performClick();
        Intent pick = shadowOf(sell).getNextStartedActivity();
        GoodsEnteringChooseActivity picker = Robolectric.buildActivity(GoodsEnteringChooseActivity.class, pick).setup().get();
        ListView grid = Shopkeeper.untilRows(picker, R.id.listView_goods_entering_choose_init, 1);
        View row = grid.getAdapter().getView(0, null, grid);
        // Each catalogue row holds two cells. The cell named 雪碧 is clicked, whichever side it
        // landed on.
        View cell = ((TextView) row.findViewById(R.id.textView_item_goods_choose_init_name_1)).getText().toString().equals("雪碧")
                ? row.findViewById(R.id.layout_item_goods_choose_init_1) : row.findViewById(R.id.layout_item_goods_choose_init_2);
        cell.performClick();
        picker.findViewById(R.id.textView_goods_entering_choose_number).performClick();
        View count = popup(picker, "inputNumberPopupWindow");
        TextView number = (TextView) count.findViewById(R.id.et_pop_input_number);
        // Emptying the count and pressing add is expected to give 1, so an empty count is taken as
        // zero.
        number.setText("");
        count.findViewById(R.id.iv_pop_input_number_add).performClick();
        assertEquals("1", number.getText().toString());
        picker.findViewById(R.id.button_goods_entering_choose_ok).performClick();
        // Hands the picker's result back to the sale screen under the intent that opened the
        // picker.
        shadowOf(sell).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Shopkeeper.untilRows(sell, R.id.lv_zxing, 2);
        // One of each gives 3 + 4 = ¥7.00.
        assertEquals("¥7.00", text(sell, R.id.tv_zxing_total));

        sell.findViewById(R.id.tv_zxing_ok).performClick();
        Shopkeeper.untilFinished(sell);
        JSONObject sale = sales().getJSONObject(0);
        // The sale holds both lines.
        assertEquals(2, sale.getJSONArray("detail").length());

        // Type 2 with isEnter false lists the sale just made as one record with money 7.00.
        GoodsEnteringDetailsActivity records = Robolectric.buildActivity(GoodsEnteringDetailsActivity.class,
                new Intent().putExtra("type", 2).putExtra("datatype", 6).putExtra("isEnter", false)).setup().get();
        ListView list = Shopkeeper.untilRows(records, R.id.lv_goodsdetail, 1);
        assertEquals("7.00", ((Detail) list.getAdapter().getItem(0)).getMoney());
    }

    @Test
    public void aPurchaseGoesIntoStockAndAnUnpaidOneGoesOn() throws Exception {
        catalogue(new Intent().putExtra("isComeGoodsChoose", true), "可乐", "3", "6900000000001");
        GoodsEnteringZXingActivity buy = Robolectric.buildActivity(GoodsEnteringZXingActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        type(buy, R.id.et_zxing_code, "6900000000001");
        buy.findViewById(R.id.tv_zxing_query).performClick();
        Shopkeeper.untilRows(buy, R.id.lv_zxing, 1);
        // The discount popup is taken from the purchase screen after the line is added. Entering 9
        // there sets the discount before the purchase is sent.
        View discount = popup(buy, "zqPopupWindow");
        ((TextView) discount.findViewById(R.id.et_pop_input_discount)).setText("9");
        discount.findViewById(R.id.btn_pop_input_discount_ok).performClick();
        buy.findViewById(R.id.tv_zxing_ok).performClick();
        Shopkeeper.untilFinished(buy);
        JSONObject stock = new JSONObject(Http.queryStore(null, keeper.userId, 1, 20, 1));
        // One unit of the goods is now in stock.
        assertEquals(1, stock.getJSONArray("data").getJSONObject(0).getInt("storenum"));

        GoodsEnteringZXingActivity more = Robolectric.buildActivity(GoodsEnteringZXingActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        // The records button starts the list itself, so building the list from its intent keeps
        // whatever extras that button sets.
        more.findViewById(R.id.tv_zxing_records).performClick();
        Intent open = shadowOf(more).getNextStartedActivity();
        GoodsEnteringDetailsActivity records = Robolectric.buildActivity(GoodsEnteringDetailsActivity.class, open).setup().get();
        Shopkeeper.untilRows(records, R.id.lv_goodsdetail, 1);
        // Opened this way, the list hides the quarter tab.
        assertEquals(View.GONE, records.findViewById(R.id.ll_goodsdetail_tab_quarter).getVisibility());
        // Picking the earlier purchase returns it to the new purchase screen, which then shows
        // that purchase's line and its 9 discount.
        row(records, 0).findViewById(R.id.tv_item_enterdetail_money).performClick();
        shadowOf(more).receiveResult(open, shadowOf(records).getResultCode(), shadowOf(records).getResultIntent());
        Shopkeeper.untilRows(more, R.id.lv_zxing, 1);
        assertEquals("9折", text(more, R.id.tv_zxing_discount));
        type(more, R.id.et_zxing_code, "6900000000001");
        more.findViewById(R.id.tv_zxing_query).performClick();
        // Looking up the same barcode again adds a second line to the reopened purchase.
        Shopkeeper.untilRows(more, R.id.lv_zxing, 2);
        more.findViewById(R.id.tv_zxing_ok).performClick();
        Shopkeeper.untilFinished(more);
        // There is still one purchase bill, now with two lines, and stock goes from 1 to 2. So the
        // reopened bill was continued instead of a new one being made.
        JSONArray bills = new JSONObject(Http.queryPurchase(null, null, null, null, null, null, keeper.userId, null, null, 0, 0)).getJSONArray("data");
        assertEquals(1, bills.length());
        assertEquals(2, bills.getJSONObject(0).getJSONArray("detail").length());
        stock = new JSONObject(Http.queryStore(null, keeper.userId, 1, 20, 1));
        assertEquals(2, stock.getJSONArray("data").getJSONObject(0).getInt("storenum"));
    }

    @Test
    public void aGoodsIsEditedAndTheCatalogueTakesAtMostThreeCategories() throws Exception {
        catalogue(new Intent().putExtra("isComeGoodsChoose", true), "可乐", "3", "6900000000001");
        GoodsEnteringChooseActivity picker = Robolectric.buildActivity(GoodsEnteringChooseActivity.class).setup().get();
        ListView grid = Shopkeeper.untilRows(picker, R.id.listView_goods_entering_choose_init, 1);
        // The Detail is read from the picker's other list, the one behind the grid. It is sent as
        // the detail extra together with both edit flags.
        Detail cola = (Detail) ((ListView) picker.findViewById(R.id.listView_goods_entering_choose)).getAdapter().getItem(0);
        catalogue(new Intent().putExtra("isComeGoodsChoose", true).putExtra("isComeGoodsChooseEdit", true).putExtra("detail", cola),
                "可口可乐", "3.5", "6900000000001");
        // The barcode now resolves to the new name, so the edit replaced the entry under the same
        // barcode.
        JSONObject found = new JSONObject(Http.queryBarCode(keeper.userId, "6900000000001"));
        assertEquals("可口可乐", found.getJSONObject("data").getString("nname"));
        GoodsEnteringPenActivity pen = Robolectric.buildActivity(GoodsEnteringPenActivity.class, new Intent().putExtra("isComeGoodsChoose", true)).setup().get();
        type(pen, R.id.et_goods_pen_name, "芬达");
        // A name without a price is refused with a toast.
        pen.findViewById(R.id.tv_goods_pen_ok).performClick();
        assertEquals("请输入：商品名称、售价", ShadowToast.getTextOfLatestToast());

        final ListView labels = (ListView) popup(picker, "goodsClassChoosePopupwindow").findViewById(R.id.listView_popup_goods_classchoose);
        // The category popup loads its labels in the background. At least two rows are needed for
        // four buttons.
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return labels.getAdapter().getCount() >= 2;
            }
        });
        // i/2 picks the row and i%2 picks the button. The clicks go row 0 button 1, row 0 button
        // 2, row 1 button 1, row 1 button 2, and the fourth is refused.
        for (int i = 0; i < 4; i++) {
            labels.getAdapter().getView(i / 2, null, labels).findViewById(i % 2 == 0 ? R.id.btn_popupo_item_goods_choose_1 : R.id.btn_popupo_item_goods_choose_2).performClick();
        }
        assertEquals("最多选择三个类别", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordIsOpenedThenDeleted() throws Exception {
        // Two sales: 可乐 at 3×2, then 雪碧 at 4×1.
        keeper.bill(true, null, "可乐", "3", 2);
        keeper.bill(true, null, "雪碧", "4", 1);
        GoodsEnteringDetailsActivity records = records(2, false, 2);
        View newest = row(records, 0);
        // Row 0 is the newest sale, 雪碧. Opening it starts the sale screen with that sale's id.
        newest.findViewById(R.id.tv_item_enterdetail_money).performClick();
        Intent open = shadowOf(records).getNextStartedActivity();
        String id = sales().getJSONObject(0).getString("id");
        assertEquals(GoodsEnteringZXingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("goodsId"));

        final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("goodsId", id).putExtra("enterType", 2)).setup().get();
        // The detail screen loads in the background. A total of 4.00 = 4×1 shows the 雪碧 sale is in
        // place.
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return "4.00".equals(text(detail, R.id.tv_goods_item_detail_hj));
            }
        });
        assertEquals("雪碧", ((Detail) ((ListView) detail.findViewById(R.id.listView_goods_item_detail)).getAdapter().getItem(0)).getGoodsname());

        // The list is built again so the delete runs on freshly loaded rows.
        records = records(2, false, 2);
        row(records, 0).findViewById(R.id.btn_item_enteringdetail_delete).performClick();
        View hint = popup(records, "hintPopupWindow");
        assertEquals("是否删除本条记录？", ((TextView) hint.findViewById(R.id.tv_pop_hint)).getText().toString());
        // The row is only removed after the hint popup is confirmed.
        hint.findViewById(R.id.btn_pop_hint_ok).performClick();
        ListView list = Shopkeeper.untilRows(records, R.id.lv_goodsdetail, 1);
        // The older 可乐 sale is what remains, both on screen and on the server.
        assertEquals("可乐", ((Detail) list.getAdapter().getItem(0)).getGoodsname());
        assertEquals(1, sales().length());
    }

    @Test
    public void anUnpaidQuickSaleOpensTheTillFromTheRecords() throws Exception {
        // A quick pay of 9 appears as the single record of type 2.
        DataService.addQuickPay(null, keeper.userId, "9", 1, null, keeper.shopId);
        GoodsEnteringDetailsActivity records = records(2, false, 1);
        row(records, 0).findViewById(R.id.tv_item_enterdetail_money).performClick();
        Intent open = shadowOf(records).getNextStartedActivity();
        // Opening it goes to the quick checkout screen, with the amount formatted to two decimals.
        assertEquals(com.zenveria.android.vdj.pad.CheckOutQuickPadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9.00", open.getStringExtra("amount"));
    }

    @Test
    public void aStockItemIsCorrected() throws Exception {
        // A false bill of 2 units at 60 shows up under record type 3.
        keeper.bill(false, null, "大米", "60", 2);
        GoodsEnteringDetailsActivity records = records(3, false, 1);
        row(records, 0).findViewById(R.id.tv_item_enterdetail_money).performClick();
        Intent open = shadowOf(records).getNextStartedActivity();
        com.zenveria.android.vdj.activity.EditStockActivity edit = Robolectric.buildActivity(
                com.zenveria.android.vdj.activity.EditStockActivity.class, open).setup().get();
        // The edit screen opens with the record's count and price.
        assertEquals("2", text(edit, R.id.et_stockNum));
        assertEquals("60.00", text(edit, R.id.et_stockPrice));
        type(edit, R.id.et_stockNum, "5");
        type(edit, R.id.et_stockPrice, "50");
        edit.findViewById(R.id.btn_editStock_ok).performClick();
        Shopkeeper.untilToast("修改成功!");
        // Returning the edit screen's result makes the list show the new count. The row is built
        // again to read it.
        shadowOf(records).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("X5", ((TextView) row(records, 0).findViewById(R.id.tv_item_enterdetail_num)).getText().toString());
        JSONObject stock = new JSONObject(Http.queryStore(null, keeper.userId, 1, 20, 1)).getJSONArray("data").getJSONObject(0);
        // The stock on the server now holds 5 at 50.00.
        assertEquals(5, stock.getInt("storenum"));
        assertEquals("50.00", stock.getString("inprice"));
    }

    @Test
    public void quickCheckoutTakesCashAndTheCustomersCodeIsNotPaidUntilThePaymentSaysSo() throws Exception {
        com.zenveria.android.vdj.pad.CheckOutQuickPadActivity till = Robolectric.buildActivity(
                com.zenveria.android.vdj.pad.CheckOutQuickPadActivity.class).setup().get();
        // The payment popups belong to the fragment on the right, not to the activity, so popup
        // reads its fields from the fragment.
        android.app.Fragment checkout = till.getFragmentManager().findFragmentById(R.id.fl_check_out_quick_right_pad);
        type(till, R.id.et_check_out_quick_money, "12");
        till.findViewById(R.id.tv_check_out_quick_pay).performClick();
        // Paying 12 in cash stores one sale with billstatus 1.
        popup(checkout, "paywayPopupwindow").findViewById(R.id.btn_popup_payway_money).performClick();
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sales().length() == 1;
            }
        });
        assertEquals("1", sales().getJSONObject(0).getString("billstatus"));

        // Closing the success popup readies the till for the next sale.
        popup(checkout, "hintPaySuccess").findViewById(R.id.btn_pop_hint_pay_ok).performClick();
        type(till, R.id.et_check_out_quick_money, "8");
        till.findViewById(R.id.tv_check_out_quick_pay).performClick();
        popup(checkout, "paywayPopupwindow").findViewById(R.id.btn_popup_payway_scan).performClick();
        // Runs the pending fragment switch now, so the scan views can be found.
        till.getFragmentManager().executePendingTransactions();
        type(till, R.id.et_scan_pay_code, "134567890123456789");
        till.findViewById(R.id.tv_scan_pay_ok).performClick();
        // The code payment doesn't complete here. The second sale is stored with billstatus 0 and
        // ends up first in the list.
        Shopkeeper.untilToast("支付未完成");
        assertEquals(2, sales().length());
        assertEquals("0", sales().getJSONObject(0).getString("billstatus"));

        // A third payment by the shop's code must draw a barcode image into the till.
        till.findViewById(R.id.tv_check_out_quick_pay).performClick();
        popup(checkout, "paywayPopupwindow").findViewById(R.id.btn_popup_payway_code).performClick();
        final ImageView code = (ImageView) till.findViewById(R.id.iv_checkoutquich_pad_barCode);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return code.getDrawable() != null;
            }
        });
    }
}
