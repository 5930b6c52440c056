/*
 * Starts the launcher under Robolectric and checks what the helper library exposes afterwards: the
 * stored activity and context, manifest values, resource lookup by name, links opened through a
 * view intent, and the overlay web view from placement to removal.
 */
package com.welvitor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ArtHelpersTest
{
    private AppActivity m_activity;
    private int m_iconId;

    @Before
    public void startApp()
    {
        m_activity = Robolectric.setupActivity(AppActivity.class);
        // Looked up straight from the resources with the app's own package, so it can be compared
        // with what the library resolved for the same name.
        m_iconId = m_activity.getResources().getIdentifier("icon", "drawable", "com.jaldania.pizza");
    }

    @Test
    public void startInitsLibraryFromManifest()
    {
        assertSame(m_activity, ArtHelpers.GetActivity());
        assertSame(m_activity.getApplicationContext(), ArtHelpers.GetContext());
        assertEquals("1.0", ArtHelpers.GetVersionName());
        assertEquals(1, ArtHelpers.GetVersionCode());
        assertEquals("com.jaldania.pizza", ArtHelpers.GetBundleID());
        // Guards the comparisons that follow: an unknown name also gives 0, so a missing drawable
        // would otherwise let them pass.
        assertTrue(m_iconId != 0);
        assertEquals(m_iconId, ArtHelpers.getIcon());
    }

    @Test
    public void resourceIdByNameIsZeroForUnknownName()
    {
        assertEquals(m_iconId, ArtHelpers.GetResourceIdByName("icon"));
        assertEquals(0, ArtHelpers.GetResourceIdByName("no_such_drawable"));
    }

    @Test
    public void openUrlStartsViewIntent()
    {
        ArtHelpers.OpenURL("https://example.com/news");
        Intent started = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());
    }

    @Test
    public void webViewIsShownUpdatedAndRemoved()
    {
        ArtHelpers.DisplayWebView(10, 20, 300, 200);
        ViewGroup content = m_activity.findViewById(android.R.id.content);
        // The layout holding the web view is taken as the last child of the content view, so the
        // test expects it to be the most recently added one.
        LinearLayout layout = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        WebView webView = (WebView) layout.getChildAt(0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        // x and y become the left and top margins, and width and height become the layout size.
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);

        ArtHelpers.UpdateWebViewURL("https://example.com/page");
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());

        ArtHelpers.LoadWebViewData("<p>news</p>", "https://example.com/");
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("<p>news</p>", loaded.data);
        assertEquals("https://example.com/", loaded.baseUrl);

        ArtHelpers.RemoveWebView();
        assertEquals(0, layout.getChildCount());
        // Once the view is removed, a later URL update is expected not to throw but to log a
        // failure under the WebView tag.
        ArtHelpers.UpdateWebViewURL("https://example.com/late");
        assertEquals("Failed to update URL", lastMessage("WebView"));
    }

    private static String lastMessage(String a_tag)
    {
        // Returns the newest entry for the tag; an empty list makes get(-1) throw, which fails the
        // test.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(a_tag);
        return logs.get(logs.size() - 1).msg;
    }
}
