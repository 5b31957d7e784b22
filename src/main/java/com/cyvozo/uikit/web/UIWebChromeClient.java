/*
 * Chrome client for UIWebView that drives an optional progress bar from page load progress. It
 * passes page titles to WebCallback and answers file-chooser requests by opening a system chooser
 * for images. The Uri[] callback from the page is kept until the activity gets its result with
 * request code 2, and the host reads it through getUploadMessageForAndroid5 to deliver the picked
 * files. The context passed in must be an Activity, because the chooser is started from it.
 */
package com.cyvozo.uikit.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class UIWebChromeClient extends WebChromeClient {

    private ProgressBar progressbar;
    private WebCallback mWebCallback;
    private ValueCallback<Uri> mUploadMessage;
    private Context mContext;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    public UIWebChromeClient(Context context, WebCallback webCallback, ProgressBar
            progressBar) {
        this.mWebCallback = webCallback;
        this.progressbar = progressBar;
        this.mContext = context;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    public ValueCallback<Uri[]> getUploadMessageForAndroid5() {
        return mUploadMessageForAndroid5;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // A null bar is allowed, for example when UIWebView was built without one. All progress
        // updates are then skipped.
        if (progressbar != null) {
            // At 100 the bar stays visible for 200 ms and is then hidden. Any lower value makes
            // the bar visible again, so the next page load shows it without any other code.
            if (newProgress == 100) {
                progressbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                    }
                }, 200l);//200毫秒后隐藏进度条
            } else {
                if (progressbar.getVisibility() == View.GONE) {
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
            progressbar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mWebCallback != null) {
            mWebCallback.onTitleReceived(title);
        }
        super.onReceivedTitle(view, title);
    }

    //For Android 5.0+
    @Override
    public boolean onShowFileChooser(
            WebView mWebView, ValueCallback<Uri[]>
            filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells WebView that the app owns this request. The stored callback must
        // then be invoked later, from the activity result, with the chosen Uris or null.
        openFileChooserImplForAndroid5(filePathCallback);
        return true;
    }

    // For Android > 5.0
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        // Stored before the chooser starts so the result handler can find it; each new request
        // replaces the previous callback.
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        ((Activity) mContext).startActivityForResult(chooserIntent, 2);
    }
}
