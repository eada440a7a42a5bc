package com.naver.plug.ui.article.detail;

import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

/**
 * Hands back the PlugFragmentManager captured at creation, so the fragment knows which manager
 * fired the callback.
 */
final class ArticleDetailCallbackListener implements PlugFragmentManager.Callback {
  private final ArticleDetailFragmentImpl fragment;
  private final PlugFragmentManager presenter;

  private ArticleDetailCallbackListener(ArticleDetailFragmentImpl fragment, PlugFragmentManager presenter) {
    this.fragment = fragment;
    this.presenter = presenter;
  }

  public static PlugFragmentManager.Callback create(ArticleDetailFragmentImpl fragment, PlugFragmentManager presenter) {
    return new ArticleDetailCallbackListener(fragment, presenter);
  }

  @Override
  public void call() {
    fragment.onFragmentCallback(presenter);
  }
}
