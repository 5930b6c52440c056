/*
 * Checks that the analytics wrappers pass their calls on: Fabric events and log lines reach
 * Android's log through the stub SDK classes, and AppMetrica takes reports once the launcher has
 * started.
 */
package com.welvitor.lib.Analytics;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
    @Test
    public void fabricEventsAndLogReachTheLog()
    {
        FabricAnswers.event("level_up");
        FabricAnswers.eventWithNumber("score", 42);
        FabricAnswers.log("oven ready");

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Answers");
        // With no number the stub event has an empty attribute map, which prints as {}.
        assertEquals("level_up {}", events.get(0).msg);
        assertEquals("score {number=42}", events.get(1).msg);
        ShadowLog.LogItem line = ShadowLog.getLogsForTag("Crashlytics.log").get(0);
        assertEquals(0, line.type);
        assertEquals("oven ready", line.msg);
    }

    @Test
    public void appMetricaTakesEventsOnceAppStarted()
    {
        // Starting the activity runs onCreate, which activates AppMetrica first; the test has no
        // assertions and passes as long as neither report throws.
        Robolectric.setupActivity(AppActivity.class);
        YandexAppMetrica.reportEvent("level_up");
        YandexAppMetrica.reportEvent("score", "{\"number\":42}");
    }
}
