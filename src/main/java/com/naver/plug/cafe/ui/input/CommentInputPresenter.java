package com.naver.plug.cafe.ui.input;

import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.model.Article;

/** The comment input of an article. */
public class CommentInputPresenter {
    /** Posted on the EventBus when a comment was added to an article: lists update its count. */
    public static class CommentAddedEvent {
        public final CommentRequests.CommentResponse response;
        public final Article article;

        public CommentAddedEvent(CommentRequests.CommentResponse response, Article article) {
            this.response = response;
            this.article = article;
        }
    }
}
