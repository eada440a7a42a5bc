/*
 * A click handler for write buttons bound by ArticleUiHelper.bindWriteButton: it opens the writer
 * for its stored board, then notifies the optional listener.
 */
package com.naver.plug.cafe.ui.articles;

import android.view.View;

import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.util.StatisticsLogger;

/**
 * The menu id given to create is passed to writeArticle.
 */
final class WriteClickListener implements View.OnClickListener {
    private final int menuId;
    private final ArticleUiHelper.WriteListener listener;

    private WriteClickListener(int menuId, ArticleUiHelper.WriteListener listener) {
        this.menuId = menuId;
        this.listener = listener;
    }

    public static View.OnClickListener create(int menuId, ArticleUiHelper.WriteListener listener) {
        return new WriteClickListener(menuId, listener);
    }

    @Override
    public void onClick(View v) {
        // The writer opens before the listener runs, and the ARTICLE_WRITE scene is logged only
        // when a listener was given.
        ArticleUiHelper.writeArticle(menuId);
        if (listener != null) {
            listener.onWrite();
            StatisticsLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_WRITE);
        }
    }
}
