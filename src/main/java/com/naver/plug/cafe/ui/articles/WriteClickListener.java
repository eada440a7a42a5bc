package com.naver.plug.cafe.ui.articles;

import android.view.View;

import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.util.StatisticsLogger;

/**
 * position holds the menu id given to create, and it is passed to writeArticle.
 */
final class WriteClickListener implements View.OnClickListener {
    private final int position;
    private final ArticleUiHelper.WriteListener listener;

    private WriteClickListener(int position, ArticleUiHelper.WriteListener listener) {
        this.position = position;
        this.listener = listener;
    }

    public static View.OnClickListener create(int position, ArticleUiHelper.WriteListener listener) {
        return new WriteClickListener(position, listener);
    }

    @Override
    public void onClick(View v) {
        ArticleUiHelper.writeArticle(position);
        // The statistics event is logged only when a listener is set.
        if (listener != null) {
            listener.onWrite();
            StatisticsLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_WRITE);
        }
    }
}
