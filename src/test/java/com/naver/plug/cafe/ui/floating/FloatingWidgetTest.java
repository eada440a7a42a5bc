/*
 * Opens the floating widget over the game through GameHost commands and checks what it prints: its
 * menu dialog, removal by dragging onto the trash, a screen capture, a recording with chosen
 * settings, and the permission dialogs shown when the microphone or storage is denied. The
 * listener prints each saved file as a file URL, told recovers the path, and the file is then read
 * back to check its contents.
 */
package com.naver.plug.cafe.ui.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The floating widget over the game (P2), its screen capture (P3) and screen recording (P4). */
public class FloatingWidgetTest extends AppTest {

    private String told(String what) {
        Matcher file = Pattern.compile("plug: " + what + ": file://(\\S+)").matcher(out());
        assertTrue(out(), file.find());
        return file.group(1);
    }

    @Test
    public void widgetOpensItsMenuAndIsRemovedOnTheTrash() throws Exception {
        GameHost host = GameHost.start();
        host.run("tap floating_button");
        assertTrue(out(), out().contains("dialog: [Close] [Cafe] [Capture] [Record] [Trash]"));
        host.run("click Close");
        host.run("drag floating_button btn_trash");
        assertTrue(out(), out().contains("toast: The widget was removed."));
        assertFalse(WidgetTrashLayout.isShowing());
        // find throws IllegalArgumentException for a view that is gone, which shows the button
        // itself was removed.
        assertThrows(IllegalArgumentException.class, () -> host.find("floating_button"));
    }

    @Test
    public void captureWritesTheGameScreenAndTellsTheListener() throws Exception {
        GameHost host = GameHost.start();
        host.run("tap floating_button");
        host.run("click Capture");
        BufferedImage screen = ImageIO.read(new File(told("screen captured")));
        // The image's width equals the decor view's width, so the whole window was captured.
        assertEquals(host.activity.getWindow().getDecorView().getWidth(), screen.getWidth());
    }

    @Test
    public void recordingWithChosenSettingsIsSavedAndTold() throws Exception {
        GameHost host = GameHost.start();
        // The clicks choose 720p, High and Off; the header checked at the end ties these choices
        // to what the recorder writes.
        for (String line : new String[]{"tap floating_button", "click Record", "click 720p", "click High", "click Off", "click OK", "tap record_view"}) {
            host.run(line);
        }
        // Recording asks for screen-capture consent first, which "consent allow" grants.
        assertTrue(out(), out().contains("mediaprojection.permission"));
        host.run("consent allow");
        host.run("wait 1");
        // The one-second wait runs before the stop, so there is recorded time to save.
        host.run("tap record_view_stop");
        assertTrue(out(), out().contains("toast: The recording was saved."));
        String video = told("record saved");
        assertTrue(video.endsWith(".mp4"));
        assertTrue(new String(Files.readAllBytes(Paths.get(video))).startsWith("screen recording 1200x720, 4000000 bps, 30 fps, sound none"));
    }

    @Test
    public void refusedPermissionsShowTheirDialogsInsteadOfRecording() throws Exception {
        GameHost host = GameHost.start();
        // With the microphone denied, its dialog appears; it is cancelled before the second round.
        host.run("permission deny android.permission.RECORD_AUDIO");
        host.run("tap floating_button");
        host.run("click Record");
        host.run("click Cancel");
        assertTrue(out(), out().contains("dialog: Allow the microphone to record sound. [Cancel] [OK]"));
        host.run("click Cancel");
        // With storage denied, confirming its dialog requests permissions, and no recording
        // starts, as the absent "REC 00:00" shows.
        host.run("permission deny android.permission.WRITE_EXTERNAL_STORAGE");
        host.run("tap floating_button");
        host.run("click Record");
        host.run("click OK");
        assertTrue(out(), out().contains("dialog: Allow storage to save the recording. [Cancel] [OK]"));
        host.run("click OK");
        assertTrue(out(), out().contains("REQUEST_PERMISSIONS"));
        assertFalse(out(), out().contains("REC 00:00"));
    }
}
