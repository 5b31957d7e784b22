/*
 * Exercises HomeworkFinishedActivity, the report screen. It loads a report URL built from the
 * "data" bundle's id, course name and tag plus the login token, and it finishes at once when any
 * of the three is missing. Its save and share buttons need the storage permission, a WebView that
 * has size and content, and, for sharing, an installed WeChat package. ShadowRenderedWebView gives
 * the WebView a real measured size, frame and content height so the page can be drawn; without it,
 * save and share only toast that the report is not ready. setUp marks external storage as mounted
 * for every test, because saving writes to a folder on it.
 */
package com.cyvozo.braintrain;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.cyvozo.braintrain.ui.activity.HomeworkActivity;
import com.cyvozo.braintrain.ui.activity.HomeworkFinishedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.net.URLEncoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Job 14: the report page (HomeworkShareFragment on HomeworkFinishedActivity), its saving and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppDriver.Case {

    /** Robolectric's WebView (no engine behind it) neither takes its size nor renders: this one does both. */
    @Implements(WebView.class)
    public static class ShadowRenderedWebView extends ShadowWebView {
        /**
         * RealObject injects the WebView being shadowed, so the overrides can call View's own
         * methods on that instance.
         */
        @RealObject
        private WebView webView;

        /**
         * Through reflector, Direct calls View's real setFrame and bypasses the shadow, so the
         * WebView keeps the layout bounds its parent assigns.
         */
        @ForType(View.class)
        interface ViewFrame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        @Implementation
        protected void onMeasure(int widthSpec, int heightSpec) {
            // setMeasuredDimension is protected on View, hence the reflective call. The view takes
            // the size carried in each spec whatever the mode, so a 400-pixel width spec measures
            // 400 wide.
            ReflectionHelpers.callInstanceMethod(View.class, webView, "setMeasuredDimension",
                    ClassParameter.from(int.class, View.MeasureSpec.getSize(widthSpec)),
                    ClassParameter.from(int.class, View.MeasureSpec.getSize(heightSpec)));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(ViewFrame.class, webView).setFrame(left, top, right, bottom);
        }

        @Implementation
        protected int getContentHeight() {
            // A fixed content height of 600 at scale 1 gives the page a nonzero height to capture.
            return 600;
        }

        @Implementation
        protected float getScale() {
            return 1f;
        }
    }

    @Before
    public void setUp() {
        // the app settles its storage folder once (at the profile form after login)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void finishedScreenShowsTheReportOfTheUsersStoredAnswers() throws Exception {
        AppDriver.launchAndLogIn("13833330001");
        Activity work = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomeworkActivity.class)
                .putExtra("data", args("113", "数一数", "3-6岁 观察力")));
        // Wait until the lesson's question view exists before tapping an option.
        AppDriver.waitFor(() -> work.findViewById(R.id.tv_question) != null, 10000);
        work.findViewById(R.id.layout_option_b).performClick(); // right
        // Idle so the tapped answer is handled and stored before the report is opened.
        AppDriver.idle(1100);

        Activity report = openReport("113", "数一数", "3-6岁 观察力");
        String url = shadowOf((WebView) report.findViewById(R.id.web)).getLastLoadedUrl();
        // The name and tag are URL-encoded as the app sends them; a token must follow the prefix,
        // which is why the length check requires more than the prefix.
        String prefix = base + "reportforapp?courseId=113&courseName=" + URLEncoder.encode("数一数", "UTF-8")
                + "&courseTag=" + URLEncoder.encode("3-6岁 观察力", "UTF-8") + "&token=";
        assertTrue(url, url.startsWith(prefix) && url.length() > prefix.length());
        // The expected page reflects the single answer given above: the first question is right,
        // and the second is listed as unanswered.
        String page = HomeworkTest.awaitReport(url, "答对了 1 / 2 题");
        assertTrue(page, page.contains("<title>数一数 学习报告</title>"));
        assertTrue(page, page.contains("数一数，图里有几个点？ ✔ 答对了"));
        assertTrue(page, page.contains("三角形有几条边？ 未作答"));

        report.findViewById(R.id.iv_back).performClick();
        assertTrue(report.isFinishing());
    }

    @Test
    public void closesAtOnceWithoutIdNameOrTag() throws Exception {
        // A null tag is enough to finish the screen, and so is an intent with no "data" bundle at
        // all.
        assertTrue(openReport("113", "数一数", null).isFinishing());
        assertTrue(AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomeworkFinishedActivity.class)).isFinishing());
    }

    @Test
    public void saveAsksForStorageAndBothWaitForThePageAndShareNeedsWeChat() throws Exception {
        AppDriver.launchAndLogIn("13833330002");
        Activity report = openReport("111", "找不同", "3-6岁 观察力");
        report.findViewById(R.id.layout_save).performClick();
        // Saving first requests write permission. Granting it through onRequestPermissionsResult
        // resumes the save, which then stops at the not-ready toast because the default WebView
        // shadow has no size.
        ShadowActivity.PermissionsRequest request = shadowOf(report).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        report.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("请等待课后报告生成", AppDriver.toast()); // the page has no size yet

        report.findViewById(R.id.layout_wxhy).performClick();
        // The WeChat check comes before the page check: without the package the share asks for an
        // install, and with it the share reaches the same not-ready toast.
        assertEquals("请先安装微信app", AppDriver.toast());
        installWeChat();
        report.findViewById(R.id.layout_wxpyq).performClick();
        assertEquals("请等待课后报告生成", AppDriver.toast());
    }

    @Test
    @Config(shadows = ShadowRenderedWebView.class)
    public void theRenderedPageIsSavedForTheGalleryAndSharedToWeChat() throws Exception {
        AppDriver.launchAndLogIn("13833330003");
        // Granting the permission in advance sends the save straight to drawing and writing the
        // file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity report = openReport("111", "找不同", "3-6岁 观察力");

        report.findViewById(R.id.layout_save).performClick();
        assertEquals("已保存到相册", AppDriver.toast());
        // The media scanner shadow records the path the app hands it. The file is named
        // courseId_courseName.jpg under the app's homework folder and must not be empty.
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(saved.getPath(), saved.getPath().endsWith("/ZMBrainTrain/homework/111_找不同.jpg"));
        assertTrue(saved.length() > 0);

        installWeChat();
        report.findViewById(R.id.layout_wxhy).performClick();
        AppDriver.idle(100);
        assertEquals("分享成功", AppDriver.toast());

        // re-created (a rotation): one report, with its page and the name of its file
        String url = shadowOf((WebView) report.findViewById(R.id.web)).getLastLoadedUrl();
        Activity again = AppDriver.recreate(report);
        AppDriver.idle(100);
        // Re-creation restores the one fragment instead of adding a second, reloads the same URL,
        // and saves under the same file name, so the recorded path set still holds a single entry.
        assertEquals(1, ((FragmentActivity) again).getSupportFragmentManager().getFragments().size());
        assertEquals(url, shadowOf((WebView) again.findViewById(R.id.web)).getLastLoadedUrl());
        again.findViewById(R.id.layout_save).performClick();
        assertEquals("已保存到相册", AppDriver.toast());
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    /** The report screen with the extras the lesson screen gives it, laid out. */
    private Activity openReport(String id, String name, String tag) throws Exception {
        Activity report = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomeworkFinishedActivity.class)
                .putExtra("data", args(id, name, tag)));
        // Idle so layout and the page load run before the caller taps anything.
        AppDriver.idle(100);
        return report;
    }

    private static Bundle args(String id, String name, String tag) {
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putString("courseName", name);
        data.putString("courseTag", tag);
        return data;
    }

    /**
     * A PackageInfo carrying only the WeChat package name is enough for the app's installed-WeChat
     * check.
     */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}
