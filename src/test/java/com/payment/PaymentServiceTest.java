/*
 * Drives PaymentService in-process through its bound IRemotePayment interface. The tests check
 * that configuration round-trips, that a sale fails until Transaction.approve(true) is set, that a
 * failed sign-in leaves no mark, and that sale steps reach a registered callback. Transaction's
 * approval is static state shared by every test, so the @After method turns it off again. Results
 * come back as Bundles whose RET_CODE is "-1" on failure and "0" on success.
 */
package com.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.acquier.ymsz.Transaction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest {

    /**
     * The service is created, not started, and each test instance gets its own.
     */
    private final PaymentService service = Robolectric.buildService(PaymentService.class).create().get();
    /**
     * onBind returns the service's binder, and asInterface wraps it as the client interface, so
     * every call below goes through the service's own binder code.
     */
    private final IRemotePayment payment = IRemotePayment.Stub.asInterface(service.onBind(new Intent("com.payment.PaymentService")));

    /**
     * Approval is static and would otherwise carry over from a test that turned it on. The next
     * test would then sell successfully without asking for it.
     */
    @After
    public void noTerminal() {
        Transaction.approve(false);
    }

    private Bundle sale(long amount) throws Exception {
        Bundle args = new Bundle();
        args.putLong(PaymentConstantField.AMOUNT, amount);
        return payment.sale(args);
    }

    /**
     * A sign-in counts as done when the "sign in date" key exists in the service's STATUS
     * preferences, whatever value it holds.
     */
    private boolean signedIn() {
        SharedPreferences status = service.getSharedPreferences("STATUS", Context.MODE_PRIVATE);
        return status.contains("sign in date");
    }

    @Test
    public void theServiceIsConfiguredAndASaleFailsWithoutATerminalThenSucceedsWhenApproved() throws Exception {
        // The host is a real loopback address rather than a name, so the value read back can be
        // compared as text.
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        Bundle config = new Bundle();
        config.putString(PaymentConstantField.HOSTIP, host);
        config.putInt(PaymentConstantField.HOSTPORT, 9001);
        config.putString(PaymentConstantField.MID, "898100012340001");
        config.putString(PaymentConstantField.TID, "10000001");
        config.putInt(PaymentConstantField.TMKINDEX, 2);
        payment.setupConfig(config);
        Bundle read = payment.getupConfig();
        assertEquals(host, read.getString(PaymentConstantField.HOSTIP));
        assertEquals(9001, read.getInt(PaymentConstantField.HOSTPORT));
        assertEquals("10000001", read.getString(PaymentConstantField.TID));
        assertEquals(2, read.getInt(PaymentConstantField.TMKINDEX));

        // Records are counted first because the record list may already hold entries. Later checks
        // compare against this count, not against zero.
        int records = payment.getTransactionRecords().size();
        // Without approval the sale answers "-1" and adds no record.
        assertEquals("-1", sale(1250).getString(PaymentConstantField.RET_CODE));
        assertEquals(records, payment.getTransactionRecords().size());
        Transaction.approve(true);
        assertEquals("0", sale(1250).getString(PaymentConstantField.RET_CODE));
        assertEquals(records + 1, payment.getTransactionRecords().size());
        // The approved sale is appended at index records, the old size, and keeps the 1250 it was
        // given.
        assertEquals(1250, payment.getTransactionRecords().get(records).amount);
    }

    @Test
    public void aFailedSignInIsNotRecordedSoTheNextSaleSignsInAgain() throws Exception {
        // Approval is off here, so this first sale's sign-in fails and must leave no sign-in date
        // behind.
        sale(500);
        assertFalse(signedIn());
        Transaction.approve(true);
        // Only the missing date makes this second sale try to sign in again, and with approval it
        // now succeeds and writes the date.
        sale(500);
        assertTrue(signedIn());
    }

    @Test
    public void aSalesStepsArePostedToTheRegisteredClient() throws Exception {
        final List<String> heard = new ArrayList<String>();
        // Each posted status is collected in order, so the test can check which steps arrived and
        // in what sequence.
        IRemoteEvent client = new IRemoteEvent.Stub() {
            @Override
            public void postStatus(Bundle data) {
                heard.add(data.getString(PaymentConstantField.STATUS));
            }
        };
        payment.registerCallback(client);
        Transaction.approve(true);
        sale(800);
        // Only the last two statuses are compared, so any earlier steps the service posts do not
        // affect the check.
        assertEquals(Arrays.asList("请刷卡或插卡", "交易成功"), heard.subList(heard.size() - 2, heard.size()));
        payment.unregisterCallback(client);
    }
}
