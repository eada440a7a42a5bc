// A short example of the lounge API client (a host program beside the SDK, not part of it): nothing in
// the community screens calls the lounge requests yet, so under Robolectric it sets the SDK up from the
// app's config (MootApiUrl points at the local server program) and runs MootRequests against LoungeApi:
// sign-in (the stand-in's token) and token refresh, a board's posts, one post, a comment read back, a
// like, a poll vote, the member's permissions through PermissionChecker, a post with an unknown content
// type, and a call the server refuses, which reaches MootErrorListener with the server's message.
package com.garririx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.CookieManager;

import com.android.volley.Response;
import com.garririx.server.LocalServer;
import com.hy.mid.PLUGSdk;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.login.UserPreferences;
import com.naver.plug.cafe.util.PermissionChecker;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootErrorListener;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Permissions;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LoungeExample {
    /** The answer of one call: its response or its error, waited for on the main looper. */
    public static class Answer<T> implements Response.Listener<T>, MootErrorListener, PermissionChecker.PermissionCallback {
        public T value;
        public PlugError error;
        public Boolean permitted;

        @Override
        public void onResponse(T response) {
            value = response;
        }

        @Override
        public void onError(PlugError plugError) {
            error = plugError;
        }

        @Override
        public void onResult(boolean hasPermission) {
            permitted = hasPermission;
        }

        public Answer<T> await() throws InterruptedException {
            for (int i = 0; i < 300 && value == null && error == null && permitted == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    /** The SDK set up as the game does (PLUGSdk from the app's config) and a lounge member signed in. */
    public static MootResponses.MootToken signIn() throws Exception {
        LocalServer.start();
        PLUGSdk.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        // the account service's sign-in (the app's sign-in form sends the same); its session cookie goes to /auth/token
        HttpURLConnection signIn = (HttpURLConnection) new URL(GlinkSdkHolder.getSettings().mootLoginUrl + "signin").openConnection();
        signIn.setDoOutput(true);
        signIn.getOutputStream().write("{\"id\":\"hero\",\"password\":\"secret1\"}".getBytes(StandardCharsets.UTF_8));
        CookieManager.getInstance().setCookie(GlinkSdkHolder.getSettings().mootApiUrl, signIn.getHeaderField("Set-Cookie"));
        Answer<MootResponses.MootTokenResponse> token = new Answer<>();
        MootRequests.getAuthToken(token, token);
        return keep(token.await().value.data);
    }

    private static MootResponses.MootToken keep(MootResponses.MootToken session) {
        UserPreferences.setToken(GlinkSdkHolder.getContext(), session.token);
        UserPreferences.setUserNo(GlinkSdkHolder.getContext(), session.userNo);
        return session;
    }

    public static Post post(int boardNo, int postNo) throws InterruptedException {
        Answer<MootResponses.MootBoardPostResponse> post = new Answer<>();
        MootRequests.getBoardPost(101, boardNo, postNo, post, post);
        return post.await().value.data;
    }

    private static String describe(Post post) {
        List<String> contents = new ArrayList<>();
        for (Post.Content<?> content : post.getContents()) {
            Object payload = content.getContent();
            if (payload instanceof Post.Content.Text) {
                contents.add("TEXT \"" + ((Post.Content.Text) payload).getText() + "\"");
            } else if (payload instanceof Post.Content.Poll) {
                Post.Content.Poll poll = (Post.Content.Poll) payload;
                List<String> subjects = new ArrayList<>();
                for (Post.Content.Poll.Subject subject : poll.getSubjects()) {
                    subjects.add(subject.getSubject() + " " + subject.getVoteCount() + (poll.isMyVote(subject.getSubjectNo()) ? " (mine)" : ""));
                }
                contents.add("POLL " + poll.getTitle() + " " + subjects);
            } else {
                contents.add(content.getContentType() + " " + payload);
            }
        }
        return "#" + post.getPostNo() + " " + post.getTitle() + " by " + post.getAuthor().getNickname() + ", likes " + post.getLikeCount()
                + (post.getViewer() != null ? " (" + post.getViewer().getEmotion() + ")" : "") + ", comments " + post.getCommentCount() + ": " + contents;
    }

    public static void run() throws Exception {
        MootResponses.MootToken session = signIn();
        System.out.println("signed in: member " + session.userNo);
        Answer<MootResponses.MootRefreshToken> refreshed = new Answer<>();
        MootRequests.refreshToken(session.refreshToken, refreshed, refreshed);
        System.out.println("token refreshed: " + !keep(refreshed.await().value.data).token.equals(session.token));

        Answer<MootResponses.MootBoardPostsResponse> posts = new Answer<>();
        MootRequests.getBoardPosts("/lounges/101/boards/1/posts", new HashMap<>(), posts, posts);
        System.out.println("board 1 posts:");
        for (Post post : posts.await().value.data) {
            System.out.println("  " + describe(post));
        }

        System.out.println("opened: " + describe(post(1, 11)));
        Answer<MootResponses.MootCommentPostResponse> comment = new Answer<>();
        MootRequests.postComment(101, 1, 11, new Comment("Hello from the example!"), comment, comment);
        System.out.println("comment posted: #" + comment.await().value.data.getCommentNo());
        Answer<MootResponses.MootBoardPostCommentsResponse> comments = new Answer<>();
        MootRequests.getBoardPostComments(101, 1, 11, new HashMap<>(), comments, comments);
        for (Comment c : comments.await().value.data) {
            System.out.println("  comment #" + c.getCommentNo() + " by " + c.getAuthor().getNickname() + ": " + c.getContent());
        }

        Answer<MootResponses.NullResponse> like = new Answer<>();
        MootRequests.likePost(true, 101, 1, 11, like, like);
        like.await();
        Answer<MootResponses.NullResponse> vote = new Answer<>();
        MootRequests.voteOnPoll(true, 101, 1, 11, 2, 2, vote, vote);
        vote.await();
        System.out.println("liked and voted: " + describe(post(1, 11)));

        for (long board : new long[]{1, 2}) {
            Answer<Void> check = new Answer<>();
            PermissionChecker.checkPermission(GlinkSdkHolder.getContext(), 101, board, Permissions.Permission.WRITE_POST, check);
            System.out.println("may write posts on board " + board + ": " + check.await().permitted);
        }

        Answer<MootResponses.MootBoardPostResponse> unknown = new Answer<>();
        MootRequests.getPost(12, unknown, unknown);
        System.out.println("post with an unknown content type: " + describe(unknown.await().value.data));

        Post notice = new Post(101, 2);
        notice.setTitle("Not a notice");
        notice.setContents(Collections.singletonList(new Post.TextContent(new Post.Content.Text("Members cannot post here."))));
        Answer<MootResponses.MootPostingResult> refused = new Answer<>();
        MootRequests.createPost(101, 2, notice, refused, refused);
        System.out.println("refused: " + refused.await().error);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            LoungeExample.run();
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
