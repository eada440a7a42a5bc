package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.requests.comment.model.CommentItem;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

import java.util.List;

/** Comments of an article: pages of comments or of one comment's replies, write, edit, delete. */
public class CommentRequests {
    /** page -1: the newest page. */
    public static Request<CommentListResponse> comments(int articleId, int page) {
        return new Request<>("GET", "articles/" + articleId + "/comments", CommentListResponse.class, "page", page);
    }

    public static Request<CommentListResponse> replies(int articleId, int parentCommentNo, int page) {
        return new Request<>("GET", "articles/" + articleId + "/comments/" + parentCommentNo + "/replies", CommentListResponse.class, "page", page);
    }

    /** A new comment (id -1) or an edit of the user's own one. */
    public static Request<CommentResponse> write(Comment comment) {
        return new Request<>("POST", "articles/" + comment.articleId + "/comments", CommentResponse.class,
                "commentNo", comment.id, "parentCommentNo", comment.parentCommentNo, "content", comment.content,
                "replyToUserIdNo", comment.replyToUserIdNo, "replyToUserName", comment.replyToUserName);
    }

    public static Request<CommentResponse> delete(int articleId, CommentItem comment) {
        return new Request<>("POST", "articles/" + articleId + "/comments/" + comment.commentNo + "/delete", CommentResponse.class);
    }

    public static class CommentListResponse extends Response {
        public boolean success;
        public CommentPage result;

        public static class CommentPage {
            public List<CommentItem> commentList;
            public PageModel pageModel;
            public CommentCounter count;

            public boolean isFirstPage() {
                return pageModel.page <= 1;
            }
        }

        /** page of this list; prevPage the older page (0: none). */
        public static class PageModel {
            public int page;
            public int prevPage;
        }

        /** Comments of the article, replies included. */
        public static class CommentCounter {
            public int total;
        }
    }

    public static class CommentResponse extends Response {
        public boolean success;
        public String message;
        public CommentResult result;

        public String getErrorMessage() {
            return message;
        }

        /** The written or deleted comment, its parent (for a reply) and the new counts. */
        public static class CommentResult {
            public CommentItem comment;
            public CommentItem parent;
            public CommentListResponse.CommentCounter count;
        }
    }
}
