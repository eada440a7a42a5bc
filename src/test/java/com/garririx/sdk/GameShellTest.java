/*
 * Checks the config items the game shell sends at start, the reset dialog reached by a long press
 * and the volume-down key, the login result given as a map, and scaling of a file that holds no
 * picture. Each test starts its own GameHost and reads the captured output.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class GameShellTest extends AppTest {

    @Test
    public void startSendsTheConfigItemsToTheGame() throws Exception {
        GameHost.start();
        // The config items reach the game as one text of key=value pairs separated by "|".
        assertTrue(out(), out().contains("NativeSetConfigItems "));
        assertTrue(out(), out().contains("PartnerID=1001|"));
        assertTrue(out(), out().contains("|ObbPatch="));
        // The ObbPatch item is present, but its value must not begin with a second "=".
        assertFalse(out(), out().contains("ObbPatch=="));
        // the native library keeps its items for the whole test run, so the game's value is asked
        assertEquals("ThirdParty", MQHelper.NativeGetConfigItem("Channel"));
    }

    @Test
    public void versionLongPressThenVolumeDownShowsTheResetDialogWhoseOkRemovesFilesAndReboots() throws Exception {
        GameHost host = GameHost.start();
        // The long press opens nothing by itself. It arms the reset, so the volume-down key that
        // follows, code 25, shows the partner toast and the warning dialog.
        host.run("longclick  ");
        host.run("key 25");
        assertTrue(out(), out().contains("toast: p: 1001"));
        assertTrue(out(), out().contains("dialog: 警告"));

        File update = new File(MQUtils.getWritablePath(host.activity), "Download/project.manifest");
        update.getParentFile().mkdirs();
        Files.write(update.toPath(), "{\"version\":\"1.0.7\"}".getBytes(StandardCharsets.UTF_8));
        host.run("click Cancel");
        host.run("key 25"); // the long-press counts once
        // Cancel leaves the downloaded manifest in place and starts no reboot.
        assertTrue(update.exists());
        assertFalse(out(), out().contains("MQRebootService"));

        MQActivity first = host.activity;
        host.run("longclick  ");
        host.run("key 25");
        host.run("click OK");
        // OK deletes the downloaded manifest under the writable path and reboots into a new
        // activity.
        assertFalse(update.exists());
        assertTrue(out(), out().contains("NativeDestroy"));
        assertTrue(out(), out().contains("service: com.garririx.sdk.MQRebootService"));
        assertNotSame(first, host.activity);
    }

    @Test
    public void loginEndTakesAMapsEntriesAndScalingLeavesAFileThatIsNoImage() throws Exception {
        GameHost host = GameHost.start();
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("platformId", "1001");
        IBase.getInstance().getMQUtils().loginEnd(userInfo);
        // The login result reaches the game only on the next foreground step, with the map's
        // entries as a JSON object.
        host.run("foreground");
        assertTrue(out(), out().contains("NativeLoginEnd {\"platformId\":\"1001\"}"));

        File notes = new File(MQUtils.getWritablePath(host.activity), "notes.txt");
        Files.write(notes.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        IBase.getInstance().getMQUtils().handleScaling(notes.getPath());
        // Scaling a file that is not an image leaves its bytes unchanged and does not throw.
        assertEquals("no picture", new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8));
    }
}
