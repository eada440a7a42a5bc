/*
 * Bridges SwipeRefreshLayout to the article detail fragment: each pull-to-refresh gesture calls
 * the bound fragment's onSwipeRefresh, and the listener keeps no state beyond that fragment.
 */
package com.naver.plug.ui.article.detail;

import android.support.v4.widget.SwipeRefreshLayout;

final class ArticleDetailRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  private final ArticleDetailFragmentImpl fragment;

  private ArticleDetailRefreshListener(ArticleDetailFragmentImpl fragment) {
    this.fragment = fragment;
  }

  public static SwipeRefreshLayout.OnRefreshListener create(ArticleDetailFragmentImpl fragment) {
    return new ArticleDetailRefreshListener(fragment);
  }

  @Override
  public void onRefresh() {
    fragment.onSwipeRefresh();
  }
}
