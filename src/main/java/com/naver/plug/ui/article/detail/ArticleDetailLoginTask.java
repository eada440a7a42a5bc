/*
 * Runnable that, when run, calls handleLoggedIn on the LoginReloadListener given to create; it
 * keeps no other state, so running it again repeats the call.
 */
package com.naver.plug.ui.article.detail;

final class ArticleDetailLoginTask implements Runnable {
  private final LoginReloadListener loginListener;

  private ArticleDetailLoginTask(LoginReloadListener loginListener) {
    this.loginListener = loginListener;
  }

  public static Runnable create(LoginReloadListener loginListener) {
    return new ArticleDetailLoginTask(loginListener);
  }

  @Override
  public void run() {
    loginListener.handleLoggedIn();
  }
}
