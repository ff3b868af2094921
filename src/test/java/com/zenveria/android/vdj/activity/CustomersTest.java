/*
 * Adds, lists, picks, edits and deletes customers through the address list screens, each test as a
 * new Shopkeeper whose saved customers start empty. Customers are added through
 * AddAddressListActivity and then read either from the list screen's adapter or straight from the
 * backend via queryClien. Edit and delete screens are opened with the intent the list screen
 * started. Their results are then handed back to that list screen so the test can check how the
 * list updates.
 */
package com.zenveria.android.vdj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenveria.android.vdj.DataService;
import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.Shopkeeper;
import com.zenveria.android.vdj.beans.ClientInfor;
import com.zenveria.android.vdj.utils.HttpResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    private Shopkeeper keeper;
    private Activity host;

    @Before
    public void login() throws Exception {
        // The host is built but not set up. It serves as the Context for the Shopkeeper and for
        // queryClien.
        host = Robolectric.buildActivity(Activity.class).get();
        keeper = new Shopkeeper(host);
    }

    private List<ClientInfor> saved() throws Exception {
        // With all filters null, this reads every customer of the shopkeeper's shop.
        return HttpResult.ClienResult(DataService.queryClien(host, null, null, null, null, keeper.userId, null, keeper.shopId));
    }

    private void add(String name, String phone) throws Exception {
        // Every call builds a new add screen, which finishes after saving, and the "成功！" toast
        // confirms the save.
        final AddAddressListActivity add = Robolectric.buildActivity(AddAddressListActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_address_list_add_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_address_list_add_phone)).setText(phone);
        add.findViewById(R.id.tv_address_list_add_finish).performClick();
        Shopkeeper.untilFinished(add);
        assertEquals("成功！", ShadowToast.getTextOfLatestToast());
    }

    private static String name(ListView list, int position) {
        return ((ClientInfor) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void addedCustomersAreListedByPinyinAndOneCanBePicked() throws Exception {
        add("王五", "13900000001");
        add("李四", "13900000002");
        // The list sorts by pinyin: 李四 (li) comes before 王五 (wang), though 王五 was added first.
        ListView list = Shopkeeper.untilRows(Robolectric.buildActivity(AddressListActivity.class).setup().get(), R.id.country_lvcountry, 2);
        assertEquals("李四", name(list, 0));
        assertEquals("王五", name(list, 1));

        AddressListActivity picker = Robolectric.buildActivity(AddressListActivity.class,
                new Intent().putExtra("getClien", true)).setup().get();
        list = Shopkeeper.untilRows(picker, R.id.country_lvcountry, 2);
        // Position 1 is 王五, according to the sort shown above.
        list.performItemClick(null, 1, 1);
        // The picker answers with result code 8, the chosen name, and the customer's id.
        assertEquals(8, shadowOf(picker).getResultCode());
        assertEquals("王五", shadowOf(picker).getResultIntent().getStringExtra("name"));
        for (ClientInfor saved : saved()) {
            if (saved.getName().equals("王五")) {
                // The returned customerid must equal the id the backend stores for 王五.
                assertEquals(saved.getUserid(), shadowOf(picker).getResultIntent().getStringExtra("customerid"));
            }
        }

        ((EditText) picker.findViewById(R.id.filter_edit)).setText("wang");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王五", name(list, 0));
    }

    @Test
    public void aCustomerIsEditedThenDeleted() throws Exception {
        add("赵六", "13900000003");
        AddressListActivity browse = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        // Clicking a row starts the customer's screen, and its intent is kept to open that screen
        // twice.
        Shopkeeper.untilRows(browse, R.id.country_lvcountry, 1).performItemClick(null, 0, 0);
        Intent open = shadowOf(browse).getNextStartedActivity();

        final DeleteAddressListActivity edit = Robolectric.buildActivity(DeleteAddressListActivity.class, open).setup().get();
        // The first click switches the screen to editing; after the name is changed, the second
        // click saves.
        edit.findViewById(R.id.tv_address_list_delete_edit).performClick();
        ((EditText) edit.findViewById(R.id.et_address_list_delete_name)).setText("赵小六");
        edit.findViewById(R.id.tv_address_list_delete_edit).performClick();
        Shopkeeper.untilFinished(edit);
        assertEquals("赵小六", saved().get(0).getName());
        // Only the name changed; the phone is saved as it was.
        assertEquals("13900000003", saved().get(0).getPhone());

        final DeleteAddressListActivity delete = Robolectric.buildActivity(DeleteAddressListActivity.class, open).setup().get();
        delete.findViewById(R.id.btn_address_list_delete).performClick();
        Shopkeeper.untilFinished(delete);
        // A delete finishes with isDelete set in the result.
        assertEquals(true, shadowOf(delete).getResultIntent().getBooleanExtra("isDelete", false));
        assertEquals(0, saved().size());
    }

    @Test
    public void theRowOpenedFromASearchIsTheOneChangedAndRemoved() throws Exception {
        add("李四", "13900000004");
        add("张三", "13900000005");
        AddressListActivity browse = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        ListView list = Shopkeeper.untilRows(browse, R.id.country_lvcountry, 2);
        ((EditText) browse.findViewById(R.id.filter_edit)).setText("张");
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(browse).getNextStartedActivity();

        DeleteAddressListActivity edit = Robolectric.buildActivity(DeleteAddressListActivity.class, open).setup().get();
        edit.findViewById(R.id.tv_address_list_delete_edit).performClick();
        ((EditText) edit.findViewById(R.id.et_address_list_delete_phone)).setText("13900000006");
        edit.findViewById(R.id.tv_address_list_delete_edit).performClick();
        Shopkeeper.untilFinished(edit);
        // The result goes back to the list screen, which must apply it to the row that was opened.
        shadowOf(browse).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("李四", name(list, 0));
        assertEquals("13900000004", ((ClientInfor) list.getAdapter().getItem(0)).getPhone());
        // 李四 keeps its phone, and only the second row, 张三's, carries the new one.
        assertEquals("13900000006", ((ClientInfor) list.getAdapter().getItem(1)).getPhone());

        DeleteAddressListActivity delete = Robolectric.buildActivity(DeleteAddressListActivity.class, open).setup().get();
        delete.findViewById(R.id.btn_address_list_delete).performClick();
        Shopkeeper.untilFinished(delete);
        // After the delete result, only 李四 is left in the list.
        shadowOf(browse).receiveResult(open, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李四", name(list, 0));
    }

    @Test
    public void anEmptyFormIsRefusedAndNothingIsSent() throws Exception {
        AddAddressListActivity add = Robolectric.buildActivity(AddAddressListActivity.class).setup().get();
        add.findViewById(R.id.tv_address_list_add_finish).performClick();
        // The empty form is refused with a toast, the screen stays open, and the backend still has
        // no customers.
        assertEquals("请输入：姓名、电话", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, saved().size());
    }
}
