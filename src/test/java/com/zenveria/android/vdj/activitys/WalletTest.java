/*
 * Robolectric tests that drive the wallet screens against the shop server. They cover binding a
 * bank card together with a phone, refusing an incomplete card, and withdrawing cash from a wallet
 * funded by a scanned-code sale. Each test gets a fresh host activity and Shopkeeper from login,
 * then checks results twice: through the widgets and toasts the screens show, and through
 * DataService queries for the same user and shop. The screens fill their data after they start, so
 * every check of loaded content first waits with Shopkeeper.until or untilFinished.
 */
package com.zenveria.android.vdj.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.Shopkeeper;
import com.zenveria.android.vdj.activity.CountmoneyCashFragment;
import com.zenveria.android.vdj.activity.ToCashActivity;
import com.zenveria.android.vdj.beans.Detail;
import com.zenveria.android.vdj.beans.UserBankInfo;
import com.zenveria.android.vdj.utils.HttpResult;
import com.zenveria.android.vdj.utils.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Supplies the userId and shopId that every DataService call here passes, so the screens'
     * actions and the wallet checks read the same account.
     */
    private Shopkeeper keeper;
    private Activity host;

    /**
     * Runs before each test, so no test sees another's host or Shopkeeper; the host serves as the
     * Context for DataService and as the container for fragments.
     */
    @Before
    public void login() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        keeper = new Shopkeeper(host);
    }

    private JSONObject wallet() throws Exception {
        // Returns only the reply's "data" object, which holds is_bank, is_phone, bankname and
        // remainmny as the tests read them.
        return new JSONObject(DataService.queryToCashInfo(host, keeper.userId, keeper.shopId)).getJSONObject("data");
    }

    /** A sale of 80 paid by a scanned code: the payment service notifies the backend. */
    private void scannedIncome() throws Exception {
        // The notification below posts total_fee 80, which the wallet later shows as ¥80; nprice
        // 50 goes out as the line's inprice and plays no part in the balance.
        Detail line = new Detail();
        line.setGoodsname("茶叶");
        line.setOprice("80");
        line.setNprice("50");
        line.setNumber(1);
        // The reply's "data" is the new sale's id, which ties the payment notification below to
        // this sale; the null customer leaves customerid out of the bill.
        String sale = new JSONObject(DataService.addSale(host, HttpResult.toAddSaleJSON(keeper.userId, null, Arrays.asList(line), null, null,
                keeper.shopId).toString())).getString("data");
        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> paid = new LinkedHashMap<String, String>();
        paid.put("sale_id", sale);
        paid.put("total_fee", "80");
        paid.put("pay_type", "1");
        // Posting straight to the notify endpoint plays the payment service's part, crediting the
        // wallet without using any screen.
        HttpUtil.postUrl(host, "http://www.shop-server.example/wsc/index.php/Vdj/AppPay/notify", paid);
    }

    private BindBankCardActivity bind(boolean phoneBound) {
        // isBindPhone false is the case where the screen takes phone, SMS code and password along
        // with the card; true is used where only the card fields are tested.
        return Robolectric.buildActivity(BindBankCardActivity.class, new Intent().putExtra("isBindPhone", phoneBound)).setup().get();
    }

    @Test
    public void theCardAndThePhoneAreBoundTogether() throws Exception {
        // The phone is not yet bound, so this single submit must bind both the card and the phone.
        final BindBankCardActivity bind = bind(false);
        ((EditText) bind.findViewById(R.id.et_bind_bankcard_banknumber)).setText("6222020200112233445");
        ((EditText) bind.findViewById(R.id.et_bind_bankcard_name)).setText("张三");
        bind.findViewById(R.id.rl_bind_bankcard_bankname).performClick();
        // The bank picker is a popup that opens after the click, so the test waits until it shows
        // before reading its list.
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return bind.popupwindow.isShowing();
            }
        });
        ListView banks = (ListView) bind.popupwindow.getContentView().findViewById(R.id.listView_popup_bank);
        // Builds the adapter's row at position 1 and clicks its button, which must fill the bank
        // name field with 中国银行.
        banks.getAdapter().getView(1, null, banks).findViewById(R.id.btn_item_bank_1).performClick();
        assertEquals("中国银行", ((TextView) bind.findViewById(R.id.et_bind_bankcard_bankname)).getText().toString());

        // ShopServer.smsCode reads back the code sent to this fresh number, so no real SMS is
        // needed.
        String phone = Shopkeeper.nextPhone();
        ((EditText) bind.findViewById(R.id.et_bind_bankcard_phone)).setText(phone);
        bind.findViewById(R.id.btn_bind_bankcard_getcode).performClick();
        // Waiting for the sent toast ensures the code exists on the server before it is read.
        Shopkeeper.untilToast("验证码已发送");
        ((EditText) bind.findViewById(R.id.et_bind_bankcard_code)).setText(ShopServer.smsCode(phone));
        ((EditText) bind.findViewById(R.id.et_bind_bankcard_pwd)).setText("secret9");
        ((EditText) bind.findViewById(R.id.et_bind_bankcard_pwd2)).setText("secret8");
        // The passwords differ (secret9 against secret8), so the screen must refuse with a toast
        // and stay open.
        bind.findViewById(R.id.btn_bind_bankcard).performClick();
        assertEquals("输入密码不一致！", ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.et_bind_bankcard_pwd2)).setText("secret9");
        bind.findViewById(R.id.btn_bind_bankcard).performClick();
        // Once the passwords match, the bind goes through and the screen finishes; only after that
        // are the server's wallet fields read.
        Shopkeeper.untilFinished(bind);
        JSONObject wallet = wallet();
        assertEquals(1, wallet.getInt("is_bank"));
        assertEquals(1, wallet.getInt("is_phone"));
        assertEquals("中国银行", wallet.getString("bankname"));
        JSONObject card = new JSONObject(DataService.queryUserBankInfo(host, keeper.userId, keeper.shopId)).getJSONObject("data");
        assertEquals("6222020200112233445", card.getString("bank"));

        // With isBindBank true the screen loads the saved card itself. Waiting until the number
        // appears keeps that load from overwriting the new number typed below.
        final BindBankCardActivity edit = Robolectric.buildActivity(BindBankCardActivity.class,
                new Intent().putExtra("isBindPhone", true).putExtra("isBindBank", true)).setup().get();
        final EditText number = (EditText) edit.findViewById(R.id.et_bind_bankcard_banknumber);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return number.getText().length() > 0;
            }
        });
        number.setText("6222020200199998888");
        // Only the number is changed, and the saved card must then hold the new number.
        edit.findViewById(R.id.btn_bind_bankcard).performClick();
        Shopkeeper.untilFinished(edit);
        assertEquals("6222020200199998888", new JSONObject(DataService.queryUserBankInfo(host, keeper.userId, keeper.shopId))
                .getJSONObject("data").getString("bank"));
    }

    @Test
    public void aCardWithoutNumberHolderOrBankIsRefused() {
        // Each click reports only the first empty field in the order number, holder, bank, so each
        // toast shows which check was reached.
        BindBankCardActivity bind = bind(true);
        bind.findViewById(R.id.btn_bind_bankcard).performClick();
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_bind_bankcard_banknumber)).setText("6222020200112233445");
        bind.findViewById(R.id.btn_bind_bankcard).performClick();
        assertEquals("请输入持卡人", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_bind_bankcard_name)).setText("张三");
        bind.findViewById(R.id.btn_bind_bankcard).performClick();
        assertEquals("请输入开户行", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashIsWithdrawnFromTheWalletAndListed() throws Exception {
        // Funds the wallet with 80 before the withdrawal.
        scannedIncome();
        // Saves a card directly through DataService so the cash screen has one without the bind
        // screen.
        DataService.AddUserBank(host, card(), keeper.shopId);
        CountmoneyCashFragment fragment = new CountmoneyCashFragment();
        // commitNow attaches the fragment at once, so getView is non-null on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final TextView balance = (TextView) fragment.getView().findViewById(R.id.tv_countmoney_money_wallet);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return balance.getText().length() > 0;
            }
        });
        assertEquals("¥80", balance.getText().toString());
        fragment.getView().findViewById(R.id.tv_countmoney_cash).performClick();
        // Robolectric only records the started intent, so the test builds ToCashActivity from that
        // same intent.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ToCashActivity.class.getName(), open.getComponent().getClassName());

        final ToCashActivity cash = Robolectric.buildActivity(ToCashActivity.class, open).setup().get();
        ((EditText) cash.findViewById(R.id.et_toCash_mny)).setText("0");
        cash.findViewById(R.id.btn_toCash_ok).performClick();
        assertEquals("提现金额必须大于0!", ShadowToast.getTextOfLatestToast());
        assertFalse(cash.isFinishing());

        ((EditText) cash.findViewById(R.id.et_toCash_mny)).setText("30");
        cash.findViewById(R.id.btn_toCash_ok).performClick();
        // After withdrawing 30, the still-attached fragment's balance must update to 80 − 30 =
        // ¥50, and the server's remainmny must agree.
        Shopkeeper.untilFinished(cash);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return balance.getText().toString().equals("¥50");
            }
        });
        assertEquals(50.0, wallet().getDouble("remainmny"), 0);

        // After one sale and one withdrawal, types 1 and 2 list one row each and type 3 lists two.
        assertEquals(1, rows(1).getAdapter().getCount());
        assertEquals(1, rows(2).getAdapter().getCount());
        assertEquals(2, rows(3).getAdapter().getCount());
        // Type 4 is checked only through the query's status, without waiting on rows.
        assertEquals(1, new JSONObject(DataService.queryIncomemny(host, keeper.userId, 1, 40, 4, keeper.shopId)).getInt("status"));
    }

    /**
     * UserBankInfo is a shared instance, so clear() drops values left by earlier calls before the
     * card fields are set.
     */
    private static UserBankInfo card() {
        UserBankInfo card = UserBankInfo.getInstance();
        card.clear();
        card.setName("张三");
        card.setBankName("中国银行");
        card.setBank("6222020200112233445");
        return card;
    }

    /**
     * Opens the detail list for a type and waits until at least one row is loaded, so it suits
     * only types that are expected to have rows.
     */
    private ListView rows(int type) throws Exception {
        IncomemnyDetailActivity list = Robolectric.buildActivity(IncomemnyDetailActivity.class, new Intent().putExtra("type", type)).setup().get();
        final ListView view = (ListView) list.findViewById(R.id.listView_incomemny_detail);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return view.getAdapter().getCount() > 0;
            }
        });
        return view;
    }
}
