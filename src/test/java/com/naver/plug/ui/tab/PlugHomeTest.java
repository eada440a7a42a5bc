/*
 * Drives the plug home dialog under Robolectric against the local server. It starts the game host,
 * opens the home through PLUGSdk, then polls views in the plug dialog's window. The tests cover
 * the server's tabs and tab switching, the NOTICE tab's new badge, a channel change through the
 * channel dialog, and the error view with retry when no network is active. After each test the
 * server's channel is posted back to English, because the channel test changes it on the server.
 */
package com.naver.plug.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.hy.mid.PLUGSdk;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.session.PlugSessionManager;

import org.junit.After;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** The plug home (P1): tabs from the server's cafe info, tab switch, NOTICE badge, channel change, errors. */
public class PlugHomeTest extends AppTest {
    private GameHost host;

    private GameHost open() throws Exception {
        host = GameHost.start();
        PLUGSdk.getInstance().init(host.activity);
        PLUGSdk.getInstance().startHome();
        return host;
    }

    @After
    public void closePlug() throws Exception {
        PlugSessionManager.close();
        shadowOf(Looper.getMainLooper()).idle();
        post("channel", "{\"langCode\":\"en\",\"loungeNo\":101}");
    }

    /**
     * Checks up to 100 times, 30 ms apart (about 3 s), and idles the main looper between checks so
     * that callbacks posted by background requests run; the last assert fails the test if the
     * condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Sets server state through the local server's API at the SDK settings' apiUrl; any response
     * other than 200 fails the test.
     */
    private static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(GlinkSdkHolder.getSettings().apiUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /**
     * host.find throws instead of returning null when nothing matches, so the exception counts as
     * not shown.
     */
    private boolean shown(String text) {
        try {
            return host.find(text) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static View plug() {
        return PlugSessionManager.getInstance().getPlugDialog().getWindow().getDecorView();
    }

    private static ViewGroup tabs() {
        return plug().findViewById(R.id.tabs_view);
    }

    private static boolean badge(int tab) {
        return tabs().getChildAt(tab).findViewById(R.id.new_icon).getVisibility() == View.VISIBLE;
    }

    private static String text(int id) {
        return ((TextView) plug().findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsServerTabsSwitchesContentAndFollowsNoticeTimes() throws Exception {
        open();
        // The channel name serves as the sign that cafe info has arrived; the instance check
        // guards the early polls before the session exists.
        await(() -> PlugSessionManager.getInstance() != null && text(R.id.channel_name).contains("English"));
        assertEquals(5, tabs().getChildCount());
        assertTrue(tabs().getChildAt(0).isActivated());
        ViewGroup contents = plug().findViewById(R.id.tab_contents);
        assertEquals("Home", ((TextView) contents.findViewById(R.id.title)).getText().toString());
        await(() -> badge(1));

        tabs().getChildAt(1).performClick();
        assertTrue(tabs().getChildAt(1).isActivated());
        assertEquals(View.GONE, contents.getChildAt(0).getVisibility());
        assertEquals("Notice", ((TextView) contents.getChildAt(1).findViewById(R.id.menu_name)).getText().toString());
        // Opening the tab clears its badge.
        assertTrue(!badge(1));

        // A short sleep puts the posted notice after the moment the tab was opened; the pause and
        // resume then make the home check again, and the badge comes back.
        Thread.sleep(5);
        post("notices", "{}");
        host.controller.pause().resume();
        await(() -> badge(1));
    }

    @Test
    public void channelDialogSwitchesChannelThroughServer() throws Exception {
        open();
        await(() -> PlugSessionManager.getInstance() != null && tabs().getChildCount() == 5 && text(R.id.channel_name).contains("English"));
        host.run("click channel_name_layout");
        await(() -> shown("Select channel"));
        host.run("click th");
        await(() -> shown("Change the channel?"));
        host.run("click OK");
        await(() -> text(R.id.channel_name).contains("ภาษาไทย"));
        // The Thai channel's cafe info has four tabs, one fewer than English, and the first tab is
        // selected again.
        assertEquals(4, tabs().getChildCount());
        assertTrue(tabs().getChildAt(0).isActivated());
    }

    @Test
    public void failedCafeInfoShowsErrorAndRetryLoads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored before the retry.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        await(() -> PlugSessionManager.getInstance() != null
                && plug().findViewById(R.id.fragment_error_view).getVisibility() == View.VISIBLE);
        assertEquals("No internet connection.", text(R.id.message));

        shadowOf(cm).setActiveNetworkInfo(network);
        plug().findViewById(R.id.retry).performClick();
        await(() -> text(R.id.channel_name).contains("English"));
        assertEquals(View.GONE, plug().findViewById(R.id.fragment_error_view).getVisibility());
    }
}
