/*
 * Drives the in-app update flow from start to finish. Each test writes an upgrade.json into the
 * server's state folder, either through serverOffers or directly, then launches SplashActivity
 * into MainActivity and waits for the UpgradeAppRespBean answer. It then works the
 * VersionDialogActivity dialog, the PermissionDialogActivity request and the download.
 * openMainAndUpgradeDialog must come before answerPermission, and answerPermission only after
 * commit was clicked, since each takes the next activity AppDriver reports. The shared main field
 * holds the MainActivity controller for tearDown, and ShadowProcess's kill record tells whether a
 * forced update ended the app.
 */
package com.cyvozo.braintrain;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvozo.braintrain.api.model.RespBean.UpgradeAppRespBean;
import com.cyvozo.braintrain.checkversion.core.PermissionDialogActivity;
import com.cyvozo.braintrain.checkversion.util.VersionStorage;
import com.cyvozo.braintrain.checkversion.v2.ui.VersionDialogActivity;
import com.cyvozo.braintrain.ui.activity.MainActivity;
import com.cyvozo.braintrain.ui.activity.SplashActivity;
import com.cyvozo.braintrain.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the update check on MainActivity's start, the upgrade dialog, the download and the forced exits.
 * The stand-in answers from the upgrade.json each test writes into its state folder.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private Application app;
    /**
     * Kept so tearDown can destroy the MainActivity of the latest launch; openMainAndAwaitAnswer
     * replaces it on every launch.
     */
    private ActivityController<MainActivity> main;
    /**
     * The VersionDialogActivity found by openMainAndUpgradeDialog, kept so a test can check that
     * it finishes.
     */
    private Activity dialogActivity;

    @Before
    public void setUp() throws Exception {
        // Started before each test, ahead of any upgrade.json written into its state folder.
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // MainActivity stays on EventBus until destroyed; later tests must not reach it.
        if (main != null) {
            main.pause().stop().destroy();
            // Clearing main lets a test call tearDown itself between two launches without the
            // @After call destroying the same controller again.
            main = null;
        }
    }

    @Test
    public void optionalUpdateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // With minForceUpdate 0 the update is optional, and the two log entries are expected
        // joined by a newline in tv_msg.
        serverOffers("1.1.0", 0, "[\"新增逻辑课\",\"修复已知问题\"]");
        Dialog dialog = openMainAndUpgradeDialog();
        assertEquals("新增逻辑课\n修复已知问题", text(dialog, R.id.tv_msg));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.versionchecklib_version_dialog_cancel).getVisibility());

        // Commit leads to the storage permission request, and the install intent is looked for
        // only after the grant.
        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        Intent install = AppDriver.nextIntent(10000);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must match the served APK byte for byte.
        File apk = new File(VersionStorage.getVersionDir(), "braintrain.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/braintrain.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        assertTrue(install.getData().toString().endsWith("/AllenVersionPath/braintrain.apk"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download used the version_download channel, which must still exist even though its
        // notification is gone at the end.
        assertNotNull(notifications.getNotificationChannel("version_download"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty()); // cancelled when done
        // Unlike the forced case, the process is left running.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void cancelClosesTheDialogWithTheDefaultPrompt() throws Exception {
        // An empty log array yields the default prompt checked next.
        serverOffers("2.0", 0, "[]");
        Dialog dialog = openMainAndUpgradeDialog();
        assertEquals("是否立刻升级", text(dialog, R.id.tv_msg));

        dialog.findViewById(R.id.versionchecklib_version_dialog_cancel).performClick();
        // Idling the main looper lets the dismissal and finish posted by the click run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(dialogActivity.isFinishing());
        // Cancel starts no further activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateHasNoCancelSwallowsBackAndExitsWhenTheDownloadStarts() throws Exception {
        // minForceUpdate 100 makes the update forced, and a null log list yields a different
        // default text than the empty list in the cancel test.
        serverOffers("1.0.1", 100, "null");
        Dialog dialog = openMainAndUpgradeDialog();
        assertEquals("立刻升级", text(dialog, R.id.tv_msg));
        assertEquals(View.GONE, dialog.findViewById(R.id.versionchecklib_version_dialog_cancel).getVisibility());
        // The back press is consumed, so the dialog cannot be dismissed that way.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        // The kill waits for the permission answer: clicking commit alone leaves the process
        // alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // MainActivity is finishing too, so the app closes along with the process.
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void forcedUpdateExitsOnAPermissionDenialAndWhenMainResumes() throws Exception {
        serverOffers("1.0.1", 100, "[\"必须升级\"]");
        openMainAndUpgradeDialog().findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        // A denial shows the write-permission toast and, for a forced update, still ends the
        // process.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.versionchecklib_write_permission_deny), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Destroys the first MainActivity and clears main before the second launch.
        tearDown();

        // The kill record is cleared so the second half checks afresh that showing the forced
        // dialog alone does not kill the process.
        ShadowProcess.clearKilledProcesses();
        openMainAndUpgradeDialog();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Pausing and resuming MainActivity again with the forced update pending ends the process.
        main.pause().resume();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aFailedDownloadLeavesTheFailureNotificationAndInstallsNothing() throws Exception {
        // Written directly because serverOffers always uses media/braintrain.apk; here apkUrl
        // points at media/missing.apk, so the download fails.
        Files.write(new File(AppDriver.server().stateDir(), "upgrade.json").toPath(), ("{\"latestVersion\":\"1.2\","
                + "\"apkUrl\":\"media/missing.apk\",\"minForceUpdate\":0,\"updateLogs\":[]}").getBytes("UTF-8"));
        openMainAndUpgradeDialog().findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until exactly one notification remains and its text is the failure text.
        AppDriver.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1 && "下载失败".equals(
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)), 10000);
        // No install intent follows a failed download.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noDialogWithoutAnApkUrlOrOnAFailedAnswer() throws Exception {
        // latestVersion 1.0.0 with a forced minimum still brings a successful answer with code 0,
        // yet no dialog activity is started.
        serverOffers("1.0.0", 100, "[\"当前版本\"]");
        assertEquals("0", openMainAndAwaitAnswer().getCode());
        assertNull(shadowOf(app).getNextStartedActivity());
        tearDown();

        // A truncated JSON body makes the check answer with code 500, and again nothing opens.
        Files.write(new File(AppDriver.server().stateDir(), "upgrade.json").toPath(), "{".getBytes("UTF-8"));
        assertEquals("500", openMainAndAwaitAnswer().getCode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void serverOffers(String latestVersion, int minForceUpdate, String updateLogs) throws Exception {
        // For example, serverOffers("2.0", 0, "[]") writes latestVersion 2.0, apkUrl
        // media/braintrain.apk, minForceUpdate 0 and an empty updateLogs. updateLogs is inserted
        // raw, so both "null" and an array literal pass through.
        String json = "{\"latestVersion\":\"" + latestVersion + "\",\"apkUrl\":\"media/braintrain.apk\","
                + "\"minForceUpdate\":" + minForceUpdate + ",\"updateLogs\":" + updateLogs + "}";
        Files.write(new File(AppDriver.server().stateDir(), "upgrade.json").toPath(), json.getBytes("UTF-8"));
    }

    /** Launches the app (guide already seen) and waits until MainActivity has the update check's answer. */
    private UpgradeAppRespBean openMainAndAwaitAnswer() throws Exception {
        PreferenceHelper.saveBoolean("first_installed", false);
        // Created before the launch so the UpgradeAppRespBean posted while MainActivity starts is
        // caught by the await below.
        AppDriver.Events events = new AppDriver.Events();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // MainActivity is built by hand from the intent SplashActivity started, so the test owns
        // its controller.
        main = Robolectric.buildActivity(MainActivity.class, AppDriver.nextIntent(10000)).setup();
        // The splash is torn down once MainActivity is up.
        splash.pause().stop().destroy();
        UpgradeAppRespBean answer = events.await(UpgradeAppRespBean.class, 10000);
        // Idling after the answer runs the main-thread work it triggered, such as starting the
        // dialog activity.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private Dialog openMainAndUpgradeDialog() throws Exception {
        openMainAndAwaitAnswer();
        // The next activity after the answer must be the update dialog, and its Dialog is the
        // latest one Robolectric recorded.
        dialogActivity = AppDriver.next(10000);
        assertTrue(dialogActivity instanceof VersionDialogActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The storage permission is asked through PermissionDialogActivity; the user answers. */
    private void answerPermission(int result) throws Exception {
        Activity permission = AppDriver.next(10000);
        assertTrue(permission instanceof PermissionDialogActivity);
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        // Exactly one permission, the external storage write, must be requested.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        shadowOf(app).getNextStartedActivity(); // the system's permission prompt
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The shadow's permission state is made to match the answer before the callback, so a
            // grant is recorded only for PERMISSION_GRANTED.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The result is fed back with the request's own code and permissions, and the activity
        // must then close whatever the answer.
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        assertTrue(permission.isFinishing());
        // Idling runs the work the answer posted, such as the download start or the exit.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
