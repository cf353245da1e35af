/*
 * Robolectric tests build a banner inside a freshly set-up activity and inspect its children, with
 * index 0 as the WebView and index 1 as the close button. They check the generated ad page and its
 * script bridge, and that click URLs launch a browser intent while other URLs do not. They also
 * check that load failures hide the banner, that SSL errors are cancelled, and where the close
 * button is placed for several screen configurations.
 */
package com.telvavio.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.telvavio.sdk.interfaces.JSI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TelvavioBannerWebViewTest {
    /**
     * Click URL that the client is expected to hand to a browser; the example.com address further
     * down serves as the contrasting case.
     */
    private static final String CLICK = "https://main.telvavio.com/click.php?id=7";

    /**
     * JUnit creates a new test instance per method, so each test gets its own activity and started
     * intents cannot leak between tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Height is fixed at "50", which the page test expects to find as ad_height.
     */
    private TelvavioBannerWebView banner(String zone, String width) {
        return new TelvavioBannerWebView(activity).init(activity, zone, width, "50");
    }

    /**
     * Relies on the banner placing its WebView as the first child; the close-button tests read
     * child 1 the same way.
     */
    private static WebView webView(TelvavioBannerWebView banner) {
        return (WebView) banner.getChildAt(0);
    }

    @Test
    public void showsAdPage() {
        WebView view = webView(banner("4242", "300"));
        ShadowWebView web = shadowOf(view);
        // getLastLoadData records the HTML given to loadData, so the zone and size values are
        // checked as they appear in the page source.
        String page = web.getLastLoadData().data;
        assertTrue(page.contains("ad_idzone = 4242;"));
        assertTrue(page.contains("ad_width = 300;"));
        assertTrue(page.contains("ad_height = 50;"));
        assertTrue(page.contains("src=\"https://ads.telvavio.com/ads.js\""));
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(web.getJavascriptInterface("Android") instanceof JSI);
    }

    @Test
    public void emptyZoneOrWidthLoadsNoPageAndNullContextGivesNull() {
        // An empty zone or width still builds the close button but leaves the WebView with no
        // loaded data.
        TelvavioBannerWebView banner = banner("", "300");
        assertNull(shadowOf(webView(banner)).getLastLoadData());
        assertTrue(banner.getChildAt(1) instanceof ImageButton);
        banner = banner("4242", "");
        assertNull(shadowOf(webView(banner)).getLastLoadData());
        assertTrue(banner.getChildAt(1) instanceof ImageButton);
        // A null context makes init return null rather than a banner.
        assertNull(new TelvavioBannerWebView(activity).init(null, "4242", "300", "50"));
    }

    @Test
    public void adClicksOpenExternalBrowser() {
        WebView view = webView(banner("4242", "300"));
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Both paths are exercised: onPageStarted and shouldInterceptRequest must each start a
        // VIEW intent for the click URL.
        client.onPageStarted(view, CLICK, null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(CLICK, started.getDataString());
        client.shouldInterceptRequest(view, CLICK);
        assertEquals(CLICK, shadowOf(activity).getNextStartedActivity().getDataString());
        // A URL other than the click link must start no activity through either callback.
        client.onPageStarted(view, "https://example.com/", null);
        client.shouldInterceptRequest(view, "https://example.com/");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failuresHideBannerAndCancelSsl() {
        TelvavioBannerWebView banner = banner("4242", "300");
        WebView view = webView(banner);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The one-element array lets the anonymous handler record the cancel call, since captured
        // locals must be effectively final.
        boolean[] cancelled = {false};
        // A null SslError is passed, so cancelling must not depend on reading the error.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        // A host-lookup failure through the four-argument onReceivedError must set the whole
        // banner to GONE.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://ads.telvavio.com/ads.js");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void closeButtonHidesBanner() {
        TelvavioBannerWebView banner = banner("4242", "300");
        View close = banner.getChildAt(1);
        // isClosable toggles only the button's visibility; clicking the visible button hides the
        // whole banner.
        banner.isClosable(false);
        assertEquals(View.GONE, close.getVisibility());
        banner.isClosable(true);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void closeButtonBesideAdOnPhone() {
        // Runs with the default qualifiers, unlike the two tests below, which set screen width,
        // density and size.
        assertCloseMargins("300", 285, 1);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void closeButtonAtScreenEdgeForWideAd() {
        // xhdpi doubles the density, and the expected top margin of 2, against 1 at mdpi, matches
        // that scale.
        assertCloseMargins("468", 590, 2);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-mdpi")
    public void closeButtonWiderMarginOnTablet() {
        // xlarge makes isTabletDevice true; at mdpi this 1280dp screen is 1280 px wide, and a 728
        // ad expects a left margin of 955.
        assertCloseMargins("728", 955, 1);
    }

    private void assertCloseMargins(String adWidth, int left, int top) {
        // Each call builds a new banner, so the layout params reflect only the current qualifiers
        // and ad width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner("4242", adWidth).getChildAt(1).getLayoutParams();
        assertEquals(left, params.leftMargin);
        assertEquals(top, params.topMargin);
    }
}
