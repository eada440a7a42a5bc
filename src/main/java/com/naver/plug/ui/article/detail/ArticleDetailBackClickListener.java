/*
 * Click handler for the article detail back button: one stateless shared instance that hands each
 * click's view to the static ArticleDetailFragmentImpl.onBackClick.
 */
package com.naver.plug.ui.article.detail;

import android.view.View;

final class ArticleDetailBackClickListener implements View.OnClickListener {
  private static final ArticleDetailBackClickListener INSTANCE = new ArticleDetailBackClickListener();

  private ArticleDetailBackClickListener() {
  }

  public static View.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onClick(View v) {
    ArticleDetailFragmentImpl.onBackClick(v);
  }
}
