package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Fabric's Answers SDK, which can't be had here: only the calls that the app makes.
 * Each custom event, with its name and attributes, is written to Android's log under the tag
 * "Answers".
 */
public class Answers
{
    private static final Answers s_instance = new Answers();

    public static Answers getInstance()
    {
        return s_instance;
    }

    public void logCustom(CustomEvent a_event)
    {
        Log.i("Answers", a_event.toString());
    }
}
