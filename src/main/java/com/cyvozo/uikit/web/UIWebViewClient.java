/*
 * Adds nothing to WebViewClient. UIWebView.loadUrl passes non-http URLs to its
 * shouldOverrideUrlLoading.
 */
package com.cyvozo.uikit.web;

import android.webkit.WebViewClient;

public class UIWebViewClient extends WebViewClient {
}
