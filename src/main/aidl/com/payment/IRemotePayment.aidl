// The payment service's interface, as PaymentService implements it for a bound POS app.
package com.payment;

import android.os.Bundle;
import com.acquier.bean.Record;
import com.payment.IRemoteEvent;

interface IRemotePayment {
    String getVer();
    Bundle signIn(in Bundle args);
    Bundle sale(in Bundle args);
    Bundle voidSale(in Bundle args);
    Bundle refund(in Bundle args);
    List<Record> getTransactionRecords();
    void registerCallback(IRemoteEvent callback);
    void unregisterCallback(IRemoteEvent callback);
    void stopProcess();
    Bundle downloadApp(in Bundle args);
    Bundle dowloadCapk(in Bundle args);
    Bundle setupConfig(in Bundle config);
    Bundle getupConfig();
}
