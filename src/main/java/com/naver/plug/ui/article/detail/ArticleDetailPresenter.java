package com.naver.plug.ui.article.detail;

import android.view.View;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.api.requests.comment.model.CommentItem;
import com.naver.plug.cafe.api.requests.like.LikeEvent;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;

/**
 * Contract between the article detail view and its logic. The view forwards lifecycle callbacks,
 * bus events and user actions here one to one.
 */
public interface ArticleDetailPresenter {

  void initialize();

  void setPosition(int position);

  void updateCounts(int likeCount, int commentCount);

  void setLikeState(int state, boolean hasFocus);

  void onViewClick(View v);

  void onCommentMenuClick(View anchor, CommentItem item);

  void onSdkEvent(GlinkSdkHolder.SdkEvent event);

  void onCommentAdded(CommentItem comment);

  void onCommentLiked(CommentItem comment, boolean liked);

  void onLikeEvent(LikeEvent event);

  void onCommentInputEvent(CommentInputPresenter.CommentInputEvent event);

  void onArticleCommentChanged(ArticleDetailFragmentImpl.ArticleCommentChange event);

  void onAuthResult(String clientId, boolean isNewAuth);

  /**
   * Called from the view's lifecycle callbacks, so implementations must tolerate being called more
   * than once.
   */
  void onResume();

  void onPause();

  void onDestroy();

  void showInput();

  void refreshData();

  void onLoggedIn();

  void reloadComments();

  void onLoggedOut();

  void resetState();
}
