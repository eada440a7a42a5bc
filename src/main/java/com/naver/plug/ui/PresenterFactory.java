/*
 * Builds presenters through three overloads of create(), selected by the view type passed in. A
 * tabs view or an article detail view is handed to that presenter's own factory method. A game
 * popup fragment gets a new article presenter.
 */
package com.naver.plug.ui;

import com.naver.plug.ui.article.detail.ArticleDetailFragmentImpl;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;
import com.naver.plug.ui.article.detail.ArticleDetailPresenter;
import com.naver.plug.ui.article.detail.cafe.CafeArticlePresenter;
import com.naver.plug.ui.popup.GamePopupFragment;
import com.naver.plug.ui.tab.TabsFragmentView;
import com.naver.plug.ui.tab.TabsPresenter;
import com.naver.plug.ui.tab.TabsPresenterView;

/** Makes the presenter of each screen view. */
public class PresenterFactory {
    public static TabsPresenterView create(TabsFragmentView view) {
        return TabsPresenter.create(view);
    }

    public static ArticleDetailPresenter create(ArticleDetailFragmentView view) {
        return ArticleDetailFragmentImpl.create(view);
    }

    /**
     * A new presenter is made on every call, so each popup fragment owns its own presenter.
     */
    public static CafeArticlePresenter create(GamePopupFragment fragment) {
        return new CafeArticlePresenter(fragment);
    }
}
