/*
 * Robolectric tests of the profile form, reached through a new user's login. Each test logs in
 * with its own phone number, because the server keeps accounts for the whole JVM and only a new
 * user's login opens the form. The tests click through the form and feed permission results and
 * picked or captured images back through shadow activity calls. They then wait for the uploaded
 * avatar in UserDatabase or for the next screen. Helpers turn the date dialog's NumberPicker
 * wheels and build solid PNGs as input images.
 */
package com.cyvozo.braintrain;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.braintrain.ui.activity.CompleteInfoActivity;
import com.cyvozo.braintrain.ui.activity.MainActivity;
import com.cyvozo.braintrain.util.UserDatabase;
import com.cyvozo.braintrain.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile form: fields, the date picker, the avatar from album or camera, and submit. */
@RunWith(RobolectricTestRunner.class)
public class CompleteInfoTest extends AppDriver.LoggedOutCase {

    @Before
    public void setUp() {
        // The avatar is saved under the external storage directory, so the storage state is set to
        // mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void theFormSavesTheChildWithAnAlbumAvatarAndOpensMainWithThePrepareDialog() throws Exception {
        AppDriver.launchMain();
        Activity form = AppDriver.logIn("13900002001", true); // a new user: login opens the form
        assertTrue(form instanceof CompleteInfoActivity);
        // The surrounding spaces are trimmed on save, as the name asserted at the end shows.
        AppDriver.type(form, R.id.et_name, " 小明Tom ");
        // tv_boy stores sex 0, checked at the end.
        form.findViewById(R.id.tv_boy).performClick();
        pickDate(form, 2017, 6, 15);
        assertEquals("2017-06-15", AppDriver.text(form, R.id.tv_date));

        form.findViewById(R.id.iv_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Album access asks only for storage permission, which the test grants by calling the
        // result method directly.
        assertArrayEquals(storage, shadowOf(form).getLastRequestedPermission().requestedPermissions);
        // Request code 0 is passed as is; the camera test passes the code from the recorded
        // request instead.
        form.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = startedForResult(form, Intent.ACTION_PICK);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picked URI resolves to a 300x180 PNG, so the form has to crop it to a square.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png(300, 180)));
        // The album answers with the image URI as the data of the result.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        String url = awaitUploadedAvatar();

        // cropped 1:1 to a 200x200 JPEG in the save dir, and uploaded
        assertTrue(url.startsWith(AppDriver.server().baseUrl() + "uploads/"));
        // Exactly one file: the crop is kept in the save directory, and nothing else is stored
        // beside it.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "ZMBrainTrain/avatar").listFiles();
        assertEquals(1, saved.length);
        Bitmap crop = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(200, crop.getWidth());
        assertEquals(200, crop.getHeight());
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        assertTrue(saved[0].getName().endsWith(".jpeg") && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8); // JPEG

        // The album and crop flow also queued started activities; clearing them makes next()
        // return the screen that the submit opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        form.findViewById(R.id.tv_complete).performClick();
        Activity main = AppDriver.next(10000);
        assertTrue(main instanceof MainActivity);
        assertTrue(form.isFinishing());
        assertEquals("完善信息成功", AppDriver.toast());
        assertTrue(main.getIntent().getBooleanExtra("extra_show_prepare_ok_dialog", false)); // firstLogin "0"
        // The prepare dialog is recognised as a showing dialog that has a tv_ok button.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_ok) != null));
        UserInfo user = UserSession.getInstance().getUserInfo();
        assertEquals("小明Tom", user.getName());
        assertEquals(0, user.getSex());
        assertEquals("2017-06-15", user.getBirthday());
        assertEquals(url, user.getAvatar());
        // The server assigns the child id; only its form, C followed by digits, is checked.
        assertTrue(user.getChildId().matches("C\\d+"));
    }

    @Test
    public void theFieldsAreCheckedAndTheFormReopensOnTheSavedProfile() throws Exception {
        AppDriver.launchMain();
        Activity form = AppDriver.logIn("13900002002", true);
        View submit = form.findViewById(R.id.tv_complete);
        View boy = form.findViewById(R.id.tv_boy);
        View girl = form.findViewById(R.id.tv_girl);
        form.findViewById(R.id.ll_date).performClick(); // the picker: 2000-01-01 .. today, on today
        List<NumberPicker> wheels = wheels(ShadowDialog.getLatestDialog());
        Calendar today = Calendar.getInstance();
        // The wheels are year, month and day in layout order; in the current year, the month and
        // day top out at today.
        assertEquals(2000, wheels.get(0).getMinValue());
        assertEquals(today.get(Calendar.YEAR), wheels.get(0).getMaxValue());
        assertEquals(today.get(Calendar.YEAR), wheels.get(0).getValue());
        assertEquals(today.get(Calendar.MONTH) + 1, wheels.get(1).getMaxValue());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), wheels.get(2).getMaxValue());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), wheels.get(2).getValue());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();

        // A non-empty name with a sex and a date is enough to enable submit; the name's characters
        // are checked only on submit, which gives the toast below.
        AppDriver.type(form, R.id.et_name, "@_@");
        boy.performClick();
        assertFalse(submit.isEnabled());
        // A leap day is accepted.
        pickDate(form, 2016, 2, 29);
        assertTrue(submit.isEnabled());
        boy.performClick(); // a second tap clears the sex
        assertFalse(boy.isSelected() || submit.isEnabled());
        boy.performClick();
        girl.performClick(); // the other option moves the choice
        assertTrue(girl.isSelected() && !boy.isSelected() && submit.isEnabled());
        submit.performClick();
        // The form stays up after the rejected name, and the corrected name then submits.
        assertEquals("仅支持中英文及数字", AppDriver.toast());
        AppDriver.type(form, R.id.et_name, "小红");
        submit.performClick();
        FragmentActivity main = (FragmentActivity) AppDriver.next(10000);
        // Tears down the form, which has finished itself after the successful submit.
        AppDriver.destroy(form);

        // the profile tab's complete row opens the form again, filled from the session
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        LoginTest.userFragment(main).getView().findViewById(R.id.layout_complete).performClick();
        Activity again = AppDriver.next(5000);
        assertEquals("小红", AppDriver.text(again, R.id.et_name));
        assertTrue(again.findViewById(R.id.tv_girl).isSelected());
        assertEquals("2016-02-29", AppDriver.text(again, R.id.tv_date));
        assertTrue(again.findViewById(R.id.tv_complete).isEnabled());
        again.findViewById(R.id.ll_date).performClick();
        wheels = wheels(ShadowDialog.getLatestDialog());
        // The picker opens on the saved date rather than on today.
        assertEquals(Arrays.asList(2016, 2, 29), Arrays.asList(wheels.get(0).getValue(), wheels.get(1).getValue(), wheels.get(2).getValue()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        again.findViewById(R.id.tv_complete).performClick();
        Activity main2 = AppDriver.next(10000);
        assertFalse(main2.getIntent().getBooleanExtra("extra_show_prepare_ok_dialog", true)); // no longer the first
    }

    @Test
    public void theCameraAsksForCameraAndStorageAndADenialDoesNothing() throws Exception {
        AppDriver.launchMain();
        Activity form = AppDriver.logIn("13900002004", true);
        form.findViewById(R.id.iv_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        // The camera asks for storage and camera together, in that order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, asked.requestedPermissions);
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A single denial is enough: no capture intent was started.
        assertNull(startedForResult(form, MediaStore.ACTION_IMAGE_CAPTURE));

        // granted in the settings: the camera opens at once and writes where the picker asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        form.findViewById(R.id.iv_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent capture = startedForResult(form, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.cyvozo.braintrain", output.getAuthority());
        // The URI path after "/external/" maps onto the external storage directory, where the test
        // writes the photo as the camera would.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(160, 240));
        }
        // No data intent: the camera's result reaches the form only through the file at
        // EXTRA_OUTPUT.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(awaitUploadedAvatar().startsWith(AppDriver.server().baseUrl() + "uploads/"));
    }

    /** Turns the wheels of the date picker as a user does and taps its finish button. */
    static void pickDate(Activity form, int year, int month, int day) {
        form.findViewById(R.id.ll_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = wheels(picker);
        // The order matters, because the month and day ranges depend on the year and month already
        // chosen (in the current year, the month tops out at today's).
        int[] values = {year, month, day};
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            // NumberPicker.setValue does not notify the listener, so the listener is called
            // directly with the old and new value.
            wheel.setValue(values[i]);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
        }
        picker.findViewById(R.id.tv_finish).performClick();
        // tv_finish must close the dialog.
        assertFalse(picker.isShowing());
    }

    private static List<NumberPicker> wheels(Dialog picker) {
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        return wheels;
    }

    /**
     * Depth-first in child order, so the wheels come out as laid out; a picker's own children are
     * not searched.
     */
    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /** The next intent the form started for a result with the action (permission requests skipped), or null. */
    private static Intent startedForResult(Activity form, String action) {
        // Each call removes an entry from the queue, so non-matching starts such as permission
        // requests are consumed, and a later call sees only newer ones.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(form).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(started.intent.getAction())) {
                return started.intent;
            }
        }
        return null;
    }

    private static String awaitUploadedAvatar() {
        // Polls until the upload has stored a URL; a new user's avatar starts empty.
        AppDriver.waitFor(() -> !TextUtils.isEmpty(UserDatabase.getInstance().loadUser().getAvatar()), 10000);
        return UserDatabase.getInstance().loadUser().getAvatar();
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill keeps the image simple; PNG is lossless, so the quality argument of 100 has
        // no effect.
        bitmap.eraseColor(0xff3399cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
