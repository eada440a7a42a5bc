/*
 * A click handler for a video thumbnail in an article detail view: it resets the article view's
 * state, then opens the attachment through VideoNavigator with the given handler.
 */
package com.naver.plug.cafe.ui.video;

import android.view.View;

import com.naver.plug.cafe.ui.detail.ArticleDetailHandler;
import com.naver.plug.cafe.ui.video.VideoNavigator;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;

final class VideoClickListener implements View.OnClickListener {
    private final ArticleDetailFragmentView articleView;
    private final ArticleDetailHandler handler;
    private final VideoAttachment attachment;

    private VideoClickListener(ArticleDetailFragmentView articleView, ArticleDetailHandler handler, VideoAttachment attachment) {
        this.articleView = articleView;
        this.handler = handler;
        this.attachment = attachment;
    }

    public static View.OnClickListener create(ArticleDetailFragmentView articleView, ArticleDetailHandler handler, VideoAttachment attachment) {
        return new VideoClickListener(articleView, handler, attachment);
    }

    @Override
    public void onClick(View v) {
        // The article view puts its comment input away before the video opens.
        articleView.resetState();
        // Uses the references captured at create time, so it opens the attachment that was bound
        // when this listener was made.
        VideoNavigator.open(handler, attachment);
    }
}
