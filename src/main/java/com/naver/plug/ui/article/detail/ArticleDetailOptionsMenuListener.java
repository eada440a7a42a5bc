/*
 * Popup menu listener for the article options menu that forwards each clicked item to
 * fragment.onOptionsMenuItemClick and returns its boolean as the handled result.
 */
package com.naver.plug.ui.article.detail;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class ArticleDetailOptionsMenuListener implements PopupMenu.OnMenuItemClickListener {
  private final ArticleDetailFragmentImpl fragment;

  private ArticleDetailOptionsMenuListener(ArticleDetailFragmentImpl fragment) {
    this.fragment = fragment;
  }

  public static PopupMenu.OnMenuItemClickListener create(ArticleDetailFragmentImpl fragment) {
    return new ArticleDetailOptionsMenuListener(fragment);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    return fragment.onOptionsMenuItemClick(item);
  }
}
