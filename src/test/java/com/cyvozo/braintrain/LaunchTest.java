/*
 * Runs the app's launch against the test server. The first launch opens the guide and later
 * launches open MainActivity. The launch stores the server's RSA key in preferences and switches
 * EncryptUtils to it, and a guest-token request encrypted with that key is accepted by the server.
 */
package com.cyvozo.braintrain;

import com.cyvozo.braintrain.encrypt.EncryptUtils;
import com.cyvozo.braintrain.token.TokenPresenter;
import com.cyvozo.braintrain.ui.activity.GuideActivity;
import com.cyvozo.braintrain.ui.activity.MainActivity;
import com.cyvozo.braintrain.util.PreferenceHelper;
import com.cyvozo.netlib.RespBean.StringRespBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppDriver.Case {

    @Test
    public void firstLaunchShowsGuideAndLaterOnesMain() throws Exception {
        AppDriver.launch();
        assertTrue(AppDriver.next(10000) instanceof GuideActivity);

        // A second launch within the same case finds the install already recorded and skips the
        // guide.
        AppDriver.launch();
        assertTrue(AppDriver.next(10000) instanceof MainActivity);
    }

    @Test
    public void launchStoresTheServerKeyAndEncryptsWithIt() throws Exception {
        AppDriver.launch();
        AppDriver.next(10000);
        String stored = PreferenceHelper.getRsaPubKey();
        assertFalse(stored.isEmpty());
        // The key in memory is the stored one, not the built-in key.
        assertEquals(stored, EncryptUtils.pubKey);

        // The guest-token request is RSA-encrypted: the server answers "0" only if it decrypts it.
        AppDriver.Events events = new AppDriver.Events();
        TokenPresenter.getInstance().fetchGuestToken("test");
        StringRespBean answer = events.await(StringRespBean.class, 10000);
        // A "0" with data means the server decrypted the request and returned a token.
        assertEquals("0", answer.getCode());
        assertFalse(answer.getData().isEmpty());
    }
}
