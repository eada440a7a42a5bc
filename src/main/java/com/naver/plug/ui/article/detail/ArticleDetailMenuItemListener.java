/*
 * Click listener for a comment's popup menu: create binds the fragment and the comment the menu
 * was opened for, and each item click is answered by fragment.onCommentMenuItemClick with that
 * comment, whose boolean is returned to PopupMenu as whether the click was handled.
 */
package com.naver.plug.ui.article.detail;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.naver.plug.cafe.api.requests.comment.model.CommentItem;

final class ArticleDetailMenuItemListener implements PopupMenu.OnMenuItemClickListener {
  private final ArticleDetailFragmentImpl fragment;
  private final CommentItem comment;

  private ArticleDetailMenuItemListener(ArticleDetailFragmentImpl fragment, CommentItem comment) {
    this.fragment = fragment;
    this.comment = comment;
  }

  public static PopupMenu.OnMenuItemClickListener create(ArticleDetailFragmentImpl fragment, CommentItem comment) {
    return new ArticleDetailMenuItemListener(fragment, comment);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    return fragment.onCommentMenuItemClick(comment, item);
  }
}
