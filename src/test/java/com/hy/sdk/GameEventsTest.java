/*
 * Runs game-side invokes through GameHost and checks what the Facebook share, the role event, the
 * analytics events and the exit dialog print or log. Share and exit are completed by clicking the
 * dialog buttons that the host prints.
 */
package com.hy.sdk;

import static org.junit.Assert.assertTrue;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** G5, G7, G8: exit confirm, Facebook share, game events to the mid SDK and the analytics. */
public class GameEventsTest extends AppTest {

    @Test
    public void shareAnswersTheGameWithTheOutcome() throws Exception {
        GameHost host = GameHost.start();
        host.run("invoke ShareToFB {\"title\":\"My game\",\"desc\":\"Come play\",\"url\":\"http://example.com/g\"}");
        assertTrue(out(), out().contains("Facebook share title=My game desc=Come play url=http://example.com/g"));
        // Cancelling the share answers the game with ret 1; completing it below answers with ret
        // 0.
        host.run("click Cancel");
        assertTrue(out(), out().contains("NativeInvokeEnd ShareToFB {\"ret\":\"1\"}"));
        host.run("invoke ShareToFB {\"title\":\"t\",\"desc\":\"d\",\"url\":\"http://example.com/g\"}");
        host.run("click Share");
        assertTrue(out(), out().contains("NativeInvokeEnd ShareToFB {\"ret\":\"0\"}"));
    }

    @Test
    public void gameEventsReachTheSdkAndTheAnalyticsWithTheParsedValues() throws Exception {
        GameHost host = GameHost.start();
        // Every value arrives as a string in the JSON. The event log below shows them copied into
        // the event's parameters unchanged, timestamps included.
        host.run("invoke EnterGame {\"UserID\":\"u1\",\"RoleID\":\"r77\",\"PlayerName\":\"Hero\",\"PlayerLevel\":\"10\",\"ServerID\":\"3\","
                + "\"ServerName\":\"S3\",\"PlayerVipLevel\":\"2\",\"RoleTime\":\"1700000000000\",\"ServerTime\":\"1700000001000\"}");
        assertTrue(out(), out().contains("Facebook AppEvents logEvent GameLogin"));
        boolean logged = false;
        // Scans every log line under the HYSdk tag and ORs the matches, so other lines under that
        // tag do not fail the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HYSdk")) {
            logged |= item.msg.equals("event 1: EventParams{userId=u1, roleId=r77, roleName=Hero, roleLevel=10, roleVipLevel=2, serverId=3, "
                    + "serverName=S3, roleCreateTime=1700000000000, currentTime=1700000001000}");
        }
        assertTrue(logged);

        // The fields of this invoke become AppsFlyer af_* parameters. Because viplv and active are
        // both 1, af_param_1 and af_param_2 cannot be told apart here. Firebase gets only roleid
        // and the type, under the key typr.
        host.run("invoke AppsFlye {\"type\":\"af_level\",\"id\":\"7\",\"level\":\"10\",\"roleid\":\"r77\",\"viplv\":\"1\",\"active\":\"1\"}");
        assertTrue(out(), out().contains("AppsFlyer trackEvent af_level {af_content_id=7, af_content_type=af_level, af_customer_user_id=r77, "
                + "af_description=af_level, af_level=10, af_param_1=1, af_param_2=1}"));
        assertTrue(out(), out().contains("Firebase logEvent af_level {roleid=r77, typr=af_level}"));
    }

    @Test
    public void exitAsksFirstAndThenEndsTheGame() throws Exception {
        GameHost host = GameHost.start();
        host.run("destroy");
        assertTrue(out(), out().contains("dialog: 退出游戏 确定要退出游戏吗? [确定] [取消]"));
        host.run("click 取消");
        // Cancel must leave both the native side and the activity running.
        assertTrue(out(), !out().contains("NativeDestroy") && !host.activity.isFinishing());
        host.run("destroy");
        host.run("click 确定");
        // Confirming destroys the native side and finishes the activity.
        assertTrue(out(), out().contains("NativeDestroy") && host.activity.isFinishing());
    }
}
