package com.evnofen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnofen.R;

/**
 * Foursquare sign-in page in a WebView. The page ends on REDIRECT_URL carrying access_token (in
 * the query or the fragment), which goes back to the caller under "ACESS_TOKEN".
 */
public class FoursquareOAuthWebActivity extends EvnofenActivity<FoursquareOAuthWebActivity> {

    private static final String AUTHORIZE_PATH = "/foursquare_client_oauth_authorize";
    private static final String REDIRECT_URL = "evnofen://shareoptions/foursquare";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(REDIRECT_URL)) {
                    return false;
                }
                // A fragment is read as the query, so both forms give their parameters.
                String token = Uri.parse(url.replace('#', url.indexOf('?') < 0 ? '?' : '&')).getQueryParameter("access_token");
                if (token != null) {
                    setResult(RESULT_OK, new Intent().putExtra("ACESS_TOKEN", token));
                }
                finish();
                return true;
            }
        });
        webView.loadUrl(getApp().getPreferences().getApiHost() + AUTHORIZE_PATH + "?redirect_url=" + Uri.encode(REDIRECT_URL));
    }
}
