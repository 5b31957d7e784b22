/*
 * Portrait in-app browser for a URL passed as an intent extra. initView finishes and returns early
 * when the URL is missing or empty. Otherwise it builds a UIWebView in code, appends "
 * app/braintrain" to its user agent, wires the close and refresh buttons and loads the decoded
 * URL. Back walks the web history before closing the activity, and page titles feed the header.
 */
package com.cyvozo.braintrain.ui.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvozo.braintrain.R;
import com.cyvozo.uikit.web.UIWebView;
import com.cyvozo.uikit.web.UIWebViewClient;
import com.cyvozo.uikit.web.WebCallback;

public class WebViewActivity extends BaseActivity implements WebCallback {

    private UIWebView webView;
    private String pageUrl;

    private TextView titleView;

    @Override
    protected boolean usesEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * parseUrlExtra has to run first; on false the activity is already finishing, and no layout or
     * web view is created.
     */
    protected void initView() {
        setSlideTransition();

        if (!parseUrlExtra()) {
            return;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        setContentView(R.layout.activity_web_view);
        LinearLayout webContainer = findView(R.id.web_p); //webView 容器
        TextView finishButton = findView(R.id.tv_finish);
        titleView = findView(R.id.tv_title);
        ImageView refreshBtn = findView(R.id.refresh);
        webView = new UIWebView(this);

        /**
         * 追加UA标识
         */
        String userAgent = webView.getSettings().getUserAgentString();
        // The existing user agent is kept and only suffixed, so pages still see the normal browser
        // string.
        webView.setUserAgent(userAgent + " app/braintrain");
        // Match-parent width and height with weight 1, so the web view fills the container.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));   //填充至容器
        webContainer.addView(webView);   //webView  添加到容器
        webView.setClients(this, new UIWebViewClient());

        webView.setLayerType(View.LAYER_TYPE_NONE, null);

        //关闭
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //刷新
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check guards against initView having returned before webView was
                // created.
                if (webView != null) {
                    webView.reload();
                }
            }
        });

        // Loads pageUrl, which parseUrlExtra has already Uri-decoded.
        webView.loadUrl(pageUrl);
    }

    /**
     * Returns false and finishes when the extra is absent or empty. Otherwise the URL is decoded
     * once, so for example "a%20b" becomes "a b".
     */
    private boolean parseUrlExtra() {
        if (getIntent().hasExtra("braintrain.intent.extra.WEBVIEW_URL")) {
            pageUrl = getIntent().getStringExtra("braintrain.intent.extra.WEBVIEW_URL");
        }
        if (TextUtils.isEmpty(pageUrl)) {
            finish();
            return false;
        } else {
            pageUrl = Uri.decode(pageUrl);
        }
        return true;
    }

    @Override
    public void onBackPressed() {  //点击返回键 关闭浏览器
        // Goes back through the page history while there is any; only an empty history closes the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // webView is null when initView returned early, so destroy is skipped in that case.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Jump requests from the page are ignored.
     */
    @Override
    public void onJumpRequested(int operateId, String param) {

    }

    @Override
    public void onTitleReceived(String title) {
        // Any title containing "http" is replaced with an empty header; other titles are shown as
        // received.
        if (!title.contains("http")) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }
}
