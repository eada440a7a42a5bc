/*
 * Reads a post with three contents: a text, a poll and a content type with no class of its own,
 * which becomes UNKNOWN and keeps its raw fields. After the text is changed, the post is written
 * to JSON and read back, and the second JSON must equal the first. The read post is then parcelled
 * and unparcelled to check the poll subject and the unknown content survive.
 */
package com.naver.plug.moot.model.Post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.text.SpannableString;

import com.garririx.host.AppTest;
import com.naver.plug.cafe.util.json.GsonProvider;

import org.junit.Test;

/** A lounge post's JSON (through the SDK's Gson and PostDeserializer) reads back the same, and parcels. */
public class PostTest extends AppTest {
    /**
     * The types are spelled text and POLL; the assertions below expect both read into their
     * content classes, and STICKER to be unknown.
     */
    private static final String JSON = "{\"postNo\":7,\"title\":\"Hi\",\"contents\":["
            + "{\"contentNo\":1,\"contentType\":\"text\",\"content\":{\"text\":\"Hello\",\"hashtags\":[\"a\"]}},"
            + "{\"contentNo\":2,\"contentType\":\"POLL\",\"content\":{\"title\":\"Q\",\"subjects\":[{\"subjectNo\":1,\"subject\":\"yes\",\"voteCount\":2}],\"myVotes\":[1]}},"
            + "{\"contentNo\":3,\"contentType\":\"STICKER\",\"content\":{\"stickerId\":\"cat-01\"}}]}";

    @Test
    public void postWrittenOutReadsBackTheSame() {
        Post post = GsonProvider.getGson().fromJson(JSON, Post.class);
        assertTrue(post.getContents().get(0) instanceof Post.TextContent);
        assertTrue(post.getContents().get(1) instanceof Post.PollContent);
        assertEquals(Post.Content.TYPE.UNKNOWN, post.getContents().get(2).getContentType());
        assertEquals("cat-01", ((Post.Content.Unknown) post.getContents().get(2).getContent()).get("stickerId"));
        ((Post.TextContent) post.getContents().get(0)).setText(new SpannableString("Hello again"));

        String json = GsonProvider.getGson().toJson(post);
        Post read = GsonProvider.getGson().fromJson(json, Post.class);
        // Comparing JSON with JSON checks a stable round trip without needing equals on the model
        // classes.
        assertEquals(json, GsonProvider.getGson().toJson(read));
        assertEquals("Hello again", ((Post.TextContent) read.getContents().get(0)).getText());

        Parcel parcel = Parcel.obtain();
        read.writeToParcel(parcel, 0);
        // The position is reset to 0 so reading starts where writing began.
        parcel.setDataPosition(0);
        Post unparcelled = Post.CREATOR.createFromParcel(parcel);
        assertEquals("yes", ((Post.Content.Poll) unparcelled.getContents().get(1).getContent()).getSubjects().get(0).getSubject());
        assertEquals("cat-01", ((Post.Content.Unknown) unparcelled.getContents().get(2).getContent()).get("stickerId"));
    }
}
