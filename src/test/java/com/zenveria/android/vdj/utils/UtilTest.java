package com.zenveria.android.vdj.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private static Date day(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(s);
    }

    @Test
    public void moneyIsRoundedHalfUpToTwoDecimals() {
        assertEquals("2.01", Util.getStringTwoDecimals(2.005d));
        assertEquals("1.10", Util.getStringTwoDecimals(1.1f));
        assertEquals("0.00", Util.getStringTwoDecimals(""));
        assertEquals("12", Util.getInteger(12.345f));
        assertEquals(".35", Util.getDecimals(12.345f));
        assertEquals("-3", Util.getInteger(-3.5f));
        assertEquals(".50", Util.getDecimals(-3.5f));
    }

    @Test
    public void periodStartsAtItsFirstDay() throws Exception {
        Date wednesday = day("2026-05-13");
        assertEquals("2026-05-13", Util.getStartTime(wednesday, 1));
        assertEquals("2026-05-11", Util.getStartTime(wednesday, 2));
        assertEquals("2026-05-11", Util.getStartTime(day("2026-05-17"), 2));
        assertEquals("2026-05-01", Util.getStartTime(wednesday, 3));
        assertEquals("2026-04-01", Util.getStartTime(wednesday, 4));
        assertEquals("2026-01-01", Util.getStartTime(wednesday, 5));
    }

    @Test
    public void weekdayNameComesFromTheDate() throws Exception {
        assertEquals("星期日", Util.getWeek(RuntimeEnvironment.getApplication(), day("2026-05-17")));
        assertEquals("星期三", Util.getWeek(RuntimeEnvironment.getApplication(), day("2026-05-13")));
    }
}
