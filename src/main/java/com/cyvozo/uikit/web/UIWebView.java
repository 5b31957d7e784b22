/*
 * Vertical LinearLayout that stacks an optional 3-pixel progress bar over a WebView it creates and
 * configures itself. The settings enable JavaScript and DOM storage, turn off caching, and block
 * file access. Page JavaScript can reach the JsBridge object under the name mJavaScriptInterface.
 * setClients must be called before anything that needs the clients: it creates the chrome client
 * that feeds the progress bar and titles, and it installs the caller's view client, which loadUrl
 * uses for non-http URLs. After destroy, only the null-checked methods remain usable.
 */
package com.cyvozo.uikit.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyvozo.uikit.R;

public class UIWebView extends LinearLayout {

    private Context context;
    private WebView webView;
    private ProgressBar progressBar;
    private boolean showProgress = true;
    private WebCallback webCallback;
    private UIWebChromeClient chromeClient;
    private UIWebViewClient webViewClient;

    public UIWebView(Context context) {
        super(context);
        init(context, null);
    }

    public UIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(11)
    public UIWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // Field initializers run before the constructor body calls init, so showProgress is always
        // true here. Calling setShowProgress after construction does not remove the bar.
        if (showProgress) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            //自定义进度条
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.prg_bar_layer));
            progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 3));//宽度撑满，高度3像素
            addView(progressBar);
        }
        if (webView == null) {
            // The WebView is built on the application context rather than the passed context. The
            // Activity context is kept only in the field, which is later handed to the chrome
            // client.
            webView = new WebView(context.getApplicationContext());
        }
        initSettings();
        // Added after the progress bar, so in this vertical layout the bar sits above the page.
        addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));//宽高撑满
    }

    public WebView getWebView() {
        return webView;
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    /**
     * 初始化设置，一些常规参数
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(false);//禁用应用缓存
        webSettings.setDomStorageEnabled(true);//开启DOM存储API权限，
        // WebView能够使用DOM storage API
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);//WebView支持使用html的viewport标签或者
        // viewport的内容
        webSettings.setLoadWithOverviewMode(true);//当页面宽度大于WebView宽度时，缩小内容以适合WebView

        // JavaScript配置
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JavaScript打开窗口
        webSettings.setAllowFileAccess(false);//禁止WebView使用File协议访问文件
        webSettings.setSupportMultipleWindows(false);//WebView不支持多窗口
        webSettings.setAllowFileAccessFromFileURLs(false);//禁止在file协议运行的JavaScript访问其它文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);//禁止在file协议运行的JavaScript访问任意源
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        //隐藏不常用js接口
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        // The page calls window.mJavaScriptInterface.jumpWithData(code, data). WebView runs such
        // methods on its own background thread, not the UI thread.
        webView.addJavascriptInterface(new JsBridge(), "mJavaScriptInterface");

        //Build.VERSION_CODES.LOLLIPOP等于21
        //表示api 21以上都会加载。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, an HTTPS page may load some insecure subresources under the platform's
            // compatibility rules instead of having all of them blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public void setUserAgent(String ua) {
        webView.getSettings().setUserAgentString(ua);//设置UserAgent
    }

    public class JsBridge {

        @JavascriptInterface
        public void jumpWithData(int code, String data) {
            // webCallback is set only by setClients. The callee runs on the JavaScript bridge
            // thread, so UI work has to be posted to the main thread.
            webCallback.onJumpRequested(code, data);
        }
    }

    public void setClients(WebCallback webCallback, UIWebViewClient client) {
        this.webCallback = webCallback;
        // Built here because it needs the progress bar created in init. getUploadMessage and
        // getUploadMessageForAndroid5 depend on this call having happened.
        chromeClient = new UIWebChromeClient(context, webCallback, progressBar);
        webView.setWebChromeClient(chromeClient);
        webViewClient = client;
        webView.setWebViewClient(client);
    }

    public void loadUrl(String url) {
        // Any string starting with "http" passes, "https" included. Other schemes are not loaded
        // directly; they are handed to the view client's shouldOverrideUrlLoading, which needs
        // setClients to have run first.
        if (url.startsWith("https") || url.startsWith("http")) {
            webView.loadUrl(url);
        } else {
            webViewClient.shouldOverrideUrlLoading(webView, url);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return chromeClient.getUploadMessage();
    }

    public ValueCallback<Uri[]> getUploadMessageForAndroid5() {
        return chromeClient.getUploadMessageForAndroid5();
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null)
            webView.goBack();
    }

    public void destroy() {

        // Views are detached before the WebView is destroyed. The field is then cleared, which
        // makes reload, canGoBack and goBack silent no-ops afterwards.
        removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
