package com.naver.plug.ui.article.write.post.event;

import com.naver.plug.cafe.model.Article;

/** Posted on the EventBus when an article has been posted: its board's lists and screens reload. */
public class ArticleWrittenEvent {
    public final Article article;

    public ArticleWrittenEvent(Article article) {
        this.article = article;
    }
}
