package com.garririx.host;

import com.garririx.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Base of the app's tests: the local server runs, and what the app prints is kept in `printed`. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final PrintStream mOut = System.out;
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capture() throws Exception {
        LocalServer.start();
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void release() {
        System.setOut(mOut);
        mOut.print(printed);
    }

    protected String out() {
        return printed.toString();
    }
}
