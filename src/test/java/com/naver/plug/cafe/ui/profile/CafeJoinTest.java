package com.naver.plug.cafe.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.session.PlugSessionManager;

import org.junit.After;
import org.junit.Test;

/** The cafe join (P10): the PROFILE tab of a user who has not joined shows the join form; nicknames are checked; a free one joins. */
public class CafeJoinTest extends AppTest {
    private GameHost host;

    @After
    public void close() {
        LoginHelper.currentLoginType().logout(GlinkSdkHolder.getContext());
        PlugSessionManager.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void joinFormRefusesTakenNicknameAndJoinsWithFreeOne() throws Exception {
        host = GameHost.start();
        host.run("invoke EnterGame {\"UserID\":\"u1\",\"RoleID\":\"r1\",\"PlayerName\":\"Hero\",\"PlayerLevel\":\"5\","
                + "\"PlayerVipLevel\":\"0\",\"ServerID\":\"1\",\"ServerName\":\"S1\",\"RoleTime\":\"1\",\"ServerTime\":\"2\"}");
        host.run("click iv_game_popup_close");
        host.run("click PROFILE");
        host.run("click Log in");
        host.run("type ID friend");
        host.run("type Password secret2");
        host.run("click Log in");
        host.run("wait 2");
        assertEquals("Choose a nickname to join the community.", text("join_cafe"));
        assertEquals("Garririx Community", text("cafe_name"));
        assertEquals(View.VISIBLE, host.find("agree_layout").getVisibility());

        host.run("type Nickname gm");
        host.run("wait 2");
        assertEquals("This nickname is already in use.", text("valid_check_text"));
        assertFalse(host.find("join").isEnabled());

        host.run("type Nickname Friendly");
        host.run("wait 2");
        assertEquals("This nickname is available.", text("valid_check_text"));
        assertFalse(host.find("join").isEnabled());
        host.run("click agree_check");
        assertTrue(host.find("join").isEnabled());
        host.run("click Join");
        assertEquals("Friendly", text("header_nickname"));
        assertFalse(shown("join"));
    }

    private boolean shown(String key) {
        try {
            return host.find(key) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
