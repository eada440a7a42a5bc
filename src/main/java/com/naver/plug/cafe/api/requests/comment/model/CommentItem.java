package com.naver.plug.cafe.api.requests.comment.model;

import com.naver.plug.cafe.util.json.GsonProvider;

/**
 * A comment of an article as the server lists it: a top-level comment (parentCommentNo -1) or a
 * reply in its thread, which may name the user it answers.
 */
public class CommentItem {
    public int commentNo;
    public int parentCommentNo = -1;
    public String userIdNo;
    public String userName;
    public String content;
    public String writeDate;
    public String replyToUserIdNo;
    public String replyToUserName;
    public int replyCount;
    public boolean isWriter;
    public boolean deleted;

    public String toJsonString() {
        return GsonProvider.getGson().toJson(this);
    }

    /** The replies page opened first: -1, the newest page. */
    public int getReplyPage() {
        return -1;
    }

    public String getReplyToUserIdNo() {
        return replyToUserIdNo;
    }

    public String getReplyToUserName() {
        return replyToUserName;
    }

    public String getContent() {
        return content;
    }

    public boolean isTopLevel() {
        return parentCommentNo == -1;
    }
}
