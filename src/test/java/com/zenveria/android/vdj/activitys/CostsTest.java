/*
 * Robolectric tests for recording costs. Entries are keyed on the entering screen's calculator,
 * sent to the server, read back through the cost query, and then shown, edited and swiped away on
 * the list screen. Every server check reads page 1 of up to 20 costs. Screens that load rows in
 * the background are polled until their rows are laid out before any view is touched. The list
 * screen hands a picked cost back to the entering screen as a result intent, which the test
 * delivers by hand.
 */
package com.zenveria.android.vdj.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.Shopkeeper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CostsTest {

    private Shopkeeper keeper;
    private Activity host;

    @Before
    public void login() throws Exception {
        host = Robolectric.buildActivity(Activity.class).get();
        keeper = new Shopkeeper(host);
    }

    private JSONObject costs() throws Exception {
        return new JSONObject(DataService.costQuery(host, keeper.userId, null, null, 1, 20, keeper.shopId));
    }

    /**
     * Calls the click handler directly for each button id in order, so the sequence 2, 5 reads as
     * 25.
     */
    private static void keys(CostEnteringA screen, int... ids) {
        for (int id : ids) {
            screen.onClickCalculator(screen.findViewById(id));
        }
    }

    /**
     * Sends one synthetic touch at the given view coordinates. The event is recycled after
     * dispatch because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Waits for both the adapter count and the laid-out child count. Later steps reach rows
     * through getChildAt, which only sees views that have been laid out.
     */
    private ListView listed(final CostListA list, final int rows) throws Exception {
        final ListView view = (ListView) list.findViewById(R.id.listview_cost_list);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return view.getAdapter().getCount() == rows && view.getChildCount() == rows;
            }
        });
        return view;
    }

    @Test
    public void twoCostsAreRecordedListedEditedAndOneIsDeleted() throws Exception {
        final CostEnteringA entering = Robolectric.buildActivity(CostEnteringA.class).setup().get();
        entering.findViewById(R.id.tv_cost_type3).performClick();
        // Keys 2 then 5, so the first cost is 25.
        keys(entering, R.id.btn_cost_2, R.id.btn_cost_5);
        entering.findViewById(R.id.tv_cost_remarks).performClick();
        ((EditText) entering.findViewById(R.id.et_cost_remarks)).setText("打车");
        entering.findViewById(R.id.tv_cost_submit).performClick();
        // Submitting a first cost moves on to the list screen, so the test waits for that start
        // before checking it.
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(entering).peekNextStartedActivity() != null;
            }
        });
        assertEquals(CostListA.class.getName(), shadowOf(entering).getNextStartedActivity().getComponent().getClassName());

        entering.findViewById(R.id.tv_cost_continuous).performClick();
        entering.findViewById(R.id.tv_cost_type10).performClick();
        // Keys 12.5 × 2, so the second cost is also 25; it is matched later as price 25.00.
        keys(entering, R.id.btn_cost_1, R.id.btn_cost_2, R.id.btn_cost_point, R.id.btn_cost_5, R.id.btn_cost_multiply, R.id.btn_cost_2);
        entering.findViewById(R.id.tv_cost_date).performClick();
        final View day = entering.findViewById(R.id.pickerview_cost_day);
        // The day picker has no height until layout, and the drag below is measured from that
        // height.
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return day.getHeight() > 0;
            }
        });
        // Dragging down by a fifth of the picker's height moves it one row, which the test expects
        // to select the day before today.
        touch(day, MotionEvent.ACTION_DOWN, 10, 75);
        touch(day, MotionEvent.ACTION_MOVE, 10, 75 + day.getHeight() / 5f);
        touch(day, MotionEvent.ACTION_UP, 10, 75 + day.getHeight() / 5f);
        entering.findViewById(R.id.tv_cost_date_ok).performClick();
        // Waits for the date panel to close before the final key, so the picked day is in place
        // when the cost is sent.
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return entering.findViewById(R.id.ll_cost_date).getVisibility() != View.VISIBLE;
            }
        });
        keys(entering, R.id.btn_cost_finish);
        Shopkeeper.untilToast("提交成功！");

        JSONArray saved = costs().getJSONArray("data");
        assertEquals(2, saved.length());
        Calendar yesterday = Calendar.getInstance();
        int today = yesterday.get(Calendar.DAY_OF_MONTH);
        yesterday.set(Calendar.DAY_OF_MONTH, today == 1 ? yesterday.getActualMaximum(Calendar.DAY_OF_MONTH) : today - 1);
        // The server order of the two rows isn't assumed. The cost keyed with type 10 is found by
        // its t10 icon name.
        JSONObject water = saved.getJSONObject(0).getString("icon_name").equals("t10") ? saved.getJSONObject(0) : saved.getJSONObject(1);
        assertEquals("25.00", water.getString("price"));
        // %tF formats the calendar as yyyy-MM-dd, which is compared with the date part of
        // pay_time.
        assertEquals(String.format("%tF", yesterday), water.getString("pay_time").substring(0, 10));

        CostListA list = Robolectric.buildActivity(CostListA.class).setup().get();
        ListView rows = listed(list, 2);
        // Clicking the row sets the list's result intent. Its position extra carries the cost id
        // used for the item query below.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent picked = shadowOf(list).getResultIntent();
        final int feeId = picked.getIntExtra("position", -1);

        final CostEnteringA editing = Robolectric.buildActivity(CostEnteringA.class).setup().get();
        // Delivers the picked cost to a new entering screen as if the list had returned it. The
        // test then waits until the amount display leaves 0.00, which shows the cost has loaded.
        shadowOf(editing).receiveResult(new Intent(editing, CostListA.class), CostListA.RESULTCODE_ITEM, picked);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                return !"0.00".equals(((TextView) editing.findViewById(R.id.btn_cost_money)).getText().toString());
            }
        });
        // Clears the loaded 25 and keys 30, so the edit is checked as price 30.00.
        keys(editing, R.id.btn_cost_clear, R.id.btn_cost_3, R.id.btn_cost_0);
        editing.findViewById(R.id.tv_cost_submit).performClick();
        Shopkeeper.untilToast("修改成功！");
        assertEquals("30.00", new JSONObject(DataService.costItemQuery(host, keeper.userId, feeId, keeper.shopId)).getJSONObject("data").getString("price"));

        CostListA deleting = Robolectric.buildActivity(CostListA.class).setup().get();
        final ListView swiped = listed(deleting, 2);
        View row = swiped.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        // A right-to-left drag across the centre of the second row, from 90% to 10% of the list
        // width.
        touch(swiped, MotionEvent.ACTION_DOWN, swiped.getWidth() * 0.9f, y);
        touch(swiped, MotionEvent.ACTION_MOVE, swiped.getWidth() * 0.5f, y);
        touch(swiped, MotionEvent.ACTION_UP, swiped.getWidth() * 0.1f, y);
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() {
                // Child 1 of the row is the sliding layer. A negative translation means it has
                // moved left and the delete button can be reached.
                View front = ((android.view.ViewGroup) swiped.getChildAt(1)).getChildAt(1);
                return front.getTranslationX() < 0;
            }
        });
        swiped.getChildAt(1).findViewById(R.id.btn_cost_item_delete).performClick();
        // Polls the server until one cost is left, then checks that the open list dropped the row
        // too.
        Shopkeeper.until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return costs().getJSONArray("data").length() == 1;
            }
        });
        assertEquals(1, swiped.getAdapter().getCount());
    }

    @Test
    public void aZeroAmountIsRefusedAndNothingIsSent() throws Exception {
        CostEnteringA entering = Robolectric.buildActivity(CostEnteringA.class).setup().get();
        // Submits with the amount still at zero.
        entering.findViewById(R.id.tv_cost_submit).performClick();
        assertEquals("杂费金额必须大于0！", ShadowToast.getTextOfLatestToast());
        // The test expects status 0 from the cost query, since nothing was sent.
        assertTrue(costs().getInt("status") == 0);
    }
}
