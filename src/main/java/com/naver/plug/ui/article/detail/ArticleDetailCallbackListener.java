/*
 * Adapts a PlugFragmentManager callback to the article detail fragment: it keeps the fragment and
 * manager given to create, and on each call passes that same manager to the fragment's
 * onFragmentsChanged.
 */
package com.naver.plug.ui.article.detail;

import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

final class ArticleDetailCallbackListener implements PlugFragmentManager.Callback {
  private final ArticleDetailFragmentImpl fragment;
  private final PlugFragmentManager fragmentManager;

  private ArticleDetailCallbackListener(ArticleDetailFragmentImpl fragment, PlugFragmentManager fragmentManager) {
    this.fragment = fragment;
    this.fragmentManager = fragmentManager;
  }

  public static PlugFragmentManager.Callback create(ArticleDetailFragmentImpl fragment, PlugFragmentManager fragmentManager) {
    return new ArticleDetailCallbackListener(fragment, fragmentManager);
  }

  @Override
  public void call() {
    fragment.onFragmentsChanged(fragmentManager);
  }
}
