/*
 * Drives the notification scheduler against its SQLite table and Robolectric's alarm and
 * notification managers. Pushes store one row per key under a single alarm set to the earliest
 * date; cancelling or delivering removes a row and re-arms, and delivery first posts that row as a
 * notification. Two helpers read rows and dates back for comparison.
 */
package com.welvitor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyHandlerTest
{
    private Context m_context;
    private ShadowAlarmManager m_alarms;
    private ShadowNotificationManager m_notifications;

    @Before
    public void startAppWithEmptyTable()
    {
        Robolectric.setupActivity(AppActivity.class);
        m_context = ArtHelpers.GetContext();
        m_alarms = shadowOf((AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE));
        m_notifications = shadowOf((NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The table is emptied before each test so row lists and the earliest date depend only on
        // that test's pushes.
        NotifyHandler.GetDB(null).Open().execSQL("DELETE FROM notify");
    }

    @Test
    public void pushStoresRowsAndArmsOneAlarmAtEarliest()
    {
        // Delays are in milliseconds: 120000 and 60000 put the rows two minutes and one minute
        // ahead, so 'sooner' must hold the alarm even though it was pushed second.
        NotifyHandler.PushNotification(120000, "later", "Come back", "Pizza", "Ticker");
        NotifyHandler.PushNotification(60000, "sooner", "Hot pizza", "Oven", "Ticker");
        assertEquals("[later Come back, sooner Hot pizza]", rows().toString());
        assertEquals(1, m_alarms.getScheduledAlarms().size());
        assertEquals(dateOf("sooner"), m_alarms.getNextScheduledAlarm().triggerAtTime);

        // A second push for an existing key keeps the stored text, as the unchanged row list
        // shows, yet the alarm moves to 'later', which the test expects to be earliest after this
        // 30 s push.
        NotifyHandler.PushNotification(30000, "later", "New text", "New header", "New ticker");
        assertEquals("[later Come back, sooner Hot pizza]", rows().toString());
        assertEquals(1, m_alarms.getScheduledAlarms().size());
        assertEquals(dateOf("later"), m_alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void dueRowIsArmedOneSecondFromNow()
    {
        long before = System.currentTimeMillis();
        // A negative delay puts the date in the past; instead of a past trigger the alarm is set
        // one second after the push, hence the window from before + 1000 to after + 1000.
        NotifyHandler.PushNotification(-5000, "late", "Late", "Pizza", "Ticker");
        long trigger = m_alarms.getNextScheduledAlarm().triggerAtTime;
        long after = System.currentTimeMillis();
        assertTrue(trigger >= before + 1000 && trigger <= after + 1000);
    }

    @Test
    public void cancelDropsOnlyThatKey()
    {
        NotifyHandler.PushNotification(60000, "sooner", "Hot pizza", "Oven", "Ticker");
        NotifyHandler.PushNotification(120000, "later", "Come back", "Pizza", "Ticker");
        NotifyHandler.CancelNotification("sooner");
        assertEquals("[later Come back]", rows().toString());
        assertEquals(dateOf("later"), m_alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void alarmShowsEarliestRowDeletesItAndRearms() throws Exception
    {
        NotifyHandler.PushNotification(120000, "later", "Come back", "Pizza", "Later ticker");
        NotifyHandler.PushNotification(60000, "sooner", "Hot pizza", "Oven", "Sooner ticker");

        Intent alarm = new Intent(m_context, NotifyHandler.class);
        // onReceive is called directly, as the alarm would call it, with an intent naming the
        // receiver class.
        new NotifyHandler().onReceive(m_context, alarm);

        assertEquals(1, m_notifications.getAllNotifications().size());
        Notification shown = m_notifications.getAllNotifications().get(0);
        // The row's header becomes the notification title and its popup text becomes the body.
        assertEquals("Oven", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hot pizza", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ArtHelpers.getIcon(), shown.getSmallIcon().getResId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("[later Come back]", rows().toString());
        assertEquals(dateOf("later"), m_alarms.getNextScheduledAlarm().triggerAtTime);

        new NotifyHandler().onReceive(m_context, alarm);
        assertEquals(2, m_notifications.getAllNotifications().size());
        assertEquals("[]", rows().toString());
        for (Notification each : m_notifications.getAllNotifications())
        {
            // Firing each tap intent must start the launcher activity through the application
            // context.
            each.contentIntent.send();
            assertEquals(AppActivity.class.getName(), shadowOf((Application) m_context).getNextStartedActivity().getComponent().getClassName());
        }

        // With the table empty, a further delivery posts nothing, so the count stays at 2.
        new NotifyHandler().onReceive(m_context, alarm);
        assertEquals(2, m_notifications.getAllNotifications().size());
    }

    private static List<String> rows()
    {
        List<String> result = new ArrayList<String>();
        // Rows come back as key and popup text, sorted by key so the expected strings do not
        // depend on insert order.
        Cursor cursor = NotifyHandler.GetDB(null).Open().rawQuery("SELECT key, popup FROM notify ORDER BY key", null);
        while (cursor.moveToNext())
        {
            result.add(cursor.getString(0) + " " + cursor.getString(1));
        }
        cursor.close();
        return result;
    }

    private static long dateOf(String a_key)
    {
        // Expects the key to exist, since the first row is read without checking moveToNext; the
        // text date is parsed to epoch milliseconds for comparison with alarm trigger times.
        Cursor cursor = NotifyHandler.GetDB(null).Open().rawQuery("SELECT date FROM notify WHERE key = ?", new String[] { a_key });
        cursor.moveToNext();
        String date = cursor.getString(0);
        cursor.close();
        return SQLiteHandler.DateFromSqlDatetime(date).getTime();
    }
}
