package com.naver.plug.cafe.api.requests;

/** Likes of articles. */
public class ArticleLikeRequests {
    /** Posted on the EventBus when an article's like changed: its count and the user's own like. */
    public static class LikeChangedEvent {
        public final int articleId;
        public final int count;
        public final boolean isReacted;

        public LikeChangedEvent(int articleId, int count, boolean isReacted) {
            this.articleId = articleId;
            this.count = count;
            this.isReacted = isReacted;
        }
    }
}
