package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.welvitor.lib.ArtHelpers;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

/**
 * The app's launcher: sets the helper library going. In the full app the game engine runs in
 * this activity and drives the library; the engine is not part of this project.
 */
public class AppActivity extends Activity
{
    /**
     * Placeholder: the app's own AppMetrica API key goes here.
     */
    private static final String APPMETRICA_API_KEY = "00000000-0000-0000-0000-000000000000";

    @Override
    protected void onCreate(Bundle a_savedInstanceState)
    {
        super.onCreate(a_savedInstanceState);
        // The tests read this activity, its context, version name, version code and bundle ID back
        // from ArtHelpers after this call.
        ArtHelpers.Init(this);
        // A missing "icon" drawable gives 0, per the tests, and that 0 would then be passed as
        // both icons.
        int icon = ArtHelpers.GetResourceIdByName("icon");
        ArtHelpers.setIcons(icon, icon);
        YandexMetrica.activate(getApplicationContext(), YandexMetricaConfig.newConfigBuilder(APPMETRICA_API_KEY).build());
    }
}
