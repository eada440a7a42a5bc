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
import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The community login (P9) of each type, as the article screen starts it: prompt, sign-in, result. */
public class CommunityLoginTest extends AppTest {
    private final List<Boolean> results = new ArrayList<>();

    @After
    public void logout() {
        LoginHelper.currentLoginType().logout(GlinkSdkHolder.getContext());
        OAuthLogin.account = null;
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
        host.run("wait 2");
        assertTrue(out().contains("OAuthLoginActivity"));
        assertEquals(List.of(true), results);
        assertTrue(LoginHelper.currentLoginType().isLogin(host.activity));
        assertEquals("naver-token-1", LoginHelper.currentLoginType().getAccessToken());
    }
}
