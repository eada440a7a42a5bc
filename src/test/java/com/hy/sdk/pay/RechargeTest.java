/*
 * Runs a recharge from the HY order through the pay dialog and Play billing, using an RSA key pair
 * made for each test. Only a purchase signed with the app's key ends in NativeRechargeEnd success.
 * Each test calls appKey before loginAndOrder, which takes a logged-in host to the pay dialog.
 */
package com.hy.sdk.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.android.vending.billing.PlayBillingService;
import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.garririx.sdk.MQHelper;
import com.hy.sdk.HyLoginTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

/** G4, H4: HY order -> pay dialog -> Play billing -> signature check -> consume -> the game. */
public class RechargeTest extends AppTest {
    /**
     * The recharge command for one product and role. The unpaid test sends it again to open a
     * second pay dialog.
     */
    private static final String RECHARGE = "recharge {\"ProductName\":\"60 Gems\",\"ProductID\":\"com.hg.sftx.18\",\"OrderID\":\"G1001\","
            + "\"ServerID\":\"1\",\"ServerName\":\"S1\",\"RoleID\":\"r77\",\"UserID\":\"u1\",\"PlayerLevel\":\"10\",\"PlayerName\":\"Hero\","
            + "\"PlayerVipLevel\":\"1\",\"MothCard\":\"0\"}";

    /** The app's Play public key setting, as a test's own key pair sets it. */
    private static KeyPair appKey() throws Exception {
        // Each call makes a fresh pair, so a purchase is valid only when it is signed with the
        // private key from the same call.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Application app = RuntimeEnvironment.getApplication();
        // Stores the public key's X.509 encoding as Base64 under HY_GPKEY in the app's meta-data,
        // through Robolectric's package manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("HY_GPKEY", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        return pair;
    }

    /**
     * Logs in, closes the notice, and delivers the login with a foreground step. It then places
     * the order and checks the pay dialog for the product name, the price 3900 and an order number
     * starting with HY.
     */
    private GameHost loginAndOrder() throws Exception {
        // a new process starts the recharge debounce from 0; the test sandbox keeps it between tests
        Field begin = MQHelper.class.getDeclaredField("mBegTime");
        begin.setAccessible(true);
        begin.setLong(null, 0);
        GameHost host = HyLoginTest.login("player1", "secret1");
        host.run("click 关闭");
        host.run("foreground");
        host.run(RECHARGE);
        assertTrue(out(), out().contains("dialog: 支付 60 Gems 价格: 3900 订单: HY"));
        return host;
    }

    @Test
    public void unpaidPurchaseGivesTheGameNoSuccessAndReleasesTheLock() throws Exception {
        appKey();
        GameHost host = loginAndOrder();
        host.run("click Google Play");
        // The HY order number is passed to billing as the purchase payload.
        assertTrue(out(), out().contains("PlayBilling purchase com.hg.sftx.18 payload HY"));
        host.run("foreground");
        assertFalse(out(), out().contains("NativeRechargeEnd"));

        // The number of split pieces tracks how many pay dialogs have been shown. A larger number
        // after the command is sent again shows that the unpaid purchase released the recharge
        // lock.
        int before = out().split("dialog: 支付").length;
        host.run(RECHARGE);
        assertTrue(out(), out().split("dialog: 支付").length > before);
        // Cancel in the pay dialog also ends without a recharge result.
        host.run("click 取消");
        host.run("foreground");
        assertFalse(out(), out().contains("NativeRechargeEnd"));
    }

    @Test
    public void paidPurchaseEndsInRechargeSuccess() throws Exception {
        KeyPair key = appKey();
        GameHost host = loginAndOrder();
        // Marks the product paid and signs the purchase with the app key's private half, so the
        // signature check passes.
        PlayBillingService.markPaid("com.hg.sftx.18", key.getPrivate());
        host.run("click Google Play");
        host.run("foreground");
        assertTrue(out(), out().contains("NativeRechargeEnd {\"result\":\"success\",\"message\":\"\"}"));
    }

    @Test
    public void purchaseSignedWithAnotherKeyDoesNotCount() throws Exception {
        appKey();
        GameHost host = loginAndOrder();
        // A purchase signed with a fresh, unrelated key fails the signature check and never
        // reaches the game.
        PlayBillingService.markPaid("com.hg.sftx.18", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        host.run("click Google Play");
        host.run("foreground");
        assertFalse(out(), out().contains("NativeRechargeEnd"));
    }
}
