/*
 * Hosts the home web page in a WebView with a loading bar and covers it with a retry overlay when
 * loading fails. initView wires the chrome client, the view client and the settings, and initData
 * loads baseUrl. baseUrl is then replaced by each followed http link, so the error callbacks can
 * tell a failure of the page itself from a failure of one of its resources. showErrorView puts the
 * lazily built overlay in front of the WebView in the same LinearLayout, and tapping its retry
 * view removes it and reloads.
 */
package com.elronex.carconnect.biz.home;

import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseFragment;
import com.elronex.carconnect.util.LogU;

public class HomeWebFragment extends BaseFragment {

    private static final String TAG = "HomeWebActivityError";

    private ProgressBar mProgressBar;

    private WebView mWebView;
    /**
     * Address of the page currently loaded; replaced in shouldOverrideUrlLoading and compared with
     * failing request URLs.
     */
    private String baseUrl = "http://portal.example:8080/home/";


    @Override
    protected int getLayoutId() {
        return R.layout.home_web_fragment;
    }

    @Override
    public void initView() {
        mProgressBar = findViewById(R.id.pb_loading);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(100 * mProgressBar.getProgress());

        mWebView = findViewById(R.id.web_view);
        mWebView.setWebChromeClient(new HomeChromeClient());
        mWebView.setWebViewClient(new HomeViewClient());
        initWebViewSettings();
    }

    @Override
    public void initData() {
        mWebView.loadUrl(baseUrl);
    }

    /**
     * Scripts and DOM storage are on and file access is off; wide viewport with overview mode fits
     * the page to the screen width.
     */
    private void initWebViewSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//启用js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许打开新窗口脚本
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//设置渲染优先级
        webSettings.setSupportZoom(true);//设置是否支持缩放操作
        webSettings.setUseWideViewPort(true);//设置是否打开WEB_PAGE的宽里模式
        webSettings.setLoadWithOverviewMode(true);//设置是否打开WEB_PAGE的概述模式
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);// 禁止访问文件数据
    }

    private class HomeChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogU.e(TAG, "onReceivedTitle-->title==" + title);
            // Before Android M this title check is what detects an error page; a title containing
            // 404, 500, Error or either of the two listed phrases shows the overlay.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (title != null) {
                    if (title.contains("404") || title.contains("500") || title.contains("Error")
                            || title.contains("找不到网页") || title.contains("网页无法打开")) {
                        showErrorView();
                    }
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar hides once progress reaches its maximum, 100 by default, and reappears for
            // any later load.
            if (newProgress == mProgressBar.getMax()) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
        }

    }

    private class HomeViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogU.e(TAG, "shouldOverrideUrlLoading-->url==" + url);
            try {
                // The "http" prefix already covers "https". Returning true stops the WebView from
                // handling the link itself: http links are recorded as baseUrl and loaded here,
                // and other schemes are not loaded at all.
                if (url.startsWith("http") || url.startsWith("https")) {
                    baseUrl = url;
                    view.loadUrl(url);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            LogU.e(TAG, "onReceivedHttpError-->errorResponse==" + errorResponse);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int statusCode = errorResponse.getStatusCode();
                String reasonPhrase = errorResponse.getReasonPhrase();
                String method = request.getMethod();
                String mUrl = request.getUrl().toString();
                LogU.e(TAG, "onReceivedHttpError-->statusCode==" + statusCode + ", reason==" + reasonPhrase
                        + ", method==" + method + ", url==" + mUrl);
                // Only 404 and 500 for the page in baseUrl show the overlay; HTTP errors of
                // images, scripts and other resources are only logged.
                if (404 == statusCode || 500 == statusCode) {
                    if (baseUrl.equals(mUrl)){
                        showErrorView();
                    }
                }
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogU.e(TAG, "onReceivedError1-->errorCode==" + errorCode + ", description==" + description + ", failingUrl==" + failingUrl);
            // Before M, every error reported through this older callback shows the overlay.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showErrorView();
            }
        }

        /**
         * API 23
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogU.e(TAG, "onReceivedError2-->error==" + error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int errorCode = error.getErrorCode();
                String description = error.getDescription().toString();
                String method = request.getMethod();
                String link = request.getUrl().toString();
                LogU.e(TAG, "onReceivedError2-->errorCode==" + errorCode + ", desc==" + description + ", method==" + method + ", url==" + link);
                if (404 == errorCode || 500 == errorCode) {
                    if (baseUrl.equals(link)) {
                        showErrorView();
                    }
                }
            }
            // Any error for the main frame shows the overlay, whatever its code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request.isForMainFrame()) {
                    showErrorView();
                }
            }
        }
    }

    /**
     * 显示自定义ErrorView
     */
    private void showErrorView() {
        initErrorView();
        LinearLayout parent = (LinearLayout) mWebView.getParent();
        // The WebView must be the last child of a LinearLayout; every child before it, an earlier
        // overlay included, is removed, so repeated errors never stack overlays.
        while (parent.getChildCount() > 1) {
            parent.removeViewAt(0);//只保留mWebView
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Index 0 with full size places the overlay ahead of the WebView.
        parent.addView(mErrorView, 0, params);
    }

    /**
     * 隐藏自定义ErrorView
     */
    private void hideErrorView() {
        //移除自定义ErrorView
        LinearLayout parent = (LinearLayout) mWebView.getParent();
        // Same loop as in showErrorView, leaving the WebView as the only child.
        while (parent.getChildCount() > 1) {
            parent.removeViewAt(0);//只保留mWebView
        }
    }

    /**
     * Built once by initErrorView and reused for every later error.
     */
    private View mErrorView;

    private void initErrorView() {
        if (mErrorView == null) {
            mErrorView = View.inflate(mActivity, R.layout.view_error_web, null);
            // Setting even a null listener makes the view clickable, so taps stop at the overlay.
            mErrorView.setOnClickListener(null);//遮挡mWebView事件
            // Retry removes the overlay before reloading; a new failure brings it back through the
            // error callbacks.
            mErrorView.findViewById(R.id.view_error).setOnClickListener(v -> {
                hideErrorView();
                mWebView.reload();
            });
        }
    }

    /**
     * 在WebView中加载本地错误页面
     */
    private void showErrorView(WebView mWebView) {
        // Loads a page bundled in the app's assets in place of the failed one.
        final String errUrl = "file:///android_asset/page/user_agreement_ch.htm";
        mWebView.loadUrl("about:blank");//避免出现default error page
        //显示自己的错误页面
        mWebView.loadUrl(errUrl);
    }

}
