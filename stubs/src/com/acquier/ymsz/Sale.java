// Stand-in for the card acquirer's sale (a card terminal and a bank's host, not served): see
// Transaction; an approved sale is kept in the terminal's records.
package com.acquier.ymsz;

import android.content.Context;
import android.os.Bundle;

import com.acquier.BaseApplication;
import com.acquier.bean.Record;
import com.payment.PaymentConstantField;

public class Sale extends Transaction {

    public Sale(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected void approved(Bundle out) {
        BaseApplication.mRecordDao.insert(new Record("SALE", args.getLong(PaymentConstantField.AMOUNT), out.getInt(PaymentConstantField.VOUCHER_NO)));
    }
}
