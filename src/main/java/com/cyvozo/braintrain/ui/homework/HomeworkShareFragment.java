/*
 * Shows a report page in a WebView and lets the user share or save an image of the whole page.
 * newInstance stores the URL and the two file-name parts in arguments, and onAttach reads them
 * back. onCreateView turns on whole-document drawing before inflating, then binds the views and
 * sets up and loads the WebView. The two share buttons check that WeChat is installed, and the
 * save button goes through HomeworkSharePermissions, which calls saveScreenshot once storage
 * permission is held. Sharing and saving both first draw the WebView into the screenshot bitmap
 * with captureScreen, and onDestroy recycles that bitmap and destroys the WebView.
 */
package com.cyvozo.braintrain.ui.homework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.util2.AnalyticsUtil;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.braintrain.util2.ImageSaveUtils;

import java.util.List;

public class HomeworkShareFragment extends BaseFragment {

    WebView webView;
    private Context context;

    private String url;
    /**
     * Holds the latest page capture; each captureScreen call replaces it, and onDestroy recycles
     * it.
     */
    private Bitmap screenshot;

    private String homeworkId;
    private String courseName;

    @Override
    protected boolean usesEventBus() {
        return false;
    }

    /**
     * url, homeworkId and courseName are kept in the arguments, which a re-created fragment gets
     * back, and read into fields on attach. url is what lazyLoad opens, and homeworkId and
     * courseName together name the saved image file.
     */
    public static HomeworkShareFragment newInstance(String url, String homeworkId, String courseName){

        HomeworkShareFragment fragment = new HomeworkShareFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", homeworkId);
        args.putString("tag2", courseName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The keys must match the ones newInstance writes: "title" holds the homework id and
        // "tag2" the course name.
        url = getArguments().getString("url");
        homeworkId = getArguments().getString("title");
        courseName = getArguments().getString("tag2");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On Lollipop and later a WebView draws only its visible part unless this is called before
        // any WebView is created, so it must come before inflating the layout; captureScreen
        // relies on drawing the full page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        View view = inflater.inflate(R.layout.fragment_homework_finished, container, false);
        initViews(view);
        lazyLoad();
        return view;
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews(View view) {
        // The three button layouts are only registered for clicks here; onClick handles their ids.
        findClickableView(view, R.id.layout_wxhy);
        findClickableView(view, R.id.layout_wxpyq);
        findClickableView(view, R.id.layout_save);
        webView = findView(view, R.id.web);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_homework_finished;
    }

    @Override
    public void lazyLoad() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.supportMultipleWindows();
        webSettings.setAllowContentAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Replaces the default user agent string entirely rather than adding to it.
        webSettings.setUserAgentString("BrainTrainAndroidApp");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setDrawingCacheEnabled(true);
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {

            // Links open inside this WebView; returning true tells the WebView that the load was
            // handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            protected void finalize() throws Throwable {
                super.finalize();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_wxhy:
                // Each button logs its own analytics event before acting, even when the share is
                // then refused.
                AnalyticsUtil.trackEvent(activity, "report_share_wx_hy_click");
                // Without WeChat installed, a toast asks the user to install it and nothing is
                // shared.
                if (isWeChatInstalled(context)) {
                    share(SHARE_MEDIA.WEIXIN);
                } else {
                    AppUtil.showToast("请先安装微信app");
                }
                break;
            case R.id.layout_wxpyq:
                AnalyticsUtil.trackEvent(activity, "report_share_wx_pyq_click");
                if (isWeChatInstalled(context)) {
                    share(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    AppUtil.showToast("请先安装微信app");
                }
                break;
            case R.id.layout_save:
                AnalyticsUtil.trackEvent(activity, "report_save_click");
                HomeworkSharePermissions.saveScreenshotWithPermission(this);
                break;
        }
    }

    /**
     * 微信是否安装
     */
    public static boolean isWeChatInstalled(Context context) {
        // Scans every installed package for the exact WeChat package name; a null list or no match
        // gives false.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 分享到微信朋友或者朋友圈
     *
     * @param platform SHARE_MEDIA.WEIXIN(朋友),SHARE_MEDIA.WEIXIN_CIRCLE(朋友圈)
     */
    public void share(SHARE_MEDIA platform) {
        // Nothing is shared if the capture fails or leaves no bitmap; the capture's own toast is
        // then the only feedback.
        if (captureScreen()) {
            if (null != screenshot) {
                // The same bitmap serves as both the image and its thumbnail, compressed by
                // quality, and shareListener turns the outcome into a toast.
                UMImage image = new UMImage(context, screenshot);
                image.setThumb(new UMImage(context, screenshot));
                image.compressStyle = UMImage.CompressStyle.QUALITY;
                new ShareAction(getActivity()).setPlatform(platform)
                        .withMedia(image)
                        .setCallback(shareListener)
                        .share();
            }
        }

    }

    /**
     * 截图
     */
    public boolean captureScreen() {
        try {
            // The height is the content height scaled to screen pixels: a scale of 2.0 and a
            // content height of 1500 give a 3000-pixel-tall bitmap, which covers the part scrolled
            // out of view.
            int width = webView.getWidth();
            int height = (int) (webView.getScale() * webView.getContentHeight());
            screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshot);
            webView.draw(canvas);
        }catch(IllegalArgumentException e){
            AppUtil.showToast("请等待课后报告生成");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 保存到本地
     */
    public void saveScreenshot() {
        // Saves only after a fresh capture succeeds; HomeworkSharePermissions calls this once
        // storage permission is held.
        if (captureScreen()) {
            if (null != screenshot) {
                // The file name joins homeworkId and courseName with an underscore, so "3" and
                // "Report" give "3_Report". A null part becomes the text "null".
                final String fileName = homeworkId + '_' + courseName;
                ImageSaveUtils.saveBitmap(context, screenshot, fileName);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the capture's pixel memory and clears the field, then destroys the WebView when
        // the fragment goes.
        if (null != screenshot) {
            screenshot.recycle();
            screenshot = null;
        }
        if (null != webView) {
            webView.destroy();
        }
    }

    /**
     * umeng share listener
     */
    private UMShareListener shareListener = new UMShareListener() {
        // Only the result, error and cancel events give feedback, each as a toast; the start of a
        // share shows nothing.
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            AppUtil.showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            AppUtil.showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            AppUtil.showToast("取消分享");
        }
    };

    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is handed to HomeworkSharePermissions, which acts only on its own request
        // code.
        HomeworkSharePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

}
