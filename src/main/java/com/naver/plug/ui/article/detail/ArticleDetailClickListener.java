package com.naver.plug.ui.article.detail;

import android.view.View;

/**
 * Holds no state and forwards to a static handler, so one shared instance can serve every view.
 */
final class ArticleDetailClickListener implements View.OnClickListener {
  private static final ArticleDetailClickListener INSTANCE = new ArticleDetailClickListener();

  private ArticleDetailClickListener() {
  }

  public static View.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onClick(View v) {
    ArticleDetailFragmentImpl.handleClick(v);
  }
}
