package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;

import org.junit.Test;

public class GameShellTest extends AppTest {

    @Test
    public void startSendsTheConfigItemsToTheGame() throws Exception {
        GameHost.start();
        assertTrue(out(), out().contains("NativeSetConfigItems "));
        assertTrue(out(), out().contains("PartnerID=1001|"));
        assertTrue(out(), out().contains("|ObbPatch="));
        assertFalse(out(), out().contains("ObbPatch=="));
        assertEquals("ThirdParty", MQHelper.NativeGetConfigItem("Channel"));
    }

    @Test
    public void versionLongPressThenVolumeDownShowsTheResetDialog() throws Exception {
        GameHost host = GameHost.start();
        host.run("longclick  ");
        host.run("key 25");
        assertTrue(out(), out().contains("toast: p: 1001"));
        assertTrue(out(), out().contains("dialog: 警告"));
    }
}
