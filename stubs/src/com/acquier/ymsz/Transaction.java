// Stand-in for the card acquirer's transactions (a card terminal and a bank's host, not served).
// There is no card reader and no host here, so every transaction answers with a failure code,
// unless a test's own call sets an approved answer with approve(true). Its steps are posted to
// the payment service's registered clients.
package com.acquier.ymsz;

import android.content.Context;
import android.os.Bundle;

import com.payment.PaymentConstantField;
import com.payment.PaymentService;

public abstract class Transaction {

    private static boolean approved;
    private static int voucherNo;
    protected final Bundle args;

    protected Transaction(Context context, Bundle args) {
        this.args = args;
    }

    public static void approve(boolean approve) {
        approved = approve;
    }

    /** Each step goes to the service's registered clients: the wait for a card (a sale's amount), then the answer. */
    public Bundle doTransaction() {
        if (args != null && args.containsKey(PaymentConstantField.AMOUNT)) post("请刷卡或插卡");
        Bundle out = new Bundle();
        if (!approved) {
            out.putString(PaymentConstantField.RET_CODE, "-1");
            out.putString(PaymentConstantField.REASON, "no card reader and no host");
            post("交易失败");
            return out;
        }
        out.putString(PaymentConstantField.RET_CODE, "0");
        out.putInt(PaymentConstantField.VOUCHER_NO, ++voucherNo);
        approved(out);
        post("交易成功");
        return out;
    }

    private static void post(String status) {
        Bundle data = new Bundle();
        data.putString(PaymentConstantField.STATUS, status);
        PaymentService.PostStatus(data);
    }

    /** What an approved transaction adds to its answer. */
    protected void approved(Bundle out) {
    }
}
