/*
 * Static wrappers that send custom events to Answers and log lines to Crashlytics; they keep no
 * state and need no call order.
 */
package com.welvitor.lib.Analytics;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class FabricAnswers {
    public static void event (String eventName) {
        Answers.getInstance().logCustom(new CustomEvent(eventName));
    }

    public static void eventWithNumber (String eventName, int number) {
        // The count rides as a custom attribute keyed "number".
        Answers.getInstance().logCustom(new CustomEvent(eventName).putCustomAttribute("number", number));
    }

    public static void log (String logString) {
        Crashlytics.log(0, "Crashlytics.log", logString);
    }
}
