/*
 * Operations the article detail screen's logic offers to its view. ArticleDetailFragmentView gets
 * an implementation from PresenterFactory, calls initialize once in onCreate, and then forwards
 * lifecycle steps, Otto bus events and user actions to it, so those calls arrive only after
 * initialize.
 */
package com.naver.plug.ui.article.detail;

import android.view.View;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.api.requests.comment.model.CommentItem;
import com.naver.plug.cafe.api.requests.LikeRequests;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;

public interface ArticleDetailPresenter {

  void initialize();

  void openArticle(int id);

  void onLoadMore(int articlePage, int replyPage);

  void onReplyClick(int position, boolean writeReply);

  void showArticleMenu(View anchor);

  void showCommentMenu(View anchor, CommentItem comment);

  void onConfigurationChanged(GlinkSdkHolder.SdkEvent event);

  void writeComment(CommentItem comment);

  void onReplyClick(CommentItem comment, boolean writeReply);

  void onLikeResult(LikeRequests.LikeResult result);

  void onCommentInputResult(CommentInputPresenter.Result result);

  void onCommentChanged(ArticleDetailFragmentImpl.ArticleCommentChange change);

  void onAuthResult(String userId, boolean isMine);

  void onViewCreated();

  void onResume();

  void onPause();

  void showInput();

  /**
   * ArticleDetailFragmentView calls this both for a swipe refresh and for an ArticleWrittenEvent.
   */
  void refreshData();

  void onLoggedIn();

  void onArticleClick();

  void onLikeClick();

  void resetState();
}
