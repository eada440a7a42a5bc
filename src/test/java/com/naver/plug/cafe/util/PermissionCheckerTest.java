/*
 * check passes an Answer to PermissionChecker.checkPermission; with wait it blocks until the
 * answer arrives, and without it reads permitted at once, which only works when the answer came
 * synchronously from kept permissions. The first test fetches once for lounge 101 and then reads
 * every later check without waiting. The scheduler test advances the main looper's clock instead
 * of sleeping.
 */
package com.naver.plug.cafe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garririx.host.AppTest;
import com.garririx.host.LoungeExample;
import com.garririx.host.LoungeExample.Answer;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.login.UserPreferences;
import com.naver.plug.moot.model.lounge.Permissions.Permission;

import org.junit.Test;

import java.time.Duration;

/**
 * PermissionChecker fetches the signed-in member's permissions for a lounge, keeps them, and answers false on errors;
 * MainThreadScheduler repeats a task until it is cancelled.
 */
public class PermissionCheckerTest extends AppTest {
    /**
     * Returns null when wait is false and the answer has not arrived yet.
     */
    private static Boolean check(long lounge, long board, Permission permission, boolean wait) throws Exception {
        Answer<Void> answer = new Answer<>();
        PermissionChecker.checkPermission(GlinkSdkHolder.getContext(), lounge, board, permission, answer);
        return wait ? answer.await().permitted : answer.permitted;
    }

    @Test
    public void fetchesKeepsAndFailsClosed() throws Exception {
        LoungeExample.signIn();
        PermissionChecker.clear();
        // Only this first check for lounge 101 waits; the following checks read permitted at once,
        // so they must be answered from the kept permissions.
        assertEquals(Boolean.TRUE, check(101, 1, Permission.WRITE_POST, true));
        assertEquals(Boolean.FALSE, check(101, 2, Permission.WRITE_POST, false));
        assertEquals(Boolean.TRUE, check(101, 2, Permission.LIKE, false));
        assertEquals(Boolean.TRUE, check(101, 0, Permission.WRITE_POST, false));
        // A null listener must be accepted without an error.
        PermissionChecker.checkPermission(GlinkSdkHolder.getContext(), 101, 1, Permission.READ, null);

        // An unknown lounge is answered false after the fetch.
        assertFalse(check(999, 1, Permission.READ, true));
        assertTrue(check(101, 1, Permission.VOTE, false));

        UserPreferences.setToken(GlinkSdkHolder.getContext(), "");
        // With an empty token, a lounge not fetched before is answered false at once.
        assertFalse(check(102, 1, Permission.READ, false));
    }

    @Test
    public void schedulerStopsWhenItsTaskCancelsIt() {
        MainThreadScheduler scheduler = new MainThreadScheduler();
        int[] runs = {0};
        scheduler.postDelayed(10, () -> {
            runs[0]++;
            scheduler.cancelAll();
        });
        // Advancing 100 ms at a 10 ms delay would allow several runs; a count of one shows
        // cancelAll from inside the task stops the repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, runs[0]);
    }
}
