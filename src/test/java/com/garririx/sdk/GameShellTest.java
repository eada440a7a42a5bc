package com.garririx.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garririx.host.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    private final PrintStream mOut = System.out;
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capture() {
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void release() {
        System.setOut(mOut);
        mOut.print(printed);
    }

    @Test
    public void startSendsTheConfigItemsToTheGame() throws Exception {
        GameHost.start();
        String out = printed.toString();
        assertTrue(out, out.contains("NativeSetConfigItems "));
        assertTrue(out, out.contains("|PartnerID=1001|") || out.contains("NativeSetConfigItems PartnerID=1001|"));
        assertTrue(out, out.contains("ObbPatch="));
        assertFalse(out, out.contains("ObbPatch=="));
        assertTrue(out, out.contains("NativeSetConfigItems Channel=ThirdParty"));
    }

    @Test
    public void versionLongPressThenVolumeDownShowsTheResetDialog() throws Exception {
        GameHost host = GameHost.start();
        host.run("longclick  ");
        host.run("key 25");
        String out = printed.toString();
        assertTrue(out, out.contains("toast: p: 1001"));
        assertTrue(out, out.contains("dialog:"));
    }
}
