/*
 * Checks NTESCSDevice. initV2 with a short key fails, and getToken then reports an error; a full
 * key initializes it. Tokens then come back asynchronously as 64-character strings, the same on a
 * repeat request, while a DeviceRequester asking for another business gets a different one.
 * ANDROID_ID is fixed first so the device input is known.
 */
package com.netease.mobsec.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.netease.mobsec.xs.network.Result;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.oplus.pay.test.PayTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(PayTestRunner.class)
public class NTESCSDeviceTest {
    /**
     * 32 characters long, set against the five-character key that initV2 refuses.
     */
    private static final String BIZ_KEY = "0123456789abcdef0123456789abcdef";

    /**
     * getToken answers through a callback, possibly from another thread, so the reference is
     * polled up to 200 times with 10 ms sleeps (at least 2 s). The main looper is idled on each
     * pass so anything posted there runs; null means no answer came.
     */
    private static Result awaitToken(NTESCSDevice device) throws InterruptedException {
        AtomicReference<Result> answer = new AtomicReference<>();
        device.getToken(answer::set);
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    @Test
    public void tokenComesFromTheDeviceIdOnceTheServiceIsStarted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        NTESCSDevice device = NTESCSDevice.get();

        // The test expects 1007 from the rejected key and 1003 from a token request made before a
        // successful initV2.
        assertEquals(1007, device.initV2(context, "short", "", null));
        assertEquals(1003, awaitToken(device).getCode());

        NTESCSConfig config = new NTESCSConfig();
        config.setCacheTime(30);
        assertEquals(200, device.initV2(context, BIZ_KEY, "", config));
        // the synchronous request may not run on the main thread
        assertEquals(1006, device.getToken().getCode());

        Result first = awaitToken(device);
        assertNotNull(first);
        assertEquals(200, first.getCode());
        assertEquals(64, first.getToken().length());
        // A second request, with the cache time set to 30, is expected to return the same token.
        assertEquals(first.getToken(), awaitToken(device).getToken());

        // Built directly with another business name to show that this value changes the token.
        Result otherBusiness = new DeviceRequester(context, "", 5000)
                .requestToken("", "", "another-business", "", true, false, false, false, false);
        assertNotEquals(first.getToken(), otherBusiness.getToken());
    }
}
