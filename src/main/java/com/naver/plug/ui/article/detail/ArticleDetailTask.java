package com.naver.plug.ui.article.detail;

/**
 * Wraps the fragment's scheduled work as a Runnable for posting. It runs against the fragment
 * captured at creation.
 */
final class ArticleDetailTask implements Runnable {
  private final ArticleDetailFragmentImpl fragment;

  private ArticleDetailTask(ArticleDetailFragmentImpl fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(ArticleDetailFragmentImpl fragment) {
    return new ArticleDetailTask(fragment);
  }

  @Override
  public void run() {
    fragment.runScheduledTask();
  }
}
