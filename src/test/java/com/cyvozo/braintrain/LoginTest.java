/*
 * Drives the login screen against the test server, with external storage reported as mounted. It
 * checks the enable and validation rules on the phone and code fields, the 60 s SMS countdown, and
 * where a login leads: to CompleteInfoActivity for a user with no child, or to MainActivity once a
 * profile exists. After login it checks the session, the AES-encrypted row in user.db and an
 * authenticated user-info call. SMS codes are read back from the test server by phone number.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvozo.braintrain.api.model.RespBean.CompleteInfoRespBean;
import com.cyvozo.braintrain.api.model.RespBean.UserInfoRespBean;
import com.cyvozo.braintrain.api.presenter.AccountPresenter;
import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.braintrain.token.AesCipher;
import com.cyvozo.braintrain.ui.activity.CompleteInfoActivity;
import com.cyvozo.braintrain.ui.activity.LoginActivity;
import com.cyvozo.braintrain.ui.activity.MainActivity;
import com.cyvozo.braintrain.ui.activity.WebViewActivity;
import com.cyvozo.braintrain.ui.homework.UserFragment;
import com.cyvozo.braintrain.util.PreferenceHelper;
import com.cyvozo.braintrain.util.UserDatabase;
import com.cyvozo.braintrain.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login: the field checks, captcha and SMS code with its countdown, login and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppDriver.LoggedOutCase {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void theProfileNameOpensLoginWhichLogsInAndOpensTheForm() throws Exception {
        FragmentActivity main = (FragmentActivity) AppDriver.launchMain();
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(2).performClick();
        // Runs the queued fragment work so UserFragment's view exists before it is looked up.
        shadowOf(getMainLooper()).idle();
        userFragment(main).getView().findViewById(R.id.tv_name).performClick();
        Activity login = AppDriver.next(5000);
        assertTrue(login instanceof LoginActivity);

        TextView count = login.findViewById(R.id.tv_count);
        AppDriver.type(login, R.id.et_phone, "139 0000 1001"); // spaces are dropped
        count.performClick();
        AppDriver.waitFor(() -> AppDriver.toast().equals("验证码已发送"), 10000);
        // The countdown starts at 60, and the button is disabled while it runs.
        assertEquals("60秒后重新获取", count.getText().toString());
        assertFalse(count.isEnabled());
        // The code the server says it sent, looked up by the phone without spaces.
        AppDriver.type(login, R.id.et_verif, AppDriver.server().lastSmsCode("13900001001"));
        login.findViewById(R.id.tv_login).performClick();

        assertTrue(AppDriver.next(10000) instanceof CompleteInfoActivity); // no child yet
        assertTrue(login.isFinishing());
        assertEquals("登录成功", AppDriver.toast());
        UserInfo user = UserSession.getInstance().getUserInfo();
        assertEquals("13900001001", user.getMobile());
        assertEquals("", user.getChildId());
        // The session's access token equals the stored original token.
        assertEquals(PreferenceHelper.getTokenOrigin(), user.getAccessToken());
        // user.db holds mobile and userId AES-encrypted
        Cursor c = UserDatabase.getInstance().getReadableDatabase().rawQuery("SELECT moblie, userId FROM user_info", null);
        assertTrue(c.moveToFirst());
        assertEquals("13900001001", AesCipher.decrypt(c.getString(0)));
        assertEquals(user.getUserId(), AesCipher.decrypt(c.getString(1)));
        c.close();
        // the request id names the user on later calls
        AppDriver.Events events = new AppDriver.Events();
        AccountPresenter.getInstance().getUserInfo("check");
        assertEquals("0", events.await(UserInfoRespBean.class, 10000).getCode());
    }

    @Test
    public void aUserWithAChildGoesStraightToMain() throws Exception {
        AppDriver.launchMain();
        // The first login of a new phone opens the form, which is closed at once without saving.
        AppDriver.destroy(AppDriver.logIn("13900001002", true)); // a new user: the form, closed at once
        AppDriver.Events saved = new AppDriver.Events(); // the profile saved from another device
        // Saves the child's profile under the same account, so the next login finds a child.
        AccountPresenter.getInstance().onComplete("elsewhere", "小刚", 0, "2018-03-04", "");
        assertEquals("0", saved.await(CompleteInfoRespBean.class, 10000).getCode());

        assertTrue(AppDriver.logIn("13900001002", true) instanceof MainActivity);
        // The child id given by the server is C followed by digits.
        assertTrue(UserSession.getInstance().getChildId().matches("C\\d+"));
    }

    @Test
    public void theButtonNeedsBothFieldsAndThePhoneAndCodeAreChecked() throws Exception {
        AppDriver.launchMain();
        Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        TextView button = login.findViewById(R.id.tv_login);
        assertFalse(button.isEnabled());
        AppDriver.type(login, R.id.et_phone, "13900001003");
        assertFalse(button.isEnabled());
        // Spaces are enough to enable the button, but the click still asks for a code, so the code
        // is checked with its spaces removed.
        AppDriver.type(login, R.id.et_verif, "  ");
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals("请输入验证码", AppDriver.toast());

        AppDriver.type(login, R.id.et_phone, "1390000100"); // 10 digits
        login.findViewById(R.id.tv_count).performClick();
        // The SMS request checks the length: 10 digits are refused.
        assertEquals("请输入正确的手机号", AppDriver.toast());
        // Clears the toasts, so the next check sees only the toast from the login click.
        ShadowToast.reset();
        AppDriver.type(login, R.id.et_phone, "23900001003"); // not starting with 1
        button.performClick();
        assertEquals("请输入正确的手机号", AppDriver.toast());
        AppDriver.idle(1000);
        // Neither refused phone started a countdown, so the button keeps its first label.
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndTheCountdownEnds() throws Exception {
        AppDriver.launchMain();
        Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        TextView count = login.findViewById(R.id.tv_count);
        AppDriver.type(login, R.id.et_phone, "13900001004");
        count.performClick();
        AppDriver.waitFor(() -> AppDriver.toast().equals("验证码已发送"), 10000);
        String sent = AppDriver.server().lastSmsCode("13900001004");
        // Types any six digits that differ from the code that was sent.
        AppDriver.type(login, R.id.et_verif, sent.equals("000000") ? "000001" : "000000");
        login.findViewById(R.id.tv_login).performClick();
        AppDriver.waitFor(() -> AppDriver.toast().equals("验证码错误"), 10000);
        assertFalse(login.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());

        AppDriver.idle(20000);
        // After 20 s of the 60 s, the label reads 40 or 39 depending on how the ticks fall.
        assertTrue(count.getText().toString().matches("(39|40)秒后重新获取"));
        // 61 s in total, past the end of the countdown.
        AppDriver.idle(41000);
        assertEquals("重新获取", count.getText().toString());
        assertTrue(count.isEnabled());
    }

    @Test
    public void theAgreementOpensItsPageAndCloseFinishes() throws Exception {
        AppDriver.launchMain();
        Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.tv_agreement).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppDriver.server().baseUrl() + "agreement", page.getStringExtra("braintrain.intent.extra.WEBVIEW_URL"));
        login.findViewById(R.id.iv_close).performClick();
        assertTrue(login.isFinishing());
    }

    /**
     * Returns the first UserFragment attached to the activity, or null when none is attached.
     */
    static UserFragment userFragment(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                return (UserFragment) f;
            }
        }
        return null;
    }
}
