/*
 * Click listener bound to one fragment instance, which it keeps for its whole life; each click
 * calls that fragment's comment-write handler with the clicked view.
 */
package com.naver.plug.ui.article.detail;

import android.view.View;

/**
 * Sends clicks to one particular fragment instance, unlike the shared ArticleDetailBackClickListener.
 */
final class ArticleDetailCommentWriteClickListener implements View.OnClickListener {
  private final ArticleDetailFragmentImpl fragment;

  private ArticleDetailCommentWriteClickListener(ArticleDetailFragmentImpl fragment) {
    this.fragment = fragment;
  }

  /**
   * Creates a fresh listener on every call, because the fragment cannot be shared.
   */
  public static View.OnClickListener create(ArticleDetailFragmentImpl fragment) {
    return new ArticleDetailCommentWriteClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    fragment.onCommentWriteClick(v);
  }
}
