package com.naver.plug.cafe.ui.detail;

import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;

/** The article detail screen an attachment of the article was opened from. */
public class ArticleDetailHandler {
    public final ArticleDetailFragmentView view;
    public final int articleId;

    public ArticleDetailHandler(ArticleDetailFragmentView view, int articleId) {
        this.view = view;
        this.articleId = articleId;
    }
}
