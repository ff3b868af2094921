/*
 * Robolectric tests that call Http directly against the shop server with no screens. They cover
 * login, registration and password changes, using SMS codes read back through ShopServer, plus the
 * older purchase, debt and image calls. Each Http call returns the reply body, which the tests
 * parse as JSON to read status and data.
 */
package com.zenveria.android.vdj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.zenveria.android.vdj.Shopkeeper;
import com.zenveria.android.vdj.beans.UserInfor;
import com.zenveria.android.vdj.data.SharedPreferencesManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /**
     * Built without setup, since it serves only as a Context for Http and the preferences.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void loginRefusesAWrongPasswordAndStoresTheUserOnTheRightOne() throws Exception {
        Shopkeeper keeper = new Shopkeeper(activity);
        // Clears the stored user id, so after the wrong password UserInfor must still hold no id.
        SharedPreferencesManager.getInstance(activity).setUserId(null);

        // A wrong password gives status 0 with the message in "data", and stores no user.
        JSONObject wrong = new JSONObject(Http.login(activity, "1", keeper.phone, null, "wrong", null, null, null, null, null, null, null, null, -1));
        assertEquals(0, wrong.getInt("status"));
        assertEquals("用户名或密码错误", wrong.getString("data"));
        assertNull(UserInfor.getInstance().getId());

        JSONObject right = new JSONObject(Http.login(activity, "1", keeper.phone, null, keeper.pwd, null, null, null, null, null, null, null, null, -1));
        assertEquals(1, right.getInt("status"));
        assertEquals(keeper.userId, UserInfor.getInstance().getId());
        assertEquals(keeper.phone, UserInfor.getInstance().getPhone());
    }

    @Test
    public void registrationNeedsTheSmsCodeAndPasswordsCanBeChanged() throws Exception {
        // This test registers its own user without Shopkeeper, so it starts the server itself
        // first.
        ShopServer.start();
        String phone = Shopkeeper.nextPhone();
        // "000000" was never sent to this phone, so registration fails before any code is
        // requested.
        JSONObject noCode = new JSONObject(Http.register(activity, "000000", phone, phone, "secret1", -1));
        assertEquals(0, noCode.getInt("status"));
        assertEquals(1, new JSONObject(Http.getCode(activity, phone, 0, -1)).getInt("status"));
        String code = ShopServer.smsCode(phone);
        assertEquals(1, new JSONObject(Http.register(activity, code, phone, phone, "secret1", -1)).getInt("status"));
        // Registering the same phone a second time fails.
        assertEquals(0, new JSONObject(Http.register(activity, code, phone, phone, "secret1", -1)).getInt("status"));

        Http.login(activity, "1", phone, null, "secret1", null, null, null, null, null, null, null, null, -1);
        String userId = UserInfor.getInstance().getId();
        // A wrong old password is refused; the right one changes the password to secret2, which
        // then logs in.
        assertEquals(0, new JSONObject(Http.changePwd(activity, userId, "bad", "secret2", "secret2")).getInt("status"));
        assertEquals(1, new JSONObject(Http.changePwd(activity, userId, "secret1", "secret2", "secret2")).getInt("status"));
        assertEquals(1, new JSONObject(Http.login(activity, "1", phone, null, "secret2", null, null, null, null, null, null, null, null, -1)).getInt("status"));

        // Here the code is requested with 1 for the password reset, where registration used 0.
        Http.getCode(activity, phone, 1, -1);
        assertEquals(1, new JSONObject(Http.forgetPwd(activity, ShopServer.smsCode(phone), phone, "secret3", "secret3", -1)).getInt("status"));
        // After the reset, the old password secret2 must no longer log in.
        assertNotEquals(1, new JSONObject(Http.login(activity, "1", phone, null, "secret2", null, null, null, null, null, null, null, null, -1)).getInt("status"));
    }

    @Test
    public void oldQueriesAndImagesComeFromTheSameBills() throws Exception {
        Shopkeeper keeper = new Shopkeeper(activity);
        // A raw purchase bill of 2 units at 40, so the queried total is 2 × 40 = 80.00.
        String bill = "{\"billType\":\"PURCHASE\",\"userid\":\"" + keeper.userId + "\",\"data\":[{\"goodsname\":\"米\",\"inprice\":\"40\",\"nnum\":\"2\",\"barcode\":\"690001\"}]}";
        String purchaseId = new JSONObject(Http.addPurchase(bill)).getString("data");
        JSONObject found = new JSONObject(Http.queryPurchase(null, null, null, null, null, null, keeper.userId, purchaseId, null, 0, 0));
        assertEquals("80.00", found.getString("all_amount"));
        assertEquals("米", found.getJSONArray("data").getJSONObject(0).getJSONArray("detail").getJSONObject(0).getString("goodsname"));

        // Paying 30 leaves 50 owed, so a further 60 is refused and the debt stays at 50.00.
        assertEquals(1, new JSONObject(Http.purchasePayAdd(keeper.userId, purchaseId, "30")).getInt("status"));
        assertEquals(0, new JSONObject(Http.purchasePayAdd(keeper.userId, purchaseId, "60")).getInt("status"));
        JSONObject owed = new JSONObject(Http.queryDebtDetail(keeper.userId, 0, null, 1, 10));
        assertEquals("50.00", owed.getJSONArray("data").getJSONObject(0).getString("amount"));

        byte[] png = Http.getImage("http://www.shop-server.example/wsc/Uploads/head.png");
        // A PNG file starts with 0x89 followed by "PNG", so 'P' at index 1 shows that image bytes
        // came back.
        assertEquals('P', png[1]);
    }
}
