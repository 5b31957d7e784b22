/*
 * Launches the app against a local port where nothing listens and checks the failure path. The key
 * fetch's error answer is posted as a StringRespBean tagged SplashActivity, the app still moves on
 * to GuideActivity while showing the network toast, and no RSA public key is stored. The server
 * property must be set before the launch so that the app reads it.
 */
package com.cyvozo.braintrain;

import com.cyvozo.braintrain.ui.activity.GuideActivity;
import com.cyvozo.braintrain.util.PreferenceHelper;
import com.cyvozo.netlib.RespBean.StringRespBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A launch that can't reach the server: the failed key fetch toasts and the app goes on. */
@RunWith(RobolectricTestRunner.class)
public class OfflineLaunchTest {

    @Test
    public void aFailedKeyFetchToastsAndGoesOn() throws Exception {
        int port;
        // Binding to port 0 lets the OS pick a free port; closing the socket at once leaves a port
        // on which connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("braintrain.server", "http://127.0.0.1:" + port + "/");

        // The collector is created before the launch so that the answer posted during start-up is
        // not missed.
        AppDriver.Events events = new AppDriver.Events();
        AppDriver.launch();
        StringRespBean answer = events.await(StringRespBean.class, 10000);
        assertEquals(" -1001", answer.getCode());
        assertEquals("网络异常，请检查网络设置", answer.getMessage());
        assertEquals("SplashActivity", answer.getTag());

        assertTrue(AppDriver.next(10000) instanceof GuideActivity);
        assertEquals("网络异常，请检查网络设置", AppDriver.toast());
        // The key preference is left as an empty string rather than being filled by the failed
        // fetch.
        assertEquals("", PreferenceHelper.getRsaPubKey());
    }
}
