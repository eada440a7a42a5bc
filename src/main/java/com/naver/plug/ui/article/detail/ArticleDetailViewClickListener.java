package com.naver.plug.ui.article.detail;

import android.view.View;

/**
 * Sends clicks to one particular fragment instance, unlike the shared ArticleDetailClickListener.
 */
final class ArticleDetailViewClickListener implements View.OnClickListener {
  private final ArticleDetailFragmentImpl fragment;

  private ArticleDetailViewClickListener(ArticleDetailFragmentImpl fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(ArticleDetailFragmentImpl fragment) {
    return new ArticleDetailViewClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    fragment.onViewClick(v);
  }
}
