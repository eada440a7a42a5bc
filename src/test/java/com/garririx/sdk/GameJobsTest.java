/*
 * Drives the game shell through GameHost text commands and checks what it prints, the files it
 * writes and the Android state it leaves. Each test starts its own host, runs commands such as
 * invoke, pick, click or wait, and reads the captured output through out() and count(). Jobs that
 * end after later host steps are polled with repeated "wait 1" steps up to a fixed number of
 * rounds. Crash uploads are checked on the local server through server(), and written files
 * through read().
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.garririx.server.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/** The game shell's jobs G6, G9 to G15 and G17, driven from the start command's host. */
public class GameJobsTest extends AppTest {

    /**
     * Counts the non-overlapping occurrences of text in the captured output. The quoted pattern
     * matches the text literally, and the -1 limit keeps trailing empty pieces, so "aXbX" split on
     * "X" gives three pieces and a count of 2 rather than 1.
     */
    private int count(String text) {
        return out().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /**
     * Reads the whole file as UTF-8 text; a missing file throws and so fails the test.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void cropPortraitSavesThePickedPictureAndReportsBadSourcesAndCancels() throws Exception {
        GameHost host = GameHost.start();
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait/head.png");
        // Source 3 is rejected before any picker opens: the shell shows its error dialog and ends
        // the invoke with one error.
        host.run("invoke CropPortrait {\"source\":3,\"path\":\"" + saved + "\"}");
        assertTrue(out(), out().contains("dialog: source 设置错误"));
        assertEquals(1, count("NativeInvokeEnd CropPortrait error"));
        // Dismisses the error dialog so that the next invoke starts from the plain game screen.
        host.run("click OK");

        host.run("invoke CropPortrait {\"source\":1,\"path\":\"" + saved + "\",\"shape\":1,\"width\":128,\"height\":96,\"quality\":90}");
        host.run("pick");
        assertTrue(out(), out().contains("com.garririx.sdk.crop.CropActivity"));
        host.run("click 确定");
        // The success end appears only after later host steps, so this waits at most ten rounds
        // and stops as soon as it is printed.
        for (int i = 0; i < 10 && !out().contains("NativeInvokeEnd CropPortrait success"); i++) host.run("wait 1");
        assertTrue(out(), out().contains("NativeInvokeEnd CropPortrait success"));
        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(saved));
        assertEquals(128, bitmap.getWidth());
        assertEquals(96, bitmap.getHeight());
        // Shifting the ARGB value right by 24 leaves only the alpha byte, which must be 0 in the
        // corner.
        assertEquals(0, bitmap.getPixel(0, 0) >>> 24); // outside the circle: transparent

        host.run("invoke CropPortrait {\"source\":2,\"path\":\"" + saved + "\"}");
        assertTrue(out(), out().contains("android.media.action.IMAGE_CAPTURE"));
        // A cancelled camera pick also ends the invoke with an error, which brings the count to
        // two.
        host.run("pick cancel");
        assertEquals(2, count("NativeInvokeEnd CropPortrait error"));
        // The count staying at two shows that a cancelled result under a request code the crop did
        // not start ends no further invoke.
        host.activity.onActivityResult(64207, Activity.RESULT_CANCELED, null); // another screen's result
        host.run("wait 1");
        assertEquals(2, count("NativeInvokeEnd CropPortrait error"));
    }

    @Test
    public void openUrlStartsTheBrowserAndANullUrlShowsAToast() throws Exception {
        GameHost host = GameHost.start();
        host.run("openurl http://example.org/news");
        assertTrue(out(), out().contains("act=android.intent.action.VIEW") && out().contains(" http://example.org/news"));
        host.run("openurl null");
        assertTrue(out(), out().contains("toast: url 地址错误"));
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null. The
     * instanceof check in the loop condition makes a view that is not a group end the search at
     * once.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void webOverlayShowsTheHtmlOnceSendsLinksToTheBrowserAndCloses() throws Exception {
        GameHost host = GameHost.start();
        host.run("closewebview"); // none open yet
        host.run("webview 10 20 300 200 <b>Event</b> <a href='http://example.org/more'>more</a>");
        // This second overlay is opened while the first one is up, and it must not replace it, as
        // the assertFalse on its HTML checks.
        host.run("webview 0 0 50 50 <b>Second</b>");
        host.run("show");
        assertTrue(out(), out().contains("[web 10,20 300x200: <b>Event</b>"));
        assertFalse(out(), out().contains("<b>Second</b>"));

        WebView web = webView(host.activity.getWindow().getDecorView());
        // A result of true means the WebView does not load the link itself. The shell hands the
        // link to the browser, whose VIEW intent is looked for after the close.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/more"));
        host.run("closewebview");
        assertTrue(out(), out().contains("act=android.intent.action.VIEW") && out().contains(" http://example.org/more"));
        host.run("show");
        // The single "[web " match proves that the show after closing draws no overlay.
        assertEquals(1, count("[web "));
    }

    @Test
    public void copyWordsPutsTheTextOnTheClipboard() throws Exception {
        GameHost host = GameHost.start();
        host.run("copy 邀请码 A1B2");
        ClipboardManager clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the primary clip directly, so the text is checked on the system clipboard and not
        // only in the printed log.
        assertEquals("邀请码 A1B2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(out(), out().contains("clipboard: 邀请码 A1B2"));
    }

    @Test
    public void sendErrorShowsItsDialogOnlyWithShowErrorAndRebootStartsTheGameAgain() throws Exception {
        GameHost host = GameHost.start();
        MQActivity first = host.activity;
        host.run("error lua: attempt to index nil");
        // Without the ShowError setting, an error reported from the game shows no dialog.
        assertFalse(out(), out().contains("内部错误"));

        // The setting is applied and the game rebooted, and the new activity is then expected to
        // show errors.
        host.run("mqcfg {\"ShowError\":\"1\"}");
        host.run("reboot");
        assertTrue(out(), out().contains("NativeDestroy"));
        assertTrue(out(), out().contains("service: com.garririx.sdk.MQRebootService"));
        assertTrue(out(), out().contains("cmp=com.garririx.game/com.garririx.sdk.MQActivity"));
        assertNotSame(first, host.activity);
        assertTrue(first.isDestroyed());
        // Each start sends its config items once, so the two starts give two matches.
        assertEquals(2, count("PackageName=com.garririx.game|"));

        host.run("error lua: attempt to index nil");
        assertTrue(out(), out().contains("dialog: 内部错误 lua: attempt to index nil [忽略]"));
        host.run("click 忽略");
        // Clicking the only button dismisses the error dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void memoryIsReportedLowCallsTheGameBackAndACrashDumpsIt() throws Exception {
        GameHost host = GameHost.start();
        ActivityManager.MemoryInfo device = new ActivityManager.MemoryInfo();
        ((ActivityManager) host.activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(device);
        // The device's total memory in megabytes. The lowmem values below are fractions of it, so
        // the checks hold for any emulated memory size.
        long totalMb = device.totalMem / 1024 / 1024;
        // Taking 4096 MB as the total, the threshold is 256 and twice it is 512. The half passed
        // here, 2048, is over 512, so the game is told false. The tenth passed below, 409, is
        // under 512 and gives true.
        host.run("lowmem " + totalMb / 2);
        assertTrue(out(), out().contains("JniIsLowMemory false"));
        host.run("lowmem " + totalMb / 10); // above the threshold (a sixteenth) but under twice it
        assertTrue(out(), out().contains("JniIsLowMemory true"));
        host.activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        host.run("wait 0");
        // The two lowmem steps and the trim callback together must give three native low-memory
        // calls.
        assertEquals(3, count("NativeOnLowMemory"));

        File dump = new File(MQUtils.getWritablePath(host.activity), "memory.dump");
        // Seeding the dump with text that is not JSON proves the crash handler rewrote the file,
        // because parsing the old content would throw.
        Files.write(dump.toPath(), "stale".getBytes(StandardCharsets.UTF_8));
        host.run("crash SIGSEGV");
        JSONObject json = new JSONObject(read(dump));
        assertEquals("0", json.getString("CrashTime"));
        assertTrue(json.toString(), json.getString("MemoryTotal").endsWith("B") && json.getString("MemoryUsed").endsWith("B"));
        // The key MemoryAvali is spelled as the crash handler writes it.
        assertTrue(json.has("MemoryAvali"));
        assertTrue(out(), out().contains("Cocos2dxHelper.terminateProcess"));
    }

    /**
     * Fetches a path from the local server over loopback and returns the whole body as UTF-8. The
     * try-with-resources block closes the stream even when reading fails.
     */
    private static String server(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + LocalServer.PORT + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void anUncaughtExceptionIsLoggedAndTheCrashServiceSendsStepsAndReportsOfThisGame() throws Exception {
        GameHost host = GameHost.start();
        // An argument that is not JSON makes Gson throw inside the invoke. The shell's uncaught
        // handler prints the exception and writes it to its log file.
        host.run("invoke CropPortrait not-json");
        assertTrue(out(), out().contains("uncaught: com.google.gson.JsonSyntaxException"));
        String log = read(new File(MQUtils.getMQLogFile(host.activity)));
        // The dashed separator line comes right before the exception's class name in the logged
        // entry.
        assertTrue(log, log.contains("--------------------\ncom.google.gson.JsonSyntaxException"));
        assertTrue(log, log.contains("at com.garririx.sdk.MQHelper.JniInvoke"));

        host.run("step enter-lobby-7");
        MQUtils.postError2(host.activity, "lua error 7");
        // Sends a report broadcast that carries another game's ID, URL and text. The final
        // assertFalse checks that this text never reaches the report endpoint.
        host.activity.sendBroadcast(new Intent("com.garririx.sdk.MQCrashService.Crash").putExtra("Type", "report")
                .putExtra("Url", "http://crash.studio.example/api/report.ashx").putExtra("Log", "{\"ExtInfo\":\"other game 7\"}").putExtra("GameID", "2"));
        // Polls at most twenty rounds until the server holds both this game's error report and its
        // step record.
        for (int i = 0; i < 20 && !(server("/api/report.ashx").contains("lua error 7") && server("/api/stepnew.ashx").contains("enter-lobby-7")); i++) {
            host.run("wait 1");
        }
        Calendar now = Calendar.getInstance();
        // The step's extra info ends in a local timestamp. Calendar.MONTH counts from 0, so a
        // month value of 6 is printed as 7, and the fields carry no zero padding.
        assertTrue(server("/api/stepnew.ashx").contains("\"Step\":\"1\",\"SubStep\":\"1\",\"ExtInfo\":\"enter-lobby-7 "
                + now.get(Calendar.YEAR) + ":" + (now.get(Calendar.MONTH) + 1) + ":" + now.get(Calendar.DAY_OF_MONTH) + " " + now.get(Calendar.HOUR_OF_DAY) + ":"));
        // The report carries this game's ID 1, not the 2 sent in the broadcast.
        assertTrue(server("/api/report.ashx").contains("\"ExtInfo\":\"lua error 7\",\"GameID\":\"1\""));
        assertFalse(server("/api/report.ashx").contains("other game 7"));
    }

    @Test
    public void statusOverlayReceiversAndForwarding() throws Exception {
        // The StatusInfo setting is written to external storage before the host starts, so that
        // the first show already draws the status overlay.
        Files.write(new File(Environment.getExternalStorageDirectory(), ".mqcfg").toPath(),
                "{\"StatusInfo\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        GameHost host = GameHost.start();
        // Level 45 of scale 100 shows as 45%, and 315 tenths of a degree shows as 31.5℃ in the
        // overlay text.
        host.run("battery 45 100 315");
        host.run("wait 5");
        host.run("show");
        assertTrue(out(), out().contains("screen: 电量: 45%  温度: 31.5℃ 总内存: "));
        assertTrue(out(), out().contains(" 游戏使用量: ") && out().contains(" 最大量: "));

        host.run("home");
        host.run("home recentapps");
        // The recentapps press is not logged as a home press, so only the plain home command gives
        // a match.
        assertEquals(1, count("log: home press"));
        host.run("screen off");
        assertTrue(out(), out().contains("log: screen off"));

        // The recharge result set here must appear exactly once across the two foreground steps
        // that follow.
        IBase.getInstance().getMQUtils().rechargeEnd(true);
        host.run("background");
        host.run("foreground");
        host.run("foreground");
        assertEquals(1, count("NativeRechargeEnd {\"result\":\"success\",\"message\":\"\"}"));
        host.run("back");
        // Back finishes the activity.
        assertTrue(host.activity.isFinishing());
    }
}
