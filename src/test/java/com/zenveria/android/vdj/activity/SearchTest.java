/*
 * Robolectric tests for searching goods by name. Each test starts from three bills made in login,
 * drives the search screen, and follows the intent it starts into the results screen to check the
 * totals shown there. The results screen is built from the captured intent, so its text extra is
 * the only link between the two screens. The search history is checked by building a second search
 * screen afterwards.
 */
package com.zenveria.android.vdj.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.Shopkeeper;
import com.zenveria.android.vdj.beans.PurchaseTopthreeOut;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Shopkeeper keeper;
    private Activity host;

    @Before
    public void login() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        keeper = new Shopkeeper(host);
        // The first argument picks the side of the totals. The two false bills add up to 2×10 +
        // 3×5 = ¥35.00 over 10 + 5 = 15 units in, and the true bill gives ¥4.00 out.
        keeper.bill(false, null, "可口可乐", "2", 10);
        keeper.bill(false, null, "百事可乐", "3", 5);
        keeper.bill(true, null, "百事可乐", "4", 1);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Builds the results screen from the intent the search screen started, then waits until its
     * list shows the given number of rows before anything reads it.
     */
    private SearchA results(Intent open, int rows) throws Exception {
        SearchA results = Robolectric.buildActivity(SearchA.class, open).setup().get();
        Shopkeeper.untilRows(results, R.id.listview_search, rows);
        return results;
    }

    @Test
    public void aSearchFindsBothGoodsWithTheirTotalsAndIsKeptInTheHistory() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("可乐");
        search.findViewById(R.id.ll_search).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("可乐", open.getStringExtra("text"));

        // Both goods names contain the search text, so two rows are expected.
        SearchA results = results(open, 2);
        assertEquals("¥35.00", text(results, R.id.tv_search_in_money));
        assertEquals("数量  15", text(results, R.id.tv_search_in_num));
        assertEquals("¥4.00", text(results, R.id.tv_search_out_money));
        // Tapping the out summary narrows the list to the single row on that side, the one true
        // bill.
        results.findViewById(R.id.layout_search_out).performClick();
        Shopkeeper.untilRows(results, R.id.listview_search, 1);

        // A fresh search screen shows the earlier search as its first history entry. Tapping that
        // entry starts the results search again with the same text.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("可乐", text(again, R.id.tv_search_history1));
        again.findViewById(R.id.tv_search_history1).performClick();
        assertEquals("可乐", shadowOf(again).getNextStartedActivity().getStringExtra("text"));
    }

    @Test
    public void theBestSellerShortcutOpensItsSales() throws Exception {
        // Clears the shared top-three list before the screen is built, so a list left by an
        // earlier test can't decide which goods the shortcut opens.
        PurchaseTopthreeOut.getInstance().setOutTopthreeList(null);
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.tv_search_sales_volume_highest).performClick();
        final Intent[] open = new Intent[1];
        // The started intent is caught inside the polling callback through a one-element array,
        // because an anonymous class can only assign through a final reference.
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return (open[0] = shadowOf(search).getNextStartedActivity()) != null;
            }
        });
        // 百事可乐 is expected because it is the only goods with an out bill. Its results show ¥4.00
        // out and 3×5 = ¥15.00 in.
        assertEquals("百事可乐", open[0].getStringExtra("text"));
        SearchA results = results(open[0], 1);
        assertEquals("¥4.00", text(results, R.id.tv_search_out_money));
        assertEquals("¥15.00", text(results, R.id.tv_search_in_money));
    }

    @Test
    public void anEmptySearchIsRefused() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.ll_search).performClick();
        assertEquals("查询信息不能为空", ShadowToast.getTextOfLatestToast());
        // The refusal must also stop before any activity is started.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }
}
