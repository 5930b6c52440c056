/*
 * Schedules local notifications from a SQLite table and shows them when an alarm fires.
 * PushNotification stores a row by key, or moves the date of an existing row, then arms one system
 * alarm for the earliest stored date. When that alarm fires, onReceive shows the earliest row,
 * deletes it and, if rows remain, calls PushNotification again to arm the next one.
 * CancelNotification deletes a key's rows and re-arms the same way, and all of these share one
 * lazily created database helper.
 */
package com.welvitor.lib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import java.util.Date;

public class NotifyHandler extends BroadcastReceiver
{
    private static final boolean m_debugMode = true;
    /**
     * Created once per process by GetDB and then kept; its context is whichever one was available
     * at the first call.
     */
    private static SQLiteHandler m_dbHandler = null;

    public static SQLiteHandler GetDB(Context a_context)
    {
        if (m_dbHandler == null)
        {
            Context actual = a_context;
            if (null == actual)
            {
                Log.v("NotifyHandler", "Cretating new DB object with static saved context");
                // With null, the context saved in ArtHelpers is used, so Init or a receiver call
                // must have set it first.
                actual = ArtHelpers.GetContext();
            }
            else
            {
                Log.v("NotifyHandler", "Cretating new DB object with provided context");
            }
            m_dbHandler = new SQLiteHandler(actual, "notifications-blobs", 1, SQL_CREATE_TABLE);
            Log.v("NotifyHandler", "DB created");
        }

        return m_dbHandler;
    }

    public static void PushNotification(int a_delay, String a_key, String a_popup, String a_header, String a_note)
    {
        SQLiteHandler dbHandler = GetDB(null);
        SQLiteDatabase database = dbHandler.Open();

        long currentTime = System.currentTimeMillis();

        // A delay of 0 skips storing and only re-arms the alarm for the rows already stored;
        // CancelNotification and onReceive call it that way.
        if (0 != a_delay)
        {
            String sql = "SELECT `id` FROM `notify` WHERE `key` = ?";
            Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(a_key) });
            int existingID = -1;
            // Only the first row with this key is used; for an existing key only the date moves
            // and the stored texts stay.
            if (true == cursor.moveToNext())
            {
                existingID = cursor.getInt(0);
            }
            cursor.close();

            // The delay is in milliseconds. For example, 60000 gives a date one minute from now,
            // stored to the second in local time as yyyy-MM-dd HH:mm:ss.
            Date dateAlarm = new Date(a_delay + currentTime);
            String alarmDate = SQLiteHandler.SqlDatetimeFromDate(dateAlarm);

            if (-1 != existingID)
            {
                sql = "UPDATE `notify` SET `date` = '" + alarmDate + "' WHERE `id` = " + existingID;
                database.execSQL(sql);
                Log.v("NotifyHandler", "Existing notification (id " + existingID + ") date will be updated to " + alarmDate);
            }
            else
            {
                sql = "INSERT INTO `notify` (`key`, `date`, `popup`, `header`, `note`) VALUES (?, ?, ?, ?, ?)";
                SQLiteStatement statement = database.compileStatement(sql);
                statement.bindString(1, a_key);
                statement.bindString(2, alarmDate);
                statement.bindString(3, a_popup);
                statement.bindString(4, a_header);
                statement.bindString(5, a_note);

                statement.executeInsert();
                Log.v("NotifyHandler", "New notification scheduled on " + alarmDate);
            }
        }

        // choose nearest date
        String sql = "SELECT `date` FROM `notify` WHERE 1 ORDER BY `date` ASC";
        // The fixed-width, zero-padded date strings sort as text in time order, so the first row
        // holds the earliest date.
        Cursor cursor = database.rawQuery(sql, null);
        if (true == cursor.moveToNext())
        {
            String alarmDate = cursor.getString(0);
            Log.v("NotifyHandler", "Nearest alarm date is " + alarmDate);

            Date notificationDateObject = SQLiteHandler.DateFromSqlDatetime(alarmDate);
            long notificationDate = notificationDateObject.getTime();

            long delay = notificationDate - currentTime;
            // Dates in the past or very near are pushed to one second ahead. For example, a row
            // stored for 5 s ago gives a delay of -5000, so the alarm is set for now plus 1000 ms.
            // A date that failed to parse comes back as the current time and is clamped the same
            // way.
            if (delay < 1000)
            {
                Log.v("NotifyHandler", "Alarm is out of date, defaulting to one second delay");
                delay = 1000;
                notificationDate = currentTime + delay;
            }
            Context context = ArtHelpers.GetContext();
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(context, NotifyHandler.class);
            // Request code 0 and the same intent on every call make this one PendingIntent for
            // every schedule. Cancelling it and arming anew therefore leaves a single alarm, set
            // for the earliest row.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (null != broadcast)
            {
                alarmManager.cancel(broadcast);
                Log.v("NotifyHandler", "Previous alarm cancelled");
            }

            // From API 19 the system may defer alarms made with set, so setExact is used there.
            // From API 21 setAlarmClock is used, which also lets the system show the upcoming
            // alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(notificationDate, broadcast);
                alarmManager.setAlarmClock(info, broadcast);
            }
            else if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, notificationDate, broadcast);
            }
            else
            {
                alarmManager.set(AlarmManager.RTC_WAKEUP, notificationDate, broadcast);
            }

            Log.v("NotifyHandler", "New alarm scheduled with estimate " + delay + "ms");
        }
        cursor.close();
        dbHandler.Close();
    }

    /**
     * Deletes the rows of a_key, then re-arms for the rows left. With no rows left,
     * PushNotification schedules nothing.
     */
    public static void CancelNotification(String a_key)
    {
        SQLiteHandler dbHandler = GetDB(null);
        SQLiteDatabase database = dbHandler.Open();
        String sql = "DELETE FROM `notify` WHERE `key` = ?";
        database.execSQL(sql, new Object[] { a_key });
        PushNotification(0, null, null, null, null);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Stores the receiver's context so that GetContext is set even when the process was
        // started only by this alarm.
        ArtHelpers.UpdateContext(context);

        Log.v("NotifyHandler", "Alarm triggered");

        int notificationID = -1;
        boolean needToStartAlarm = false;

        String sql = "SELECT `id`, `popup`, `header`, `note`, `date` FROM `notify` WHERE 1 ORDER BY `date` ASC";
        SQLiteHandler dbHandler = GetDB(context);
        SQLiteDatabase database = dbHandler.Open();
        Log.v("NotifyHandler", "5");
        Cursor cursor = database.rawQuery(sql, null);
        Log.v("NotifyHandler", "10");
        // The earliest row is shown whether or not its date has come, since the alarm was armed
        // for that row.
        if (true == cursor.moveToNext())
        {
            Log.v("NotifyHandler", "20");
            notificationID = cursor.getInt(0);
            Log.v("NotifyHandler", "30");
            // The arguments map popup to the message text, header to the title and note to the
            // ticker.
            showNotification(context, notificationID, cursor.getString(1), cursor.getString(2), cursor.getString(3), context.getResources().getIdentifier("icon", "drawable", context.getPackageName()));
            Log.v("NotifyHandler", "Notification on " + cursor.getString(4) + "(id " + notificationID + ") will be deleted from DB");

            // This is true only when a second row exists, that is, when something is left after
            // this row is deleted.
            needToStartAlarm = cursor.moveToNext();
        }
        cursor.close();

        if (-1 != notificationID)
        {
            // The row is deleted by id, so other rows with the same key stay.
            sql = "DELETE FROM `notify` WHERE `id` = " + notificationID;
            database.execSQL(sql);
        }

        dbHandler.Close();

        if (true == needToStartAlarm)
        {
            Log.v("NotifyHandler", "There are more pending notifications");
            // Runs after Close, since PushNotification opens and closes the same shared connection
            // itself.
            PushNotification(0, null, null, null, null);
        }
        else
        {
            Log.v("NotifyHandler", "There is NO more pending notifications");
        }

    }

    private void showNotification(Context context, int a_id, String a_message, String a_title, String a_ticker, int icon)
    {
        try
        {
            // The activity class is looked up by name at run time; if it is absent, the exception
            // is logged below and no notification appears.
            Class<?> cls = Class.forName("org.cocos2dx.cpp.AppActivity");

            Intent resultIntent = new Intent(context, cls);
            resultIntent.putExtra("notification", "true");
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); //use the intent to start a cocos playing activity instead of making a new one
            // The row id is the request code, so each notification has its own one-shot
            // PendingIntent and one tap does not consume another's.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context,
                            a_id,
                            resultIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                    );

            Notification.Builder notificationBuilder = new Notification.Builder(context);
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setTicker(a_ticker);
            notificationBuilder.setContentTitle(a_title);
            notificationBuilder.setContentText(a_message);
            notificationBuilder.setSmallIcon(ArtHelpers.getIcon());
            notificationBuilder.setContentIntent(resultPendingIntent);
            notificationBuilder.setOngoing(true);
            notificationBuilder.build();

            Notification notification = notificationBuilder.getNotification();
            // Assigning replaces the flags the builder set. FLAG_INSISTENT repeats the sound until
            // the user responds, and FLAG_AUTO_CANCEL removes the notification when tapped,
            // overriding setOngoing and setAutoCancel above.
            notification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;

            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The row id is also the notification id, so notifications from different rows do not
            // replace each other.
            manager.notify(a_id, notification);

        }
        catch(Exception e)
        {
            ArtHelpers.OnException(e);
        }
    }

    /**
     * The key and date columns let PushNotification find a row by key and order rows by time.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE notify (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, date DATETIME, popup TEXT, header TEXT, note TEXT);";

}
