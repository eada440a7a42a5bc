/*
 * Enters the game, signs in and walks the board screens through GameHost commands, reading list
 * rows through the list view's adapter. It checks notice order, paging on scroll, the board picker
 * and the write form's validation, then that a saved post appears in its list. A second test
 * round-trips a WritingArticle through a Parcel. The After method closes the session and drains
 * the main looper, so queued UI work does not run in the next test.
 */
package com.naver.plug.cafe.ui.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.naver.plug.cafe.ui.session.PlugSessionManager;
import com.naver.plug.cafe.ui.write.model.WritingArticle;

import org.junit.After;
import org.junit.Test;

/** P6: notices and board lists with paging, the board picker, and a written article in its list. */
public class ArticleListTest extends AppTest {
    @After
    public void closePlug() {
        PlugSessionManager.close();
        // Idling runs the tasks that closing posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the adapter's item instead of a child view, so rows not yet laid out can be checked;
     * any item that is not an ArticleItem throws ClassCastException.
     */
    private static ArticlesAdapter.ArticleItem row(GameHost host, int position) {
        return (ArticlesAdapter.ArticleItem) ((ListView) host.find("list_view")).getAdapter().getItem(position);
    }

    @Test
    public void boardsListPageSwitchAndShowAWrittenArticle() throws Exception {
        GameHost host = GameHost.start();
        host.run("invoke EnterGame {\"UserID\":\"u1\",\"RoleID\":\"r1\",\"PlayerName\":\"Hero\",\"PlayerLevel\":\"5\","
                + "\"PlayerVipLevel\":\"0\",\"ServerID\":\"1\",\"ServerName\":\"S1\",\"RoleTime\":\"1\",\"ServerTime\":\"2\"}");
        host.run("click iv_game_popup_close");
        host.run("click PROFILE");   // the server takes articles from a signed-in member only
        host.run("click Log in");
        host.run("type ID hero");
        host.run("type Password secret1");
        host.run("click Log in");
        host.run("click NOTICE");
        assertEquals("Notice 3 (English)", row(host, 0).article.subject);

        host.run("click ARTICLES");
        ListView list = (ListView) host.find("list_view");
        // Two rows beyond the twenty articles of the first page; scrolling loads eleven more,
        // giving 2 + 31.
        assertEquals(2 + 20, list.getCount());
        host.run("scroll list_view");
        assertEquals(2 + 31, list.getCount());

        host.run("click All posts");
        host.run("click Free board");
        // Position 2 is the first article after the two extra rows counted above.
        assertEquals("Free post 25", row(host, 2).article.subject);

        host.run("click Write");
        host.run("click Save");
        assertTrue(out(), out().contains("toast: Enter a subject."));
        host.run("type subject My first post");
        host.run("type text Hello board");
        host.run("click Save");
        assertTrue(out(), out().contains("toast: Your post was saved."));
        // The new post takes position 2, the first article row, ahead of the post that held it.
        assertEquals("My first post", row(host, 2).article.subject);
    }

    @Test
    public void aWritingArticleKeepsItsPagesThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        // A builder with no pages must come back with zero pages after being written and read.
        WritingArticle.newBuilder(1, -1).build().writeToParcel(parcel, 0);
        // Writing moves the parcel's position to its end, so it is reset to 0 before reading.
        parcel.setDataPosition(0);
        assertEquals(0, WritingArticle.CREATOR.createFromParcel(parcel).getPageCount());
    }
}
