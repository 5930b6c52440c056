/*
 * Static pass-throughs to YandexMetrica.reportEvent, sending an event name alone or with a second
 * string passed unchanged.
 */
package com.welvitor.lib.Analytics;

import com.yandex.metrica.YandexMetrica;

public class YandexAppMetrica {

    public static void reportEvent( String eventString) {
        YandexMetrica.reportEvent(eventString);
    }

    public static void reportEvent (String eventString, String jsonValue) {
        YandexMetrica.reportEvent(eventString,jsonValue);
    }


}
