// Stand-in for the card acquirer's transactions (a card terminal and a bank's host, not served).
// There is no card reader and no host here, so every transaction answers with a failure code,
// unless a test's own call sets an approved answer with approve(true).
package com.acquier.ymsz;

import android.content.Context;
import android.os.Bundle;

import com.payment.PaymentConstantField;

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

    public Bundle doTransaction() {
        Bundle out = new Bundle();
        if (!approved) {
            out.putString(PaymentConstantField.RET_CODE, "-1");
            out.putString(PaymentConstantField.REASON, "no card reader and no host");
            return out;
        }
        out.putString(PaymentConstantField.RET_CODE, "0");
        out.putInt(PaymentConstantField.VOUCHER_NO, ++voucherNo);
        approved(out);
        return out;
    }

    /** What an approved transaction adds to its answer. */
    protected void approved(Bundle out) {
    }
}
