package com.naver.plug.ui.article.detail;

/**
 * Posted after a new comment is added: scrolls the fragment's list, captured at creation, to its
 * last row.
 */
final class ArticleDetailScrollTask implements Runnable {
  private final ArticleDetailFragmentImpl fragment;

  private ArticleDetailScrollTask(ArticleDetailFragmentImpl fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(ArticleDetailFragmentImpl fragment) {
    return new ArticleDetailScrollTask(fragment);
  }

  @Override
  public void run() {
    fragment.scrollToLastComment();
  }
}
