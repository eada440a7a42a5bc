/*
 * Enters the game and opens an article on the Tips board that holds a picture and a video, then
 * works the media viewer dialog, taken from ShadowDialog.getLatestDialog. The picture test checks
 * the viewer opens on the first of two pages and closes on a downward swipe. The video test checks
 * the play time runs, stops while paused, runs again, and that closing the video returns to the
 * viewer on page two. The After method closes the session and drains the main looper.
 */
package com.naver.plug.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.session.PlugSessionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Pattern;

/** P13: an article's picture opens the media viewer, its video plays in the viewer's player. */
public class MediaViewerTest extends AppTest {
    private GameHost host;

    @After
    public void closePlug() {
        PlugSessionManager.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Tips board's article with a picture and a video, from the start command's lines. */
    private void openArticle() throws Exception {
        host = GameHost.start();
        for (String line : new String[]{"invoke EnterGame {\"UserID\":\"u1\",\"RoleID\":\"r1\",\"PlayerName\":\"Hero\",\"PlayerLevel\":\"5\","
                + "\"PlayerVipLevel\":\"0\",\"ServerID\":\"1\",\"ServerName\":\"S1\",\"RoleTime\":\"1\",\"ServerTime\":\"2\"}",
                "click iv_game_popup_close", "click ARTICLES", "click All posts", "wait 1", "click Tips", "click Raid screenshot and clip"}) {
            host.run(line);
        }
    }

    @Test
    public void pictureOpensTheViewerFromItsPlaceAndASwipeDownClosesIt() throws Exception {
        openArticle();
        // find throws if the video thumbnail is missing, so the article is checked before the
        // click.
        host.find("video_log");
        host.run("click image");
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof MediaViewerDialog && viewer.isShowing());
        // The page indicator prints with two spaces on each side of the slash.
        assertTrue(out(), out().contains("dialog: 1  /  2"));
        // the picture grew from the thumbnail; at the animation's end the pages show
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewer_view_pager).getVisibility());
        host.run("swipe down");
        assertFalse(viewer.isShowing());
    }

    @Test
    public void videoThumbnailPlaysTheVideoWithTheServersKeyAndCloseReturnsToTheViewer() throws Exception {
        openArticle();
        host.run("click video_log");
        Dialog viewer = ShadowDialog.getLatestDialog();
        // loaded: the overlay hides and the player shows its time, which runs while it plays
        assertTrue(out(), Pattern.compile("dialog: 00:0\\d / 00:20").matcher(out()).find());
        TextView time = viewer.findViewById(R.id.movie_play_time);
        String loaded = time.getText().toString();
        host.run("wait 2");
        // compareTo on the mm:ss strings follows time order because both have the same fixed
        // width.
        assertTrue(loaded + " then " + time.getText(), time.getText().toString().compareTo(loaded) > 0);
        host.run("click vcv_img_play");
        String paused = time.getText().toString();
        host.run("wait 2");
        // While paused, two seconds of waiting leave the time unchanged.
        assertEquals(paused, time.getText().toString());
        host.run("click vcv_img_play");
        host.run("wait 1");
        assertTrue(paused + " then " + time.getText(), time.getText().toString().compareTo(paused) > 0);
        host.run("click video_close");
        assertTrue(viewer.isShowing());
        // Only the video view hides; the viewer stays open, and its last printed line shows the
        // second page.
        assertEquals(View.GONE, viewer.findViewById(R.id.video_view).getVisibility());
        assertTrue(out(), out().endsWith("dialog: 2  /  2\n"));
    }
}
