package com.naver.plug.cafe.ui.detail;

import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;

import java.util.List;

/** The article detail screen an attachment of the article was opened from, and the article's attachments. */
public class ArticleDetailHandler {
    public final ArticleDetailFragmentView view;
    public final int articleId;
    public final List<Attachment> attachments;

    public ArticleDetailHandler(ArticleDetailFragmentView view, int articleId, List<Attachment> attachments) {
        this.view = view;
        this.articleId = articleId;
        this.attachments = attachments;
    }
}
