/*
 * Holds the Gson target types of lounge API answers. Each wraps its payload in a data field, lists
 * start empty, and paged lists carry a Paging beside the data. Every type except MootToken extends
 * Response, so an error object in the answer also lands in the inherited error field.
 */
package com.naver.plug.moot.api.response;

import com.naver.plug.core.api.Response;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.User.LoungeUserProfile;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Lounge;
import com.naver.plug.moot.model.lounge.Permissions;

import java.util.ArrayList;
import java.util.List;

/** Answers of the lounge ("moot") API. */
public class MootResponses {
    /**
     * Has no fields of its own, so any answer reads into it and only the inherited error is kept.
     */
    public static class NullResponse extends Response {
    }

    /** The lounge a post is written in. */
    public static class MootCommunityInfo extends Response {
    }

    public static class MootLoungesResponse extends Response {
        /**
         * Gson runs the no-arg constructor, so a missing data field leaves this empty list; an
         * explicit null in the JSON still sets null.
         */
        public List<Lounge> data = new ArrayList<>();
    }

    public static class MootInitServiceInfoResponse extends Response {
    }

    public static class MootBannerResponse extends Response {
    }

    public static class MootLoungeResponse extends Response {
        public Lounge data;
    }

    public static class MootBoardPostsResponse extends Response {
        public List<Post> data = new ArrayList<>();
        /**
         * Stays null when the answer carries no paging.
         */
        public Paging paging;
    }

    public static class MootBoardPostResponse extends Response {
        public Post data;
    }

    public static class MootBoardPostCommentsResponse extends Response {
        public List<Comment> data = new ArrayList<>();
        public Paging paging;
    }

    /** A lounge session: the access token, the refresh token and the member's number. */
    public static class MootToken {
        public String token;
        public String refreshToken;
        /**
         * An int, so a missing member number reads as 0.
         */
        public int userNo;
    }

    public static class MootTokenResponse extends Response {
        public MootToken data;
    }

    public static class MootMediaResponse extends Response {
        /**
         * Each item goes through the Post.Content deserializer registered in GsonProvider, which
         * reads it by its contentType.
         */
        public List<Post.Content> data = new ArrayList<>();
        public Paging paging;
    }

    public static class MootLoungeUserResponse extends Response {
        public LoungeUserProfile data;
    }

    public static class MootCommentPostResponse extends Response {
        public Comment data;
    }

    public static class MootBoards extends Response {
        public List<Lounge.Board> data = new ArrayList<>();
    }

    public static class MootPermissions extends Response {
        public Permissions data;
    }

    public static class MootPostingResult extends Response {
        public Post data;
    }

    public static class MootRefreshToken extends Response {
        /**
         * Same MootToken shape as MootTokenResponse.data.
         */
        public MootToken data;
    }

    public static class MootVideoToken extends Response {
        /**
         * The payload is a bare string: the answer's data is the value itself, as in the three
         * types below.
         */
        public String data;
    }

    public static class MootVideoPlayKey extends Response {
        public String data;
    }

    public static class MootPhotoUploadKeyResponse extends Response {
        public String data;
    }

    public static class MootTranslateText extends Response {
        public String data;
    }

    public static class MootTranslatePost extends Response {
        public Post data;
    }
}
