/*
 * Holds the target of a comment the user is writing: which article, which parent comment and which
 * user it answers. The factories fill every field except content, which CommentInputPresenter sets
 * from the input bar just before it sends the request.
 */
package com.naver.plug.cafe.model;

/** A comment being written: id -1 for a new one, else the number of the comment being edited. */
public class Comment {
    public int id;
    public int articleId;
    public int parentCommentNo;
    public String replyToUserIdNo;
    public String replyToUserName;
    public String content;

    public static Comment newComment(int id, int articleId, int parentCommentNo, String replyToUserIdNo) {
        // Uses null for replyToUserName, so CommentListAdapter rows show no "@name " prefix for
        // this reply.
        return newComment(id, articleId, parentCommentNo, replyToUserIdNo, null);
    }

    public static Comment newComment(int id, int articleId, int parentCommentNo, String replyToUserIdNo, String replyToUserName) {
        Comment comment = new Comment();
        comment.id = id;
        comment.articleId = articleId;
        comment.parentCommentNo = parentCommentNo;
        comment.replyToUserIdNo = replyToUserIdNo;
        comment.replyToUserName = replyToUserName;
        return comment;
    }
}
