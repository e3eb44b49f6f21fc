/*
 * Shows a web page in the app. start packs a title, a URL and a vehicle id into the launch intent,
 * and initView reads the title and URL back, sets the screen title and loads the page into the
 * layout's WebView.
 */
package com.elronex.carconnect.biz.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;

/**
 * <pre>
 *     desc   : 网页：用户协议、实时视频
 * </pre>
 */
public class WebViewActivity extends BizActivity {

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_URL = "KEY_URL";

    /**
     * The vehicle id goes under KEY_VEHICLEID, which is not declared in this class, and this class
     * never reads it back.
     */
    public static void start(Context context, String title, String url, String vehicleId) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_VEHICLEID, vehicleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView() {
        Bundle extras = getIntent().getExtras();
        // Without extras, no page loads and the title stays as it was.
        if (extras != null) {
            setTitle(extras.getString(KEY_TITLE));
            WebView webView = findViewById(R.id.web_view);
            // Pages, the web video player included, open here rather than in a browser.
            webView.setWebViewClient(new WebViewClient());
            // JavaScript is turned on for the loaded pages' scripts.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(extras.getString(KEY_URL));
        }
    }
}
