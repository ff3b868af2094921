package com.zenveria.android.vdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    @Test
    public void anEmptyRequiredParameterStopsTheRequestBeforeItIsSent() throws Exception {
        try {
            DataService.goods_delete(RuntimeEnvironment.getApplication(), "7", "12", "", "0");
            fail("sent without goods_id");
        } catch (Exception e) {
            assertEquals("请求失败，信息不完整", e.getMessage());
        }
    }
}
