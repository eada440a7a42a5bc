/*
 * Drives the HY login dialog, the floating user centre, the password change and the Facebook and
 * Google logins through GameHost commands. login() is the shared entry point that other tests
 * reuse to reach a logged-in host. The login result reaches the game only after a later
 * "foreground" step, which every success check runs before it looks for NativeLoginEnd. The static
 * Google account is cleared again after use, so that later tests start signed out.
 */
package com.hy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.garririx.host.AppTest;
import com.garririx.host.GameHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** G1-G3, H2, H3, H5, H6: the SDK's start, the account UI, third-party login, float user centre, notice. */
public class HyLoginTest extends AppTest {

    /**
     * Starts a host, opens the login dialog, types into the fields labelled 账号 and 密码, and clicks
     * 登录. It returns without a foreground step, so the caller decides when NativeLoginEnd is
     * delivered and must close the notice dialog after a successful login.
     */
    public static GameHost login(String account, String password) throws Exception {
        GameHost host = GameHost.start();
        host.run("login");
        host.run("type 账号 " + account);
        host.run("type 密码 " + password);
        host.run("click 登录");
        return host;
    }

    @Test
    public void accountLoginEndsInTheTokenAfterTheNextForegroundAndShowsTheNotice() throws Exception {
        GameHost host = login("player1", "wrong");
        assertTrue(out(), out().contains("dialog: 账号登录"));
        // A wrong password keeps the login dialog up with an error toast and sends nothing to the
        // game.
        assertTrue(out(), out().contains("toast: 密码错误"));
        assertFalse(out(), out().contains("NativeLoginEnd"));

        host.run("type 密码 secret1");
        host.run("click 登录");
        // A successful login loads the notice page from the local server and shows it in its own
        // dialog.
        assertTrue(out(), out().contains("page: http://127.0.0.1:18080/hy/notice/page"));
        assertTrue(out(), out().contains("dialog: 公告 [关闭]"));
        assertFalse(out(), out().contains("NativeLoginEnd"));
        host.run("foreground");
        // The token in the login result is 32 lowercase hex characters.
        assertTrue(out(), Pattern.compile("NativeLoginEnd \\{\"platformId\":\"1001\",\"token\":\"[0-9a-f]{32}\"}").matcher(out()).find());

        host.run("logout");
        assertTrue(out(), out().contains("NativeLogoutEnd {\"result\":\"success\",\"message\":\"\"}"));
    }

    @Test
    public void floatUserCentreOpensWithTheTokenAndItsCommandsAct() throws Exception {
        GameHost host = login("player1", "secret1");
        host.run("click 关闭");
        host.run("foreground");
        // The token is taken from the login result so that the user-centre URL can be checked
        // against it.
        Matcher token = Pattern.compile("\"token\":\"([0-9a-f]{32})\"").matcher(out());
        assertTrue(out(), token.find());
        host.run("click hy_float");
        assertTrue(out(), out().contains("page: http://127.0.0.1:18080/hy/center?token=" + token.group(1)));
        View ball = host.activity.findViewById(com.hy.mid.R.id.hy_float);
        // The float ball is hidden while its page is open, and the page's close command shows it
        // again.
        assertEquals(View.INVISIBLE, ball.getVisibility());

        // Commands from the page's JavaScript go through HYJs.call, and qqcopy puts a fixed number
        // on the clipboard.
        host.run("js HYJs.call qqcopy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getText().toString());
        host.run("js HYJs.call close");
        assertEquals(View.VISIBLE, ball.getVisibility());

        host.run("click hy_float");
        host.run("js HYJs.call changeaccount");
        assertTrue(out(), out().contains("NativeLogoutEnd"));
        // Changing account logs out and removes the ball entirely. The pause and resume below
        // check that resuming the activity does not bring the ball back.
        assertEquals(View.GONE, ball.getVisibility());
        host.controller.pause().resume();
        assertEquals(View.GONE, ball.getVisibility());
    }

    @Test
    public void changePasswordWithTheSmsCode() throws Exception {
        GameHost host = GameHost.start();
        host.run("login");
        host.run("click 修改密码");
        host.run("type 账号 player2");
        host.run("click 发送验证码");
        // The six-digit code is read from the SMS line that the API prints for the account's phone
        // number.
        Matcher sms = Pattern.compile("HyApi SMS to 01000000002: code (\\d{6})").matcher(out());
        assertTrue(out(), sms.find());
        // A resend label appears once the code has been sent.
        assertTrue(out(), out().contains("[重新发送"));
        host.run("type 验证码 " + sms.group(1));
        host.run("type 新密码 secret22");
        host.run("type 确认密码 secret2x");
        host.run("click 确定");
        // A confirmation that differs from the new password is refused with a toast.
        assertTrue(out(), out().contains("toast: 两次输入的密码不一致"));
        host.run("type 确认密码 secret22");
        host.run("click 确定");
        assertTrue(out(), out().contains("toast: 密码已修改"));
        // After the change, the login dialog reopens with the account and the new password filled
        // in.
        assertTrue(out(), out().contains("dialog: 账号登录 [关闭] player2 secret22"));
        host.run("click 登录");
        host.run("foreground");
        assertTrue(out(), out().contains("NativeLoginEnd"));
    }

    @Test
    public void facebookAndGoogleLoginsEndLikeAnAccountLogin() throws Exception {
        GameHost host = GameHost.start();
        host.run("login");
        host.run("click Facebook");
        // Without a current Facebook access token, the login only reports that no account is on
        // the device and gives the game no result.
        assertTrue(out(), out().contains("Facebook login [public_profile, email, user_friends]: no account on this device"));
        host.run("foreground");
        assertFalse(out(), out().contains("NativeLoginEnd"));

        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1"));
        host.run("click Facebook");
        host.run("foreground");
        assertTrue(out(), out().contains("NativeLoginEnd {\"platformId\":\"1001\",\"token\":\""));

        host.run("logout");
        // Clearing the captured output lets the Google check below match only its own
        // NativeLoginEnd and not the earlier Facebook one.
        printed.reset();
        GoogleSignInApi.signedIn = new GoogleSignInAccount("g-1", "g1@example.org", "g-token-1");
        host.run("login");
        host.run("click Google");
        host.run("foreground");
        // The static signed-in account is cleared right after use so that later tests start signed
        // out.
        GoogleSignInApi.signedIn = null;
        assertTrue(out(), out().contains("NativeLoginEnd {\"platformId\":\"1001\",\"token\":\""));
    }

    @Test
    public void googleSignInEndsOnceWhenTheRestartFindsTheAccountBeforeTheSignInScreenAnswers() throws Exception {
        GameHost host = GameHost.start();
        host.run("login");
        // The sign-in screen is created first, and the account is set afterwards, so its start
        // already finds the account before the screen's own result is delivered below.
        ActivityController<GoogleLoginActivity> google = Robolectric.buildActivity(GoogleLoginActivity.class).create();
        GoogleSignInApi.signedIn = new GoogleSignInAccount("g-2", "g2@example.org", "g-token-2");
        google.start();
        ShadowActivity screen = shadowOf(google.get());
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        GoogleSignInApi.signedIn = null;
        host.run("foreground");
        host.run("logout");
        // The Google account's user ID must appear in the analytics output exactly once, so the
        // two ways of reaching success end the login only once.
        assertEquals(out(), 1, out().split("af_customer_user_id=gg_g2@example.org").length - 1);
    }
}
