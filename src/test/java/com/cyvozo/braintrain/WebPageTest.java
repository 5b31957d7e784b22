/*
 * Drives the web page screen through Robolectric: one test opens it from the login screen's
 * agreement link, the other starts it with a URL extra. Both reach the inner WebView through
 * webView, then check through its shadow what was loaded, reloaded and gone back to, with titles
 * fed to the chrome client by hand.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvozo.braintrain.ui.activity.LoginActivity;
import com.cyvozo.braintrain.ui.activity.WebViewActivity;
import com.cyvozo.uikit.web.UIWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the web page screen (WebViewActivity on UIWebView). Robolectric's WebView loads nothing, so the test
 * fetches the page itself and reports its title and history the way the engine would. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppDriver.Case {

    @Test
    public void agreementPageShowsItsTitleRefreshesGoesBackThroughHistoryThenCloses() throws Exception {
        Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.tv_agreement).performClick();
        Activity page = AppDriver.next(5000);
        WebView web = webView(page);
        String url = base + "agreement";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" app/braintrain"));

        // (?s) lets the dot cross line breaks, so the page collapses to the text between its title
        // tags; a page without them would pass through whole.
        String title = AppDriver.fetch(url).replaceAll("(?s).*<title>(.*)</title>.*", "$1");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // A URL handed over as the title must leave the title view empty instead of showing the
        // address.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, base + "courseinfo"); // a page without a title
        assertEquals("", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        page.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Two history entries make canGoBack true, so the first back press must step back in the
        // page and not close it.
        ShadowWebView history = shadowOf(web);
        history.pushEntryToHistory(url);
        history.pushEntryToHistory(base + "courseinfo"); // a link followed on the page
        page.onBackPressed();
        assertEquals(1, history.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // After that one goBack the shadow has no earlier entry, so this press must finish the
        // activity.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEncodedUrlIsDecodedTheCloseButtonClosesAndNoUrlClosesAtOnce() throws Exception {
        String url = base + "introduction?type=1";
        // The extra holds the URL Uri-encoded, so the screen must decode ? and = before loading
        // for the assertion below to match.
        Activity page = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("braintrain.intent.extra.WEBVIEW_URL", Uri.encode(url)));
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
        page.findViewById(R.id.tv_finish).performClick();
        assertTrue(page.isFinishing());

        assertTrue(AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)).isFinishing());
    }

    private static WebView webView(Activity page) {
        // Expects the UIWebView as the first child of web_p; another layout breaks this cast.
        return ((UIWebView) ((ViewGroup) page.findViewById(R.id.web_p)).getChildAt(0)).getWebView();
    }
}
