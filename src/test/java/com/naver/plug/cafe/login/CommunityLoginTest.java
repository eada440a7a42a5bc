package com.naver.plug.cafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.hy.mid.PLUGSdk;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdkHolder;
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
    private final List<Boolean> results = new ArrayList<>();

    /** Lets the app work (and its requests be answered) until the condition holds, ten seconds at most. */
    static void await(GameHost host, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            host.run("wait 1");
        }
    }

    @After
    public void logout() {
        LoginHelper.currentLoginType().logout(GlinkSdkHolder.getContext());
        OAuthLogin.account = null;
    }

    @Test
    public void loungeLoginRefusesAWrongPasswordThenStoresAndRefreshesTheToken() throws Exception {
        GameHost host = GameHost.start();
        PLUGSdk.getInterest().init(host.activity);
        assertEquals(LoginHelper.LoginType.MOOT_ID, LoginHelper.currentLoginType());
        LoginHelper.currentLoginType().builder(host.activity, results::add).withAlert("Log in to like it.", null).login();
        host.run("click OK");
        host.run("type ID hero");
        host.run("type Password wrong");
        host.run("click Log in");
        host.run("wait 1");
        assertTrue(out().contains("toast: The ID or the password is wrong."));
        host.run("type Password secret1");
        host.run("click Log in");
        await(host, () -> results.size() == 1);
        assertEquals(List.of(true), results);
        String token = MootLoginInfo.getToken();
        assertTrue(LoginHelper.currentLoginType().isLogin(host.activity) && !token.isEmpty());

        UserPreferences.setValidateAt(host.activity, 0);
        LoginHelper.currentLoginType().builder(host.activity, results::add).login();
        await(host, () -> results.size() == 2);
        assertEquals(List.of(true, true), results);
        assertTrue(!token.equals(MootLoginInfo.getToken()) && MootLoginManager.getTokenState() == MootLoginManager.MootTokenState.OK);
    }

    @Test
    public void naverLoginWaitsForTheNetworkThenSignsInOnTheLoginScreen() throws Exception {
        GameHost host = GameHost.start();
        PLUGSdk.getInterest().init(host.activity);
        GlinkSdkHolder.Settings settings = GlinkSdkHolder.getSettings();
        settings.koreanCafe = true;
        Glink.init(host.activity, settings);
        assertEquals(LoginHelper.LoginType.NAVER, LoginHelper.currentLoginType());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        OAuthLogin.account = "naver-token-1";

        LoginHelper.currentLoginType().builder(host.activity, results::add).withAlert("Log in to like it.", null).login();
        host.run("click OK");
        assertFalse(out().contains("OAuthLoginActivity"));
        shadowOf(cm).setActiveNetworkInfo(network);
        host.run("wait 5");
        assertTrue(out().contains("OAuthLoginActivity"));
        assertEquals(List.of(true), results);
        assertTrue(LoginHelper.currentLoginType().isLogin(host.activity));
        assertEquals("naver-token-1", LoginHelper.currentLoginType().getAccessToken());
    }
}
