/*
 * Drives each login type through the flow the article screen starts, reading results through the
 * callbacks that append to results and through the printed output from out(). GameHost receives
 * text commands, and await polls by issuing one-second waits until a condition holds. Login state
 * lives in static holders (the login type, OAuthLogin.account and the session manager), so the
 * After method logs out and clears them before the next test. The last test takes the device
 * offline during a like and then restores the network, checking that sign-in waits for it.
 */
package com.naver.plug.cafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.garririx.host.LoungeExample;
import com.hy.mid.PLUGSdk;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.ui.session.PlugSessionManager;
import com.naver.plug.moot.login.MootLoginInfo;
import com.naver.plug.moot.login.MootLoginManager;
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The community login (P9) of each type, as the article screen starts it: prompt, sign-in, result. */
public class CommunityLoginTest extends AppTest {
    /**
     * Each login callback appends its Boolean here in call order, so a test checks both how many
     * answers came and their values: the lounge test expects one answer after the first login and
     * two after the second.
     */
    private final List<Boolean> results = new ArrayList<>();

    /** Lets the app work (and its requests be answered) until the condition holds, ten seconds at most. */
    static void await(GameHost host, BooleanSupplier condition) throws Exception {
        // The condition is checked before each wait, so one that already holds costs nothing; if
        // it never holds the loop simply ends, and the caller's following assertion reports the
        // failure.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            host.run("wait 1");
        }
    }

    @After
    public void logout() {
        // The type is read again here, so the logout goes to whichever type the test left current,
        // including the one chosen when the third test re-initialises with koreanCafe set.
        LoginHelper.currentLoginType().logout(GlinkSdkHolder.getContext());
        // The account is a static field; clearing it keeps one test's OAuth sign-in from carrying
        // into the next.
        OAuthLogin.account = null;
        PlugSessionManager.close();
    }

    @Test
    public void loungeLoginRefusesAWrongPasswordThenStoresAndRefreshesTheToken() throws Exception {
        GameHost host = GameHost.start();
        PLUGSdk.getInstance().init(host.activity);
        assertEquals(LoginHelper.LoginType.MOOT_ID, LoginHelper.currentLoginType());
        // withAlert shows the prompt first, and the "click OK" below dismisses it to reach the
        // sign-in form.
        LoginHelper.currentLoginType().builder(host.activity, results::add).withAlert("Log in to like it.", null).login();
        host.run("click OK");
        host.run("type ID hero");
        host.run("type Password wrong");
        host.run("click Log in");
        host.run("wait 1");
        // A wrong password gives only a toast and no callback, which is why results stays empty
        // and the await below waits for the single answer of the retry.
        assertTrue(out().contains("toast: The ID or the password is wrong."));
        host.run("type Password secret1");
        host.run("click Log in");
        await(host, () -> results.size() == 1);
        assertEquals(List.of(true), results);
        String token = MootLoginInfo.getToken();
        assertTrue(LoginHelper.currentLoginType().isLogin(host.activity) && !token.isEmpty());

        // A validation time of zero makes this second login refresh the token rather than reuse
        // it; the assertion below expects a different token and state OK.
        UserPreferences.setValidateAt(host.activity, 0);
        LoginHelper.currentLoginType().builder(host.activity, results::add).login();
        await(host, () -> results.size() == 2);
        assertEquals(List.of(true, true), results);
        assertTrue(!token.equals(MootLoginInfo.getToken()) && MootLoginManager.getTokenState() == MootLoginManager.MootTokenState.OK);
    }

    @Test
    public void loginIfNeededTellsFalseWithoutASession() throws Exception {
        GameHost host = GameHost.start();
        PLUGSdk.getInstance().init(host.activity);
        // results is checked without any wait, so the false answer must be delivered before
        // loginIfNeeded returns.
        LoginHelper.loginIfNeeded(host.activity, results::add);
        assertEquals(List.of(false), results);
    }

    @Test
    public void naverLoginWaitsForTheNetworkThenSignsInAndTheArticleShowsAgainWithTheLike() throws Exception {
        // the community stand-in knows lounge sessions alone: the account signing in carries one
        OAuthLogin.account = LoungeExample.signIn().token;
        GameHost host = GameHost.start();
        PLUGSdk.getInstance().init(host.activity);
        GlinkSdkHolder.Settings settings = GlinkSdkHolder.getSettings();
        // Setting koreanCafe and calling Glink.init again switches the current login type, as the
        // next assertion expects.
        settings.koreanCafe = true;
        Glink.init(host.activity, settings);
        assertEquals(LoginHelper.LoginType.NAVER, LoginHelper.currentLoginType());
        PLUGSdk.getInstance().startHome();
        host.run("wait 1");
        host.run("click iv_game_popup_close");
        host.run("click ARTICLES");
        host.run("click Free post 25");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back after the offline step.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the like's OK must not open the OAuth sign-in activity, as the
        // assertion after the click shows.
        shadowOf(cm).setActiveNetworkInfo(null);

        host.run("click Likes 0");
        host.run("click OK");
        assertFalse(out().contains("OAuthLoginActivity"));
        // Restoring the network lets the waiting login go on: the OAuth activity opens, the like
        // is applied and the article is shown again with one like.
        shadowOf(cm).setActiveNetworkInfo(network);
        await(host, () -> out().contains("[Likes 1]"));
        assertTrue(out().contains("OAuthLoginActivity"));
        // The access token of the current type must be the one set into OAuthLogin.account before
        // start.
        assertEquals(OAuthLogin.account, LoginHelper.currentLoginType().getAccessToken());
        assertTrue(PlugSessionManager.getInstance().getPlugDialog().isShowing());
        assertEquals("Free post 25", ((TextView) host.find("subject")).getText().toString());
        assertEquals("Likes 1", ((TextView) host.find("like_count")).getText().toString());
    }
}
