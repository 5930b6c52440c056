/*
 * Holds process-wide Android state in static fields for the rest of the library. Init stores the
 * activity, its application context, the package version data and an overlay layout, and it must
 * run before any call that uses the activity or the layout. The notification code reads the
 * context and the icons from here. The web-view methods post to the UI thread and share the
 * overlay layout and one current WebView: DisplayWebView creates it, the two loaders fill it and
 * RemoveWebView destroys it.
 */
package com.welvitor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Вспомогательные функции для платформы Android
 */

public class ArtHelpers
{
    protected static Activity m_activity = null;
    protected static Context m_context = null;
    protected static int m_versionCode = 0;
    /**
     * Stays "empty", with code 0 and a null package name, when the package lookup below fails.
     */
    protected static String m_versionName = "empty";
    protected static String m_packageName;
    /**
     * Both icons are 0 until setIcons runs.
     */
    protected static int m_icon;
    protected static int m_iconBW;
    public static void Init(Activity a_activity)
    {
        m_activity = a_activity;
        UpdateContext(a_activity.getApplicationContext());
        // The layout that DisplayWebView adds its WebView to, over the activity's content.
        m_webLayout = new LinearLayout(a_activity);
        a_activity.addContentView(m_webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        try
        {
            PackageInfo pInfo = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
            m_versionCode = pInfo.versionCode;
            m_versionName = pInfo.versionName;
            m_packageName = pInfo.packageName;
        }
        catch (PackageManager.NameNotFoundException e){}
    }

    public static void setIcons(int a_colored, int a_blackAndWhite)
    {
        m_icon = a_colored;
        m_iconBW = a_blackAndWhite;
    }

    public static int getIcon()
    {
        // On API 21 and later the system draws small notification icons as white silhouettes, so
        // the black-and-white icon is returned there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return m_iconBW;
        else return m_icon;
    }

    public static Activity GetActivity(){ return m_activity; }
    /**
     * Also called from the notification receiver; only a different object replaces the stored one.
     */
    public static void UpdateContext(Context a_context) { if (m_context != a_context) m_context = a_context; }
    public static Context GetContext(){ return m_context; }
    public static final String GetVersionName() { return m_versionName; }
    public static final String GetBundleID() { return m_packageName; }
    public static final int GetVersionCode() { return m_versionCode; }

    public static int GetResourceIdByName(String a_name)
    {
        // Returns 0 when no drawable of this package has the name.
        return GetContext().getResources().getIdentifier(a_name, "drawable", m_packageName);
    }
    public static void OnException(Throwable e)
    {
        Log.e("Exception", "Begin exception stack trace");
        e.printStackTrace();
        Log.e("Exception", "End exception stack trace");
    }

    public static void OpenURL(String a_url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(a_url));
        m_activity.startActivity(i);
    }

    public static void DisplayWebView(final int a_x, final int a_y, final int a_width, final int a_height)
    {
        // Views may only be touched on the UI thread. runOnUiThread runs the block at once when
        // called there and otherwise queues it, so calls made from one thread apply in call order
        // and a following UpdateWebViewURL finds this view.
        GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                m_webView = new WebView(ArtHelpers.GetActivity());
                m_webLayout.addView(m_webView);
                // LinearLayout gives an added child LinearLayout.LayoutParams by default, which is
                // why the cast holds. The margins place the view a_x, a_y pixels from the layout's
                // top-left corner.
                LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
                lparams.leftMargin = a_x;
                lparams.topMargin = a_y;
                lparams.width = a_width;
                lparams.height = a_height;
                m_webView.setLayoutParams(lparams);
                m_webView.setBackgroundColor(1);
                m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webView.getSettings().setAppCacheEnabled(false);
                m_webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false lets the WebView load followed links itself instead of
                        // handing them to another app.
                        return false;
                    }
                });
            }
        });
    }

    public static void UpdateWebViewURL(final String url)
    {
        GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The field is null before DisplayWebView's block has run or after RemoveWebView;
                // the call is then dropped with a log line.
                if (m_webView != null)
                {
                    Log.e("WebView", "Updating URL to " + url);
                    m_webView.loadUrl(url);
                }
                else
                {
                    Log.e("WebView", "Failed to update URL");
                }
            }
        });
    }

    public static void LoadWebViewData(final String data, final String base)
    {
        GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (m_webView != null)
                {
                    // The base URL resolves relative links and resources in the HTML; no history
                    // URL is given.
                    m_webView.loadDataWithBaseURL(base, data, "text/html", "UTF-8", null);
                }
                else
                {
                    Log.e("WebView", "Failed to load data");
                }
            }
        });
    }

    public static void RemoveWebView()
    {
        GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requires a prior DisplayWebView. m_webView holds only the latest view, so each
                // DisplayWebView should be paired with one RemoveWebView.
                m_webLayout.removeView(m_webView);
                m_webView.destroy();
                // Cleared so that later loads log a failure instead of using a destroyed view.
                m_webView = null;
            }
        });
    }

    private static final String SQL_CREATE_TABLE = "CREATE TABLE notify (id INTEGER PRIMARY KEY AUTOINCREMENT, popup VARCHAR(255), header VARCHAR(255), text VARCHAR(255));";
    private static LinearLayout m_webLayout = null;
    private static WebView m_webView = null;
}
