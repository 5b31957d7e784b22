/*
 * Runs the guest-token flow against the test server and checks the request id the app ends up
 * with. A token request made before the server's key is stored comes back refused with its tag
 * kept. A stale request id leaves the home call unauthenticated. Starting TokenActivity then
 * brings two answers, and afterwards the same home call is accepted. Answers records each
 * StringRespBean after the app's own subscribers, so its list shows the order in which the
 * activity received them.
 */
package com.cyvozo.braintrain;

import android.content.Intent;

import com.cyvozo.braintrain.api.model.RespBean.HomePageRespBean;
import com.cyvozo.braintrain.api.presenter.HomePagePresenter;
import com.cyvozo.braintrain.token.TokenActivity;
import com.cyvozo.braintrain.token.TokenPresenter;
import com.cyvozo.netlib.RespBean.StringRespBean;
import com.cyvozo.netlib.ServiceGenerator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/** The guest token: fetched from the 8080 service, decrypted, and made the request id by TokenActivity. */
@RunWith(RobolectricTestRunner.class)
public class GuestTokenTest extends AppDriver.Case {

    @Test
    public void tokenActivityTurnsTheGuestTokenIntoTheRequestId() throws Exception {
        // Before the server's key is known the request can't be read: refused with a message, tag kept.
        AppDriver.Events early = new AppDriver.Events();
        // The tag is chosen by the caller, and the refusal must carry it back unchanged.
        TokenPresenter.getInstance().fetchGuestToken("early");
        StringRespBean refused = early.await(StringRespBean.class, 10000);
        assertEquals("1", refused.getCode());
        assertEquals("游客凭证请求无效", refused.getMessage());
        assertEquals("early", refused.getTag());

        // The server does not recognise this id, so a later success can only come from the token
        // the activity installs.
        ServiceGenerator.setRequestId("stale");
        assertEquals("app_non_authentication", homeAnswer());

        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TokenActivity.class));
        // Waits for the answer tagged _1 with code 0; the answer tagged TokenActivity must already
        // be in the list before it.
        AppDriver.waitFor(() -> answers.seen.contains("_1 0"), 10000);
        EventBus.getDefault().unregister(answers);
        assertEquals(Arrays.asList("TokenActivity 0", "_1 0"), answers.seen); // the key, then the token

        // the server reads the new request id as its guest's
        assertEquals("0", homeAnswer());
    }

    /**
     * Asks for home page data with whatever request id is current and returns the server's code,
     * which is "0" once the id is accepted.
     */
    private static String homeAnswer() {
        AppDriver.Events events = new AppDriver.Events();
        HomePagePresenter.getInstance().getHomePageData("check");
        return events.await(HomePageRespBean.class, 10000).getCode();
    }

    /** The tag and code of each answer, noted after the app's own subscribers handled it. */
    public static class Answers {
        /**
         * A copy-on-write list, so the waiting check can read it while the subscriber appends to
         * it.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        /**
         * Priority -1 ranks below the default 0, so each entry is added only after the app's
         * subscribers for the same event have run.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
        public void onAnswer(StringRespBean answer) {
            seen.add(answer.getTag() + " " + answer.getCode());
        }
    }
}
