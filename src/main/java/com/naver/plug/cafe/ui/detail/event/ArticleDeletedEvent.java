package com.naver.plug.cafe.ui.detail.event;

/** Posted on the EventBus when an article has been deleted: lists drop its row. */
public class ArticleDeletedEvent {
    public final int articleId;

    public ArticleDeletedEvent(int articleId) {
        this.articleId = articleId;
    }
}
