/*
 * Checks that entering the game through the native EnterGame invoke shows the server's notice
 * popup, and that after its "Don't show again" choice a later entry opens only the plug dialog.
 * The @After step closes the plug session and idles the main looper, so the next test starts with
 * no dialog left open.
 */
package com.naver.plug.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.naver.plug.cafe.ui.session.PlugSessionManager;

import org.junit.After;
import org.junit.Test;

/** P5: the server's popup shows its post when the home opens; "don't show again" keeps it away. */
public class GamePopupTest extends AppTest {
    @After
    public void closePlug() {
        PlugSessionManager.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final String ENTER_GAME = "invoke EnterGame {\"UserID\":\"u1\",\"RoleID\":\"r1\",\"PlayerName\":\"Hero\","
            + "\"PlayerLevel\":\"5\",\"PlayerVipLevel\":\"0\",\"ServerID\":\"1\",\"ServerName\":\"S1\",\"RoleTime\":\"1\",\"ServerTime\":\"2\"}";

    @Test
    public void popupShowsOnceAndNotAgainAfterTheChoice() throws Exception {
        GameHost host = GameHost.start();
        host.run(ENTER_GAME);
        assertTrue(out(), out().contains("dialog: Notice 1 (English) Notice text 1 [Don't show again]"));
        host.run("click Don't show again");
        host.run("click iv_game_popup_close");
        assertNull(host.activity.getFragmentManager().findFragmentByTag("GAME_POPUP"));
        assertTrue(PlugSessionManager.getInstance().getPlugDialog().isShowing());

        // Closing the session lets the second EnterGame open the plug anew, as a later entry into
        // the game would.
        PlugSessionManager.close();
        host.run(ENTER_GAME);
        assertTrue(PlugSessionManager.getInstance().getPlugDialog().isShowing());
        assertNull(host.activity.getFragmentManager().findFragmentByTag("GAME_POPUP"));
        // split gives one more piece than there are occurrences, so 1 means the notice text was
        // printed only once over both entries.
        assertEquals(1, out().split("Notice text 1").length - 1);
    }
}
