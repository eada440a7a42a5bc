/*
 * Builds Request objects against the server behind GameHost and records each listener callback in
 * calls as a string, in arrival order. settle gives background threads real time to answer and
 * drains the main looper where callbacks are delivered. The test checks that a server error
 * reaches onFailure and then onFinally, that a cancel before delivery drops every callback
 * including onFinally, and that the same Request runs again.
 */
package com.naver.plug.core.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.hy.mid.PLUGSdk;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.PlugError;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The request layer: a server error reaches onFailure with its message; cancel drops answers; a request runs again. */
public class RequestTest extends AppTest {
    private final List<String> calls = new ArrayList<>();

    private RequestListener<Responses.CafeInfoResponse> listener() {
        return new RequestListener<Responses.CafeInfoResponse>() {
            @Override
            public void onSuccess(Responses.CafeInfoResponse response) {
                calls.add("success " + response.cafeName);
            }

            @Override
            public void onFailure(PlugError error) {
                calls.add("failure " + error.errorCode + " " + error.errorMessage);
            }

            @Override
            public void onFinally(Responses.CafeInfoResponse response, PlugError error) {
                calls.add("finally");
            }
        };
    }

    /**
     * Twenty rounds of a 25 ms sleep then an idle give about half a second for network threads,
     * running main-thread tasks after each sleep.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void errorsCancelAndRerun() throws Exception {
        GameHost host = GameHost.start();
        PLUGSdk.getInstance().init(host.activity);

        // The trailing arguments are name and value pairs; the error message echoes the values xx
        // and 9.
        new Request<>("POST", "channel", Responses.CafeInfoResponse.class, "langCode", "xx", "loungeNo", 9)
                .execute(host.activity, listener());
        settle();
        assertEquals("[failure no_channel No channel xx / 9, finally]", calls.toString());

        calls.clear();
        Request<Responses.CafeInfoResponse> info = new Request<>("GET", "cafe", Responses.CafeInfoResponse.class);
        info.execute(host.activity, listener());
        // The cancel comes before settle runs the main looper, so no callback is delivered, not
        // even onFinally.
        info.cancel();
        settle();
        assertTrue(calls.isEmpty());

        // The cancelled request executed again delivers success then finally.
        info.execute(host.activity, listener());
        settle();
        assertEquals("[success Garririx Community, finally]", calls.toString());
    }
}
