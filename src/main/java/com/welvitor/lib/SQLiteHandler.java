/*
 * Wraps SQLiteOpenHelper around one database whose schema comes from a creation query given by the
 * caller. Keeps a single cached writable connection between Open and Close, and converts dates to
 * and from SQL datetime text.
 */
package com.welvitor.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String m_sqlTimeFormat = "yyyy-MM-dd HH:mm:ss";

    protected String m_sqlCreationQuery;
    protected SQLiteDatabase m_db;

    public SQLiteHandler(Context context, String dbSqlName, int dbVersion, String dbSqlCreationQuery){
        super(context, dbSqlName, null, dbVersion);
        m_sqlCreationQuery = dbSqlCreationQuery;
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // Runs only when the database file does not exist yet.
        db.execSQL(m_sqlCreationQuery);
    }

    public SQLiteDatabase Open()
    {
        if (null == m_db)
        {
            // Later calls return the same connection until Close, so nested callers share it.
            m_db = getWritableDatabase();
        }
        return m_db;
    }

    public void Close()
    {
        if (null != m_db)
        {
            m_db.close();
            // Cleared so that the next Open reopens the database.
            m_db = null;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only logs the version change; the tables are left as they are.
        Log.w("LOG_TAG",
                "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " + oldVersion +
                        " \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " + newVersion + ", \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
    }

    public static Date DateFromSqlDatetime(String a_datetime)
    {
        Date result;
        try
        {
            // A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
            // Parsing and formatting both use the device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat(m_sqlTimeFormat);
            result = dateFormat.parse(a_datetime);
        }
        catch (Exception e)
        {
            ArtHelpers.OnException(e);
            // On a parse failure the current time is returned, so callers always get a date rather
            // than null.
            result = new Date();
        }
        return result;
    }

    public static String SqlDatetimeFromDate(Date a_date)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(m_sqlTimeFormat);
        return dateFormat.format(a_date);
    }
}
