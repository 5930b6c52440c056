package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Fabric's Crashlytics SDK, which can't be had here: only the call that the app
 * makes. Each log line keeps its priority, tag and text and goes to Android's log.
 */
public class Crashlytics
{
    public static void log(int a_priority, String a_tag, String a_msg)
    {
        // Logcat only. Crashlytics also keeps the line for crash reports.
        Log.println(a_priority, a_tag, a_msg);
    }
}
