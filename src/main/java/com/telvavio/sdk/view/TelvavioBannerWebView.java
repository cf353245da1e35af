/*
 * Builds an ad banner as a RelativeLayout holding a WebView and a close button. Callers construct
 * the view and then call init with a zone id, width and height. init sets up the WebView, loads an
 * inline HTML page that sets those three values as script globals before it pulls in the ad
 * script, and positions the close button. A WebViewClient sends ad click URLs to an external
 * browser and hides the banner on load errors. isClosable only acts after init, because the close
 * button is created there.
 */
package com.telvavio.sdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.telvavio.sdk.TelvavioSDK;
import com.telvavio.sdk.interfaces.JSI;

public class TelvavioBannerWebView extends RelativeLayout {
    /**
     * Both children are created in init and stay null until then.
     */
    private ImageButton close;
    private WebView webview;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateSizeInfo();
    }

    private void updateSizeInfo() {
        int width = getWidth();
        int height = getHeight();
    }

    public TelvavioBannerWebView(Context context) {
        super(context);
    }

    public TelvavioBannerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TelvavioBannerWebView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null without building anything when context is null; otherwise returns this, so
     * isClosable can be chained.
     */
    public TelvavioBannerWebView init(final Context context, String ad_idzone, String ad_width, String ad_height) {
        if (context != null) {
            // Density converts dp values to px for the close button position and margins.
            float density = TelvavioSDK.getInstance().getDensity();
            close = new ImageButton(context);
            close.setBackgroundResource(android.R.drawable.ic_delete);
            webview = new WebView(context);

            WebSettings mWebSettings = webview.getSettings();
            mWebSettings.setLoadWithOverviewMode(true);
            mWebSettings.setUseWideViewPort(false);
            mWebSettings.setSupportZoom(false);
            mWebSettings.setJavaScriptEnabled(true);
            // Page scripts reach the JSI object through the global name Android.
            webview.addJavascriptInterface(new JSI(context), "Android");
            webview.setBackgroundColor(Color.TRANSPARENT);
            // The page loads only when none of the three values is an empty string. The values are
            // inserted into the script as raw text, so they must already be valid JavaScript
            // literals such as plain numbers.
            if (!TextUtils.equals(ad_idzone, "") && !TextUtils.equals(ad_height, "") && !TextUtils.equals(ad_width, "")) {
                String ad_page = "<html><head></head><body><div position='relative' align='center'><script type=\"text/javascript\">\n" +
                        "ad_idzone = " + ad_idzone + ";\n" +
                        "ad_width = " + ad_width + ";\n" +
                        "ad_height = " + ad_height + ";\n" +
                        "</script>\n" +
                        "<script type=\"text/javascript\" src=\"https://ads.telvavio.com/ads.js\"></script>\n</div></body></html>";

                webview.loadData(ad_page, "text/html", "UTF-8");
            }
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                // Ad clicks are opened in the external browser
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // A URL with the click prefix stops the WebView load and is handed to an
                    // activity that can view browsable URIs, normally a browser.
                    if (url.startsWith("https://main.telvavio.com/click.php?")) {
                        view.stopLoading();
                        final Intent browserIntent = new Intent();
                        browserIntent.setAction(Intent.ACTION_VIEW);
                        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        browserIntent.setData(Uri.parse(url));
                        context.startActivity(browserIntent);
                    } else {
                        super.onPageStarted(view, url, favicon);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    WebResourceResponse response = null;
                    try {
                        if (url.startsWith("https://main.telvavio.com/click.php?")) {
                            // Forces the external browser for ad clicks
                            view.stopLoading();
                            final Intent browserIntent = new Intent();
                            browserIntent.setAction(Intent.ACTION_VIEW);
                            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            browserIntent.setData(Uri.parse(url));
                            context.startActivity(browserIntent);
                        } else
                            response = super.shouldInterceptRequest(view, url);
                    } catch (Exception e) {
                        response = super.shouldInterceptRequest(view, url);
                    }
                    return response;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Hide the banner on load errors
                    setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Reject pages with invalid SSL certificates
                    handler.cancel();
                }

            });

            RelativeLayout.LayoutParams webview_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams close_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Puts the button at the computed x minus 1 dp and 1 dp from the top. For x 948 at
            // density 3, the left margin is 945 px and the top margin 3 px.
            close_layoutParams.setMargins((closeButtonLeft(ad_width, density) - (int) (density)), (int) (density), 0, 0);

            addView(webview, webview_layoutParams);

            addView(close);
            // Setting the params after addView replaces the default ones the view was added with.
            close.setLayoutParams(close_layoutParams);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the whole banner, not just the button.
                    TelvavioBannerWebView.this.setVisibility(View.GONE);
                }
            });
        } else {
            return null;
        }
        return TelvavioBannerWebView.this;
    }

    /**
     * Returns the close button's x in px, measured from the left edge. A centred ad leaves (screen
     * - ad) / 2 px free on each side; the button sits that far plus a margin in from the right
     * edge. With a screen of 1080 px, width "320" and density 3, the ad is 960 px, so 60 + 72 =
     * 132 and x = 948.
     */
    private int closeButtonLeft(String ad_width, float density) {
        // the amount to put the button to fit the Ad
        int total_width = TelvavioSDK.getInstance().getScreenWidth();
        int left_x = 0;
        // dp to px
        float ad_width_px = TextUtils.isEmpty(ad_width) ? 0 : Integer.parseInt(ad_width) * density;
        int margin = 24;
        // On tablets the margin doubles to 48 dp, but only for ads wider than 600 px.
        if (TelvavioSDK.getInstance().isTabletDevice()) {
            if (ad_width_px > 600) {
                margin *= 2;
            }
        }
        // An ad wider than the screen pins the button 64 dp from the right edge. With a screen of
        // 1080 px and density 3, that is 1080 - 192 = 888.
        if (ad_width_px > total_width) {
            left_x = total_width - ((int) (64 * density));
        } else {
            //away to ad + margin
            float space2ad = ((total_width - ad_width_px) / 2) + (margin * density);
            left_x = total_width - ((int) space2ad);
        }
        return left_x;
    }

    /**
     * Shows or hides the close button. Before init there is no button, so the call does nothing.
     * Returns this for chaining.
     */
    public TelvavioBannerWebView isClosable(boolean onoff) {
        if (close != null) {
            if (onoff) {
                close.setVisibility(VISIBLE);
            } else {
                close.setVisibility(GONE);
            }
        }

        return TelvavioBannerWebView.this;
    }
}
