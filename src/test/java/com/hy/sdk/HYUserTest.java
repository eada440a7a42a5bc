/*
 * Checks that HYUser.init reloads the saved accounts, that they are kept newest first without
 * duplicates, and that one can be removed by name.
 */
package com.hy.sdk;

import static org.junit.Assert.assertEquals;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;

import org.junit.Test;

/** H7: saved accounts, kept encrypted in the cache file, newest first. */
public class HYUserTest extends AppTest {

    @Test
    public void savedAccountsSurviveARestartNewestFirstAndCanBeRemoved() throws Exception {
        GameHost host = HyLoginTest.login("player1", "secret1");
        HYUser.getInstance().addUserItem(new HYUser.UserItem("other", "pw"));
        // Re-adding player1 after other moves it to the front without a second entry, which leaves
        // two items with player1 first.
        HYUser.getInstance().addUserItem(new HYUser.UserItem("player1", "secret1"));

        // Initialising again reads the accounts back from storage, so the checks below see what
        // was saved and not only the list held in memory.
        HYUser.init(host.activity);
        assertEquals("player1", HYUser.getInstance().getFirstUserItem().name);
        assertEquals(2, HYUser.getInstance().getAllUserItem().size());
        HYUser.getInstance().removeUserItem("player1");

        HYUser.init(host.activity);
        assertEquals("other", HYUser.getInstance().getFirstUserItem().name);
        assertEquals("pw", HYUser.getInstance().getFirstUserItem().password);
    }
}
