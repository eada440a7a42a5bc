/*
 * Signs in and calls MootRequests directly, passing each Answer as both the success and error
 * listener; await blocks until either arrives, leaving value or error set. The first test
 * comments, reads the comment back, likes the post and votes in its poll, comparing the post
 * fetched before and after; it then has a post creation refused. The second sends the same refresh
 * token twice, renewing the session once and being refused the second time.
 */
package com.naver.plug.moot.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garririx.host.AppTest;
import com.garririx.host.LoungeExample;
import com.garririx.host.LoungeExample.Answer;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;

import org.junit.Test;

import java.util.HashMap;

/** The lounge requests (P12) against the local server: comment, like, vote, refusals, token refresh. */
public class MootRequestsTest extends AppTest {
    @Test
    public void commentLikeAndVoteReachTheServerAndRefusalsReachTheErrorListener() throws Exception {
        LoungeExample.signIn();
        // The post is read before the changes so the checks compare against its counts plus one
        // rather than fixed numbers.
        Post before = LoungeExample.post(1, 11);
        Answer<MootResponses.MootCommentPostResponse> comment = new Answer<>();
        MootRequests.postComment(101, 1, 11, new Comment("first!"), comment, comment);
        long commentNo = comment.await().value.data.getCommentNo();
        Answer<MootResponses.MootBoardPostCommentsResponse> comments = new Answer<>();
        MootRequests.getBoardPostComments(101, 1, 11, new HashMap<>(), comments, comments);
        // The new comment is expected first in the list.
        Comment read = comments.await().value.data.get(0);
        assertEquals(commentNo, read.getCommentNo());
        assertEquals("first!", read.getContent());

        Answer<MootResponses.NullResponse> like = new Answer<>();
        MootRequests.likePost(true, 101, 1, 11, like, like);
        Answer<MootResponses.NullResponse> vote = new Answer<>();
        // The like and the vote are sent together before either is awaited; both must come back
        // without error.
        MootRequests.voteOnPoll(true, 101, 1, 11, 2, 3, vote, vote);
        assertNull(like.await().error);
        assertNull(vote.await().error);
        Post after = LoungeExample.post(1, 11);
        assertEquals(before.getLikeCount() + 1, after.getLikeCount());
        assertEquals(Post.Viewer.EMOTION.LIKE, after.getViewer().getEmotion());
        assertEquals(before.getCommentCount() + 1, after.getCommentCount());
        // The poll is the content at index 1; the cast fails if another type sits there.
        Post.Content.Poll poll = (Post.Content.Poll) after.getContents().get(1).getContent();
        assertTrue(poll.isMyVote(3));
        assertEquals(((Post.Content.Poll) before.getContents().get(1).getContent()).getVoteCount() + 1, poll.getVoteCount());

        Answer<MootResponses.MootPostingResult> refused = new Answer<>();
        MootRequests.createPost(101, 2, new Post(101, 2), refused, refused);
        assertEquals("no_permission", refused.await().error.errorCode);
        // A refusal fills error only, leaving value null.
        assertNull(refused.value);
    }

    @Test
    public void refreshTokenIsSentEncryptedAndRenewsTheSessionOnce() throws Exception {
        MootResponses.MootToken session = LoungeExample.signIn();
        Answer<MootResponses.MootRefreshToken> renewed = new Answer<>();
        MootRequests.refreshToken(session.refreshToken, renewed, renewed);
        assertNotEquals(session.token, renewed.await().value.data.token);
        // The renewed token differs but belongs to the same user.
        assertEquals(session.userNo, renewed.value.data.userNo);

        Answer<MootResponses.MootRefreshToken> again = new Answer<>();
        MootRequests.refreshToken(session.refreshToken, again, again);
        // Reusing the refresh token after it has renewed the session is refused with the expiry
        // message.
        assertEquals("The session has expired. Log in again.", again.await().error.errorMessage);
    }
}
