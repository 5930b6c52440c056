/*
 * Checks the conversion between Date and the SQL datetime text used for stored notification dates.
 */
package com.welvitor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHandlerTest
{
    @Test
    public void datesSurviveRoundTripToTheSecond()
    {
        assertEquals("2017-03-04 05:06:07", SQLiteHandler.SqlDatetimeFromDate(SQLiteHandler.DateFromSqlDatetime("2017-03-04 05:06:07")));
        Date date = new Date(1489000000123L);
        // The text keeps whole seconds only, so 1489000000123 ms comes back as 1489000000000.
        assertEquals(1489000000000L, SQLiteHandler.DateFromSqlDatetime(SQLiteHandler.SqlDatetimeFromDate(date)).getTime());
    }

    @Test
    public void badTextLogsAndGivesNow()
    {
        long before = System.currentTimeMillis();
        // Unparseable text yields the current time rather than null or an exception, and the
        // failure is logged under the Exception tag.
        long parsed = SQLiteHandler.DateFromSqlDatetime("not a date").getTime();
        assertTrue(parsed >= before && parsed <= System.currentTimeMillis());
        assertEquals("Begin exception stack trace", ShadowLog.getLogsForTag("Exception").get(0).msg);
    }
}
