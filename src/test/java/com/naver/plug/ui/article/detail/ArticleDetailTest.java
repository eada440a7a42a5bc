/*
 * Before each test opens the plug home and the ARTICLES board; each test then opens an article and
 * drives liking, reporting, refreshing and comments. run issues command lines and waits until an
 * expected text is printed, failing with that text as the message; signIn fills the login form
 * that a signed-out action opens. The After method logs out and closes the session so no login
 * carries over.
 */
package com.naver.plug.ui.article.detail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.hy.mid.PLUGSdk;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.session.PlugSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The article screen opened from a board's list (P7) and its comments (P8), as a user works them. */
public class ArticleDetailTest extends AppTest {
    private GameHost host;

    @Before
    public void openBoard() throws Exception {
        host = GameHost.start();
        PLUGSdk.getInstance().init(host.activity);
        PLUGSdk.getInstance().startHome();
        host.run("wait 1");
        host.run("click iv_game_popup_close");
        host.run("click ARTICLES");
    }

    @After
    public void closePlug() {
        LoginHelper.currentLoginType().logout(GlinkSdkHolder.getContext());
        PlugSessionManager.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the lines, then lets the app work until it has printed the text (ten seconds at most). */
    private void run(String expected, String... lines) throws Exception {
        for (String line : lines) {
            host.run(line);
        }
        // The text is checked before each wait, so output already printed costs no wait.
        for (int i = 0; i < 50 && !out().contains(expected); i++) {
            host.run("wait 1");
        }
        assertTrue(expected, out().contains(expected));
    }

    private void signIn(String expected) throws Exception {
        // Starts with the prompt's OK, so it only follows an action that asked to log in.
        run(expected, "click OK", "type ID hero", "type Password secret1", "click Log in");
    }

    @Test
    public void articleShowsItsTextAsksForLoginBeforeLikeThenLikesReportsAndRefreshes() throws Exception {
        run("Hello from player 23", "click Free post 23");
        // A like while signed out shows the prompt instead; after signing in the like is applied.
        run("Please log in to go on.", "click Likes 0");
        signIn("[Likes 1]");
        run("menu: [Report]", "click …");
        run("toast: The post has been reported.", "click Report", "click OK");
        // Clicking the like again removes it.
        run("[Likes 0]", "click Likes 1");
        assertTrue(readCount().equals("Views 2"));

        // Pulling reloads the article; the view count is polled because the reload answers later.
        host.run("pull swipe_refresh_layout");
        for (int i = 0; i < 50 && !readCount().equals("Views 3"); i++) {
            host.run("wait 1");
        }
        assertTrue(readCount().equals("Views 3"));
    }

    private String readCount() {
        return ((TextView) host.find("read_count")).getText().toString();
    }

    @Test
    public void commentsAreWrittenEditedRepliedToAndDeleted() throws Exception {
        run("Hello from player 22", "click Free post 22");
        run("Please log in to go on.", "click Write a comment");
        signIn("[Save]");
        // Saving an empty comment must post nothing, so no comment count appears.
        host.run("click Save");
        assertFalse(out().contains("Comments 1"));
        run("Nice post [Reply]", "type comment_edit Nice post", "click Save");
        assertTrue(out().contains("Comments 1"));
        run("menu: [Edit] [Delete]", "click …");
        run("Nice post! [Reply]", "click Edit", "type comment_edit Nice post!", "click Save");
        run("Thanks [Reply]", "click Reply", "type comment_edit Thanks", "click Save");
        // The back button leaves the replies and shows the reply count on the comment.
        run("[Reply 1]", "click <");
        // A deleted comment stays in the list with a placeholder text.
        run("This comment has been deleted.", "click …", "click Delete", "click OK");
    }
}
