package com.naver.plug.ui.article.detail;

/**
 * Defers the login listener's handleLoggedIn so that it can be posted and run later.
 */
final class ArticleDetailLoginTask implements Runnable {
  private final ArticleDetailFragmentImpl$LoggedInListener$1 loginListener;

  private ArticleDetailLoginTask(ArticleDetailFragmentImpl$LoggedInListener$1 loginListener) {
    this.loginListener = loginListener;
  }

  public static Runnable create(ArticleDetailFragmentImpl$LoggedInListener$1 loginListener) {
    return new ArticleDetailLoginTask(loginListener);
  }

  @Override
  public void run() {
    loginListener.handleLoggedIn();
  }
}
