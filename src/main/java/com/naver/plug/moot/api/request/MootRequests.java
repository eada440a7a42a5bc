/*
 * Builds the Moot REST calls the plug SDK makes. Each static method assembles a resource path from
 * lounge, board, post, comment or poll numbers, and adds query parameters or a JSON body
 * serialized with Gson. It then hands these, with the expected response class and the Volley
 * success listener and error listener, to MootApiClient under the HTTP verb that fits the action.
 * Results come back only through those listeners, and a few methods also return the MootApiRequest
 * that MootApiClient builds. Some values come from shared SDK state rather than arguments: the
 * lounge number and user id from GlinkSdkHolder, the device id and token from MootLoginInfo and
 * UserPreferences, and the language from LocaleUtil.
 */
package com.naver.plug.moot.api.request;

import com.android.volley.Response;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.login.UserPreferences;
import com.naver.plug.cafe.util.Crypto;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.cafe.util.LocaleUtil;
import com.naver.plug.cafe.util.StatisticsLogger;
import com.naver.plug.cafe.util.json.GsonProvider;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.MootLoginInfo;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.etc.ReportItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless holder of static request builders; it keeps no fields, so every call reads any shared
 * state it needs afresh at the moment it is made.
 */
public class MootRequests {

    /**
     * Fetches the service's initial info; it sends no query parameters and takes no identifiers,
     * so it can run before a lounge is chosen.
     */
    public static void getInitServiceInfo(Response.Listener<MootResponses.MootInitServiceInfoResponse> listener, MootErrorListener errorListener) {
        MootApiClient.get("/init", null, MootResponses.MootInitServiceInfoResponse.class, listener, errorListener);
    }

    /**
     * The banner list is keyed by the plug home number, not by a lounge, so this path differs from
     * the lounge-scoped calls below.
     */
    public static void getBanners(int plugHomeNo, Response.Listener<MootResponses.MootBannerResponse> listener, MootErrorListener errorListener) {
        MootApiClient.get("/plugHomes/" + plugHomeNo + "/banners", null, MootResponses.MootBannerResponse.class, listener, errorListener);
    }

    public static void getLounge(int loungeNo, Response.Listener<MootResponses.MootLoungeResponse> listener, MootErrorListener errorListener) {
        MootApiClient.get("/lounges/" + loungeNo, null, MootResponses.MootLoungeResponse.class, listener, errorListener);
    }

    /**
     * The caller supplies the whole path, so one method serves any board listing; the request
     * object is returned so the caller keeps a handle on it.
     */
    public static MootApiRequest<MootResponses.MootBoardPostsResponse> getBoardPosts(String path, Map<String, String> params, Response.Listener<MootResponses.MootBoardPostsResponse> listener, MootErrorListener errorListener) {
        return MootApiClient.get(path, params, MootResponses.MootBoardPostsResponse.class, listener, errorListener);
    }

    public static MootApiRequest<MootResponses.MootBoardPostsResponse> searchBoardPosts(String path, String keyword,
        Map<String, String> params, Response.Listener<MootResponses.MootBoardPostsResponse> listener, MootErrorListener errorListener) {
        // Both puts write into the caller's own map, so params must be non-null and modifiable,
        // and any existing "keywords" or "loungeNo" entry is overwritten.
        params.put("keywords", keyword);
        // The lounge number is taken from the SDK-wide holder rather than from an argument, so
        // searches always target the lounge currently set there.
        params.put("loungeNo", String.valueOf(GlinkSdkHolder.getInstance().getLoungeNo()));

        return MootApiClient.get(path, params, MootResponses.MootBoardPostsResponse.class, listener, errorListener);
    }

    public static void getBoardPost(int loungeNo, int boardNo, int postNo, Response.Listener<MootResponses.MootBoardPostResponse> listener, MootErrorListener errorListener) {
        MootApiClient.get("/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo,
            null, MootResponses.MootBoardPostResponse.class, listener, errorListener);
    }

    /**
     * Unlike getBoardPost, this looks a post up by its number alone, without lounge or board
     * segments.
     */
    public static void getPost(int postNo, Response.Listener<MootResponses.MootBoardPostResponse> listener, MootErrorListener errorListener) {
        MootApiClient.get("/posts/" + postNo, null, MootResponses.MootBoardPostResponse.class, listener, errorListener);
    }

    /**
     * Comments of a post are paged through params; the returned request lets the caller hold the
     * in-flight call.
     */
    public static MootApiRequest<MootResponses.MootBoardPostCommentsResponse> getBoardPostComments(int loungeNo, int boardNo, int postNo,
        Map<String, String> params, Response.Listener<MootResponses.MootBoardPostCommentsResponse> listener, MootErrorListener errorListener) {
        return MootApiClient.get("/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo + "/comments",
            params, MootResponses.MootBoardPostCommentsResponse.class, listener, errorListener);
    }

    /**
     * Replies are addressed as comments nested under the parent comment's number, so the path
     * repeats the "/comments" segment.
     */
    public static MootApiRequest<MootResponses.MootBoardPostCommentsResponse> getBoardPostCommentReplies(int loungeNo, int boardNo, int postNo, int commentNo,
        Map<String, String> params, Response.Listener<MootResponses.MootBoardPostCommentsResponse> listener, MootErrorListener errorListener) {
        return MootApiClient.get("/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo + "/comments/" + commentNo + "/comments",
                params, MootResponses.MootBoardPostCommentsResponse.class, listener, errorListener);
    }

    /**
     * Marking a post read is a POST with neither body nor parameters; the path alone names the
     * post.
     */
    public static void markPostRead(int loungeNo, int boardNo, int postNo, Response.Listener<MootResponses.NullResponse> listener, MootErrorListener errorListener) {
        MootApiClient.post("/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo + "/read",
            null, MootResponses.NullResponse.class, listener, errorListener);
    }

    public static void addUser(String gameUserId, Response.Listener<MootResponses.NullResponse> listener, MootErrorListener errorListener) {
        // The path uses the id of the user held by GlinkSdkHolder, so that user must already be
        // set before this is called.
        String path = "/pluguser/" + GlinkSdkHolder.getInstance().user.id + "/addUser";

        Map<String, String> addUserInfoMap = new HashMap<>();
        addUserInfoMap.put("gameUserId", gameUserId);

        // The body is a one-key JSON object; for a gameUserId of "abc" it becomes
        // {"gameUserId":"abc"}.
        String bodyString = GsonProvider.getGson().toJson(addUserInfoMap);
        MootApiClient.post(path, bodyString, MootResponses.NullResponse.class, listener, errorListener);
    }

    // 세션 요청 (응답 본문은 사용하지 않음)
    public static MootApiRequest<MootResponses.NullResponse> requestSession(Response.Listener<MootResponses.NullResponse> listener, MootErrorListener errorListener) {
        // The device id from MootLoginInfo is sent as a query parameter alongside the DELETE on
        // "/session".
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", MootLoginInfo.getDeviceId());
        return MootApiClient.delete("/session", params, MootResponses.NullResponse.class, listener, errorListener);
    }

    public static void getAuthToken(Response.Listener<MootResponses.MootTokenResponse> listener, MootErrorListener errorListener) {
        MootApiClient.get("/auth/token", null, MootResponses.MootTokenResponse.class, listener, errorListener);
    }

    /**
     * The path argument is concatenated directly after the lounge number, so it must begin with
     * "/"; for loungeNo 5 and path "/x" the request goes to "/lounges/5/x".
     */
    public static void getMedia(int loungeNo, String path, Response.Listener<MootResponses.MootMediaResponse> listener, MootErrorListener errorListener) {
        MootApiClient.get("/lounges/" + loungeNo + path, null, MootResponses.MootMediaResponse.class, listener, errorListener);
    }

    public static void getMediaPage(int loungeNo, String path, Paging paging, Response.Listener<MootResponses.MootMediaResponse> listener, MootErrorListener errorListener) {
        // Same path rule as getMedia, but the query comes from paging.getNextPageParams(), so
        // paging must be non-null and already reflect the page just loaded.
        MootApiClient.get("/lounges/" + loungeNo + path, paging.getNextPageParams(), MootResponses.MootMediaResponse.class, listener, errorListener);
    }

    public static void voteOnPoll(boolean check, long loungeNo, long boardNo, long postNo, long pollNo, long subjectNo, Response.Listener<MootResponses.NullResponse> listener, MootErrorListener errorListener) {
        // For loungeNo 1, boardNo 2, postNo 3, pollNo 4 and subjectNo 5 this gives
        // "/lounges/1/boards/2/posts/3/poll/4/subjects/5/vote".
        String path = "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo + "/poll/" + pollNo + "/subjects/" + subjectNo + "/vote";
        // A single flag picks the verb on the same path: true sends POST to cast the vote and
        // false sends DELETE to withdraw it.
        if (check) {
            MootApiClient.post(path, null, MootResponses.NullResponse.class, listener, errorListener);
        } else {
            MootApiClient.delete(path, null, MootResponses.NullResponse.class, listener, errorListener);
        }
    }

    public static void closePoll(long loungeNo, long boardNo, long postNo, long pollNo, Response.Listener<MootResponses.NullResponse> listener, MootErrorListener errorListener) {
        String path = "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo + "/poll/" + pollNo + "/close";
        // Closing a poll is a PUT with no body; the poll number in the path identifies what is
        // closed.
        MootApiClient.put(path, null, MootResponses.NullResponse.class, listener, errorListener);
    }

    public static void getLoungeUser(int userNo, Response.Listener<MootResponses.MootLoungeUserResponse> listener, MootErrorListener errorListener) {
        // Only the user number is an argument; the lounge comes from GlinkSdkHolder, so this
        // follows whatever lounge is current there.
        String path = "/lounges/" + GlinkSdkHolder.getInstance().getLoungeNo() + "/users/" + userNo;
        MootApiClient.get(path, null, MootResponses.MootLoungeUserResponse.class, listener, errorListener);
    }

    public static void postComment(long loungeNo, long boardNo, long postNo, Comment comment, Response.Listener<MootResponses.MootCommentPostResponse> listener, MootErrorListener errorListener) {
        String path = "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo + "/comments";
        // The whole Comment object is serialized as the body, so every field Gson can see on it is
        // sent.
        String bodyString = GsonProvider.getGson().toJson(comment);
        MootApiClient.post(path, bodyString, MootResponses.MootCommentPostResponse.class, listener, errorListener);
    }

    public static void updateComment(long loungeNo, long boardNo, long postNo, Comment comment, Response.Listener<MootResponses.MootCommentPostResponse> listener, MootErrorListener errorListener) {
        // The comment number in the path is read from the comment itself, so the Comment must carry
        // its number. The same object is also serialized whole as the body.
        String path = "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo + "/comments/" + comment.getCommentNo();
        String bodyString = GsonProvider.getGson().toJson(comment);
        // PUT replaces the comment at that path, and the reply is parsed as the same response type
        // used when posting a comment.
        MootApiClient.put(path, bodyString, MootResponses.MootCommentPostResponse.class, listener, errorListener);
    }

    public static void deleteComment(long loungeNo, long boardNo, long postNo, long commentNo, Response.Listener<MootResponses.MootCommentPostResponse> listener, MootErrorListener errorListener) {
        String path = "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo + "/comments/" + commentNo;
        // Deletion takes the comment number directly and sends no body, yet the reply is parsed as
        // a comment-post response.
        MootApiClient.delete(path, null, MootResponses.MootCommentPostResponse.class, listener, errorListener);
    }

    public static void likePost(boolean check, long loungeNo, long boardNo, long postNo, Response.Listener<MootResponses.NullResponse> listener, MootErrorListener errorListener) {
        String path = "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo + "/like";
        // As with voting, true sends POST to like the post and false sends DELETE to remove the
        // like, both on the same "/like" path.
        if (check) {
            MootApiClient.post(path, null, MootResponses.NullResponse.class, listener, errorListener);
        } else {
            MootApiClient.delete(path, null, MootResponses.NullResponse.class, listener, errorListener);
        }
    }

    public static void getWritableBoards(int loungeNo, Response.Listener<MootResponses.MootBoards> listener, MootErrorListener errorListener) {
        // Lists only the boards of the lounge that accept new posts, for choosing a target board
        // when writing.
        MootApiClient.get("/lounges/" + loungeNo + "/writableBoards", null, MootResponses.MootBoards.class, listener, errorListener);
    }

    public static void getPermissions(long loungeNo, long userNo, Response.Listener<MootResponses.MootPermissions> listener, MootErrorListener errorListener) {
        // Permissions are looked up per lounge and per user number given by the caller.
        MootApiClient.get("/lounges/" + loungeNo + "/users/" + userNo + "/permissions", null, MootResponses.MootPermissions.class, listener, errorListener);
    }

    public static MootApiRequest<MootResponses.MootPostingResult> createPost(long loungeNo, long boardNo, Post post,
        Response.Listener<MootResponses.MootPostingResult> listener, MootErrorListener errorListener) {
        String path = "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts";
        // The Post is serialized whole into the body; the new post's number is not in the path,
        // since the server assigns it.
        String bodyString = GsonProvider.getGson().toJson(post);
        return MootApiClient.post(path, bodyString, MootResponses.MootPostingResult.class, listener, errorListener);

    }

    public static MootApiRequest<MootResponses.MootPostingResult> updatePost(long loungeNo, long boardNo, long postNo, Post post,
        Response.Listener<MootResponses.MootPostingResult> listener, MootErrorListener errorListener) {
        String path = "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo;
        String bodyString = GsonProvider.getGson().toJson(post);
        // Updating uses PUT on the existing post's path with the full Post as body, and returns
        // the request like createPost.
        return MootApiClient.put(path, bodyString, MootResponses.MootPostingResult.class, listener, errorListener);
    }

    public static void deletePost(long loungeNo, long boardNo, long postNo, Response.Listener<MootResponses.NullResponse> listener, MootErrorListener errorListener) {
        String path = "/lounges/" + loungeNo + "/boards/" + boardNo + "/posts/" + postNo;
        MootApiClient.delete(path, null, MootResponses.NullResponse.class, listener, errorListener);
    }

    public static void refreshToken(String refreshToken, Response.Listener<MootResponses.MootRefreshToken> listener, MootErrorListener errorListener) {
        // The given token is first encrypted and saved through CafeManager; it is not placed in
        // the body itself.
        CafeManager.getInstance().saveRefreshToken(Crypto.encryptByRSAForRefreshToken(refreshToken));

        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", MootLoginInfo.getToken());
        // The refresh token sent is whatever UserPreferences returns when read here, after the
        // save above, so the body depends on that store's contents at this point.
        params.put("refreshToken", UserPreferences.getRefreshToken(GlinkSdkHolder.getContext()));
        params.put("deviceId", UserPreferences.getDeviceId(GlinkSdkHolder.getContext()));

        String bodyString = GsonProvider.getGson().toJson(params);
        // The three values travel as a JSON body on a PUT to "/auth/authToken", and the listener
        // receives the parsed refresh-token response.
        MootApiClient.put("/auth/authToken", bodyString, MootResponses.MootRefreshToken.class, listener, errorListener);
    }

    /** Changes the logged-in member's nickname and, when one is given, the profile image (a JPEG in Base64). */
    public static void updateProfile(String nickname, String profileImage, Response.Listener<MootResponses.NullResponse> listener, MootErrorListener errorListener) {
        Map<String, String> body = new HashMap<>();
        body.put("nickname", nickname);
        // The "profileImage" key is put in every call, whatever value is passed, and the map is
        // then sent as JSON in a PUT to "/profile".
        body.put("profileImage", profileImage);
        MootApiClient.put("/profile", GsonProvider.getGson().toJson(body), MootResponses.NullResponse.class, listener, errorListener);
    }

    public static void getVideoUploadToken(Response.Listener<MootResponses.MootVideoToken> listener, MootErrorListener errorListener) {
        // Fetches a token for uploading video; no parameters are sent.
        MootApiClient.get("/video/uploadToken", null, MootResponses.MootVideoToken.class, listener, errorListener);
    }

    public static void getVideoPlayKey(String videoId, Response.Listener<MootResponses.MootVideoPlayKey> listener, MootErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The video id goes in the query rather than the path, and the response carries the key
        // needed to play it.
        params.put("videoId", videoId);
        MootApiClient.get("/video/playKey", params, MootResponses.MootVideoPlayKey.class, listener, errorListener);
    }

    public static MootApiRequest<MootResponses.MootPhotoUploadKeyResponse> getPhotoUploadKey(Response.Listener<MootResponses.MootPhotoUploadKeyResponse> listener, MootErrorListener errorListener) {
        return MootApiClient.get("/uploader/photo/key", null, MootResponses.MootPhotoUploadKeyResponse.class, listener, errorListener);
    }

    public static void translateText(String text, Response.Listener<MootResponses.MootTranslateText> listener, MootErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("text", text);
        // The target language is the one LocaleUtil reports for the SDK context, so translations
        // follow the device's language setting.
        params.put("targetLang", LocaleUtil.getLanguage(GlinkSdkHolder.getContext()));
        MootApiClient.get("/translate", params, MootResponses.MootTranslateText.class, listener, errorListener);
    }

    public static MootApiRequest<MootResponses.MootTranslatePost> translatePost(long postNo, Response.Listener<MootResponses.MootTranslatePost> listener, MootErrorListener errorListener) {
        // A statistics click event is logged before the request is built; the event takes an int,
        // so the post number is narrowed with a cast.
        StatisticsLogger.log(JackpotEvent.CLICK.ARTICLE_DETAIL_TRANSLATION, (int) postNo);

        String path = "/translatePost/" + postNo;

        Map<String, String> params = new HashMap<String, String>();
        params.put("targetLang", LocaleUtil.getLanguage(GlinkSdkHolder.getContext()));
        // "postType" is always "DETAIL" here, since this call serves the post detail view.
        params.put("postType", "DETAIL");
        return MootApiClient.get(path, params, MootResponses.MootTranslatePost.class, listener, errorListener);
    }

    public static void reportPost(long loungeNo, long boardNo, long postNo, Response.Listener<MootResponses.NullResponse> listener, MootErrorListener errorListener) {
        // A post report passes 0 as the comment number; this is the only difference in the body
        // from a comment report.
        sendReport(loungeNo, boardNo, postNo, 0L, listener, errorListener);
    }

    public static void reportComment(long loungeNo, long boardNo, long postNo, long commentNo, Response.Listener<MootResponses.NullResponse> listener, MootErrorListener errorListener) {
        sendReport(loungeNo, boardNo, postNo, commentNo, listener, errorListener);
    }

    private static void sendReport(long loungeNo, long boardNo, long postNo, long commentNo, Response.Listener<MootResponses.NullResponse> listener, MootErrorListener errorListener) {
        // Posts and comments are both reported through one ReportItem layout, filled in the same
        // way each time and sent as JSON in a POST to "/reports".
        ReportItem report = new ReportItem(2L, loungeNo, boardNo, postNo, commentNo);
        String bodyString = GsonProvider.getGson().toJson(report);
        MootApiClient.post("/reports", bodyString, MootResponses.NullResponse.class, listener, errorListener);
    }

}
