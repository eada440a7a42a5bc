/*
 * Enters the game and signs in through GameHost commands, then checks the join form and the member
 * profile screens by reading TextViews and view states by id. enterGame sets the shared host
 * field, so each test calls it before text or shown. One test refuses a taken nickname and joins
 * with a free one after the agreement is ticked. The other opens a writer's profile, the user's
 * own lists, and changes the nickname and image, then reads the stored image straight from the
 * server. The After method logs out and drains the main looper so the next test starts signed out.
 */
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

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The cafe join (P10): the PROFILE tab of a user who has not joined shows the join form, nicknames
 * are checked, a free one joins. The member profile (P11): a writer's profile from an article,
 * one's own lists, changing one's nickname and image.
 */
public class ProfileTest extends AppTest {
    private GameHost host;

    @After
    public void close() {
        LoginHelper.currentLoginType().logout(GlinkSdkHolder.getContext());
        PlugSessionManager.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enterGame() throws Exception {
        host = GameHost.start();
        // The EnterGame payload supplies the user and role; closing the game popup leaves the plug
        // home in front for the tab clicks.
        host.run("invoke EnterGame {\"UserID\":\"u1\",\"RoleID\":\"r1\",\"PlayerName\":\"Hero\",\"PlayerLevel\":\"5\","
                + "\"PlayerVipLevel\":\"0\",\"ServerID\":\"1\",\"ServerName\":\"S1\",\"RoleTime\":\"1\",\"ServerTime\":\"2\"}");
        host.run("click iv_game_popup_close");
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * host.find reports a missing view by throwing IllegalArgumentException, which becomes false
     * here; a null result also gives false.
     */
    private boolean shown(String key) {
        try {
            return host.find(key) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Test
    public void joinFormRefusesTakenNicknameAndJoinsWithFreeOne() throws Exception {
        enterGame();
        host.run("click PROFILE");
        host.run("click Log in");
        host.run("type ID friend");
        host.run("type Password secret2");
        host.run("click Log in");
        // The wait lets the sign-in answer arrive before the join form is read.
        host.run("wait 2");
        assertEquals("Choose a nickname to join the community.", text("join_cafe"));
        assertEquals("Garririx Community", text("cafe_name"));
        assertEquals(View.VISIBLE, host.find("agree_layout").getVisibility());

        host.run("type Nickname gm");
        host.run("wait 2");
        assertEquals("This nickname is already in use.", text("valid_check_text"));
        // Join stays disabled while the nickname is taken.
        assertFalse(host.find("join").isEnabled());

        host.run("type Nickname Friendly");
        host.run("wait 2");
        assertEquals("This nickname is available.", text("valid_check_text"));
        // A free nickname alone is not enough: join is enabled only after the agreement box is
        // ticked.
        assertFalse(host.find("join").isEnabled());
        host.run("click agree_check");
        assertTrue(host.find("join").isEnabled());
        host.run("click Join");
        assertEquals("Friendly", text("header_nickname"));
        // After joining, the form is gone and the header shows the chosen nickname.
        assertFalse(shown("join"));
    }

    @Test
    public void profileOfWriterOwnListsAndProfileChange() throws Exception {
        enterGame();
        host.run("click NOTICE");
        host.run("click Notice 1 (English)");
        // Liking while signed out asks to log in; OK opens the sign-in form the next lines fill.
        host.run("click like_count");
        host.run("click OK");
        host.run("type ID hero");
        host.run("type Password secret1");
        host.run("click Log in");
        host.run("wait 2");
        host.run("click writer_nickname");
        assertEquals("GM", text("header_nickname"));
        assertEquals("Posts 4", text("profile_write_tab"));
        // Another member's profile lists their posts but offers no Edit button.
        assertTrue(shown("Notice 3 (English)") && !shown("Edit"));

        host.run("click PROFILE");
        assertEquals("Hero", text("header_nickname"));
        assertTrue(shown("Boss guide"));
        host.run("click Likes 1");
        assertTrue(shown("Notice 1 (English)"));

        host.run("click Edit");
        // The command types an empty nickname, which shows the length message and disables
        // confirm.
        host.run("type nickname ");
        assertEquals("Up to 20 letters.", text("valid_check_text"));
        assertFalse(host.find("btn_confirm").isEnabled());
        host.run("type nickname Hero2");
        host.run("wait 2");
        host.run("click profile_setting_img");
        host.run("pick");
        host.run("click btn_confirm");
        host.run("wait 1");
        assertTrue(out().contains("toast: Your profile has been changed."));
        assertEquals("Hero2", text("header_nickname"));
        // Opening the URL and reading its content type makes a real HTTP request, checking the
        // uploaded image was stored as JPEG.
        HttpURLConnection image = (HttpURLConnection) new URL(GlinkSdkHolder.getSettings().apiUrl + "members/1001/images/profile").openConnection();
        assertEquals("image/jpeg", image.getContentType());
    }
}
