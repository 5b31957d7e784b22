/*
 * Checks how a logged-in session is refreshed and how it ends. In the first test the child profile
 * is completed through AccountPresenter while the local session still holds the older user info. A
 * fresh main screen then fetches user info, posts a UserInfoEvent, merges the answer into
 * UserSession and the stored user, and redraws the name and sex on its tabs. In the second test
 * the device keeps a token made stale by a later login; the main screen's requests then log the
 * user out, open LoginActivity and toast from both the activity and a fragment. ToastsAfterAnswers
 * is registered on EventBus only around that wait.
 */
package com.cyvozo.braintrain;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvozo.braintrain.api.event.UserInfoEvent;
import com.cyvozo.braintrain.api.model.RespBean.CompleteInfoRespBean;
import com.cyvozo.braintrain.api.model.RespBean.HomePageRespBean;
import com.cyvozo.braintrain.api.presenter.AccountPresenter;
import com.cyvozo.braintrain.api.presenter.HomePagePresenter;
import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.braintrain.ui.activity.LoginActivity;
import com.cyvozo.braintrain.ui.homework.HomeFragment;
import com.cyvozo.braintrain.ui.homework.UserFragment;
import com.cyvozo.braintrain.util.UserDatabase;
import com.cyvozo.braintrain.util.UserSession;
import com.cyvozo.netlib.RespBean.BaseRespBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in user's session: the startup refresh on the main screen, and an expired login. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppDriver.Case {

    @Test
    public void mainMergesTheUserInfoIntoTheSessionAndRedrawsTheTabs() throws Exception {
        AppDriver.launchMain();
        AppDriver.logIn("13700003333", false); // a new user: no child yet (the form login opens is not brought up)
        UserInfo before = UserSession.getInstance().getUserInfo();
        String userId = before.getUserId();
        assertTrue(TextUtils.isEmpty(before.getChildId()));
        // the child's profile is saved from another device
        AppDriver.Events saved = new AppDriver.Events();
        AccountPresenter.getInstance().onComplete("elsewhere", "小明", 0, "2019-05-01", "");
        assertEquals("0", saved.await(CompleteInfoRespBean.class, 10000).getCode());

        AppDriver.Events events = new AppDriver.Events();
        FragmentActivity main = (FragmentActivity) AppDriver.launchMain();
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(2).performClick();
        assertTrue(events.await(UserInfoEvent.class, 10000).isRefreshUserInfo());

        UserInfo now = UserSession.getInstance().getUserInfo();
        assertEquals("小明", now.getName());
        assertEquals(0, now.getSex());
        assertEquals("13700003333", now.getMobile());
        assertTrue(now.getChildId().matches("C\\d+")); // decrypted with the stored token origin, filled as it was empty
        assertEquals(userId, now.getUserId());          // not empty before: kept
        // The merged child id is also written to UserDatabase, so a later load of the stored user
        // sees it.
        assertEquals(now.getChildId(), UserDatabase.getInstance().loadUser().getChildId());
        assertEquals("小明", text(main, HomeFragment.class, R.id.tv_name));
        assertEquals("小明", text(main, UserFragment.class, R.id.tv_name));
        assertEquals("男宝宝", text(main, UserFragment.class, R.id.tv_sex));
    }

    @Test
    public void anExpiredLoginLogsOutAndOpensLoginFromActivityAndFragment() throws Exception {
        AppDriver.launchMain();
        AppDriver.logIn("13700004444", false);
        UserInfo first = UserSession.getInstance().getUserInfo();
        AppDriver.logIn("13700004444", false); // logging in again makes the first login's token stale
        UserSession.getInstance().setUserInfo(first); // this device still holds the first one

        ToastsAfterAnswers toasts = new ToastsAfterAnswers();
        EventBus.getDefault().register(toasts);
        AppDriver.launchMain();
        final List<String> opened = new ArrayList<>();
        AppDriver.waitFor(() -> {
            // Drains every activity intent started since the last poll and keeps their class
            // names, so LoginActivity is found however many other starts come before it.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                opened.add(i.getComponent().getClassName());
            }
            // All three must hold together: the login screen opened, the activity's toast seen
            // after the user-info answer, and the fragment's toast seen after any other answer.
            return opened.contains(LoginActivity.class.getName())
                    && toasts.seen.contains("UserInfoRespBean 登录已过期，请重新登录")     // MainActivity (BaseActivity)
                    && toasts.seen.stream().anyMatch(t -> t.endsWith("RespBean 登录已失效，请重新登录")); // HomeFragment (BaseFragment)
        }, 10000);
        EventBus.getDefault().unregister(toasts);

        // After the logout the session reports no login, and the stored user keeps neither a token
        // nor a mobile number.
        assertFalse(UserSession.getInstance().isLoggedIn());
        UserInfo stored = UserDatabase.getInstance().loadUser();
        assertTrue(TextUtils.isEmpty(stored.getAccessToken()) && TextUtils.isEmpty(stored.getMobile()));
        // the stale request id is gone: the next request is answered as a guest's
        AppDriver.Events events = new AppDriver.Events();
        HomePagePresenter.getInstance().getHomePageData("check");
        // A request made with the stale id gone still succeeds with code "0".
        assertEquals("0", events.await(HomePageRespBean.class, 10000).getCode());
    }

    /** A text of a tab's fragment, whether the tab is shown or not. */
    private static String text(FragmentActivity main, Class<? extends Fragment> type, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // Hidden tab fragments keep their views, so their text can be read too; the method
                // returns null when no fragment of that type is attached.
                return ((TextView) f.getView().findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    /** Notes the toast showing right after the app's own subscribers handled each answer. */
    public static class ToastsAfterAnswers {
        /**
         * This list can be read safely while the subscriber appends to it from the main thread.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        /**
         * Priority -1 runs this subscriber after the app's default-priority subscribers for the
         * same answer, so the toast it reads is the one they just showed. Subscribing to
         * BaseRespBean catches every answer type that extends it.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
        public void onAnswer(BaseRespBean answer) {
            seen.add(answer.getClass().getSimpleName() + " " + AppDriver.toast());
        }
    }
}
