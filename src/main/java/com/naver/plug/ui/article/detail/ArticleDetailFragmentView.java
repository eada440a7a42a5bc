/*
 * Article detail screen view that packs its inputs into a Bundle and hands almost all work to an
 * ArticleDetailPresenter. newInstance stores the article id, optional fields copied from a loaded
 * detail response, an optional parent comment as JSON and a flag for opening the comment editor.
 * onCreate builds the presenter through PresenterFactory and initializes it, so the lifecycle, bus
 * and user-action methods, which all forward to that one field, must only run after onCreate.
 */
package com.naver.plug.ui.article.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ApiModels.ArticleDetailResponse;
import com.naver.plug.cafe.api.requests.comment.model.CommentItem;
import com.naver.plug.cafe.api.requests.LikeRequests;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.ui.PresenterFactory;
import com.naver.plug.ui.article.write.post.event.ArticleWrittenEvent;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.squareup.otto.Subscribe;

public class ArticleDetailFragmentView extends PlugListFragmentView {
  /**
   * Null until onCreate; every forwarding method below dereferences it without a check.
   */
  private ArticleDetailPresenter presenter;

  public ArticleDetailFragmentView(Context context) {
    super(context);
  }

  /**
   * Opens an article by id alone: no detail fields or parent comment are stored, and the comment
   * editor flag is false.
   */
  public static ArticleDetailFragmentView newInstance(Context context, int articleId) {
    return newInstance(context, articleId, null, null, false);
  }

  public static ArticleDetailFragmentView newInstance(Context context, int articleId, ArticleDetailResponse detail, CommentItem parentComment, boolean commentEditOn) {
    ArticleDetailFragmentView fragment = new ArticleDetailFragmentView(context);

    Bundle args = new Bundle();

    args.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);

    // The like, comment-permission, comment auth text and member level keys are written only when
    // a detail is given, so readers of the Bundle must handle their absence.
    if (detail != null) {
      args.putBoolean("com.naver.glink.ARG_IS_LIKEABLE", detail.isLikeable);
      args.putBoolean("com.naver.glink.ARG_IS_COMMENT_WRITABLE", detail.isCommentWritable);
      args.putString("com.naver.glink.ARG_COMMENT_AUTH_DESC", detail.commentAuthDesc);
      args.putInt("com.naver.glink.ARG_CAFE_MEMBER_LEVEL", detail.cafeMemberLevel);
    }
    // The parent comment is stored as the string from toJsonString, so a reader has to parse it
    // back into a comment.
    if (parentComment != null) {
      args.putString("com.naver.glink.ARG_PARENT_COMMENT_JSON", parentComment.toJsonString());
    }

    args.putBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", commentEditOn);

    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Shows a badge only for the two listed levels; any other level, e.g. 1, sets GONE so the view
   * takes no space.
   */
  public static void setStaffIconResource(ImageView staffImageView, int cafeMemberLevel) {
    // 99: staff, 999: master
    switch (cafeMemberLevel) {
      case 99:
        staffImageView.setImageResource(R.drawable.pl_icon_pfstaff);
        staffImageView.setVisibility(View.VISIBLE);
        break;
      case 999:
        staffImageView.setImageResource(R.drawable.pl_icon_pfmaster);
        staffImageView.setVisibility(View.VISIBLE);
        break;
      default:
        staffImageView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    presenter = PresenterFactory.create(this);
    presenter.initialize();
  }

  @SuppressLint("InflateParams")
  @Override
  public View createView(LayoutInflater inflater) {
    // Inflated with no parent and attachToRoot false, so layout params on the root element are not
    // applied here; the lint warning for that is suppressed.
    return inflater.inflate(R.layout.fragment_article, null, false);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    CafeManager.getInstance().log(getClass().getSimpleName() + ": onViewCreated");

    super.onViewCreated(view, savedInstanceState);

    // Runs after super.onViewCreated has returned, so whatever the base class sets up there is in
    // place for the presenter.
    presenter.onViewCreated();
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    presenter.onPause();
  }

  @Override
  public void onRefresh() {
    presenter.refreshData();
  }

  @Subscribe
  public void onArticleWritten(ArticleWrittenEvent event) {
    presenter.refreshData();
  }

  @Subscribe
  public void onCommentInputEvent(CommentInputPresenter.Result event) {
    presenter.onCommentInputResult(event);
  }

  @Subscribe
  public void onArticleCommentChanged(ArticleDetailFragmentImpl.ArticleCommentChange event) {
    presenter.onCommentChanged(event);
  }

  @Subscribe
  public void onSdkEvent(GlinkSdkHolder.SdkEvent event) {
    presenter.onConfigurationChanged(event);
  }

  @Subscribe
  public void onLikeEvent(LikeRequests.LikeResult event) {
    presenter.onLikeResult(event);
  }

  public void onLoadMore(int articlePage, int replyPage) {
    presenter.onLoadMore(articlePage, replyPage);
  }


  public void showCommentMenu(View anchor, CommentItem item) {
    presenter.showCommentMenu(anchor, item);
  }

  public void onArticleClick() {
    presenter.onArticleClick();
  }

  public void openArticle(int id) {
    presenter.openArticle(id);
  }

  public void writeComment(CommentItem comment) {
    presenter.writeComment(comment);
  }

  /**
   * Two overloads: this one picks the reply by list position, the next by the comment itself;
   * writeReply is forwarded as given in both.
   */
  public void onReplyClick(int position, boolean writeReply) {
    presenter.onReplyClick(position, writeReply);
  }

  public void onReplyClick(CommentItem comment, boolean writeReply) {
    presenter.onReplyClick(comment, writeReply);
  }

  public void showArticleMenu(View v) {
    presenter.showArticleMenu(v);
  }

  public void onLikeClick() {
    presenter.onLikeClick();
  }

  public void onAuthResult(String userId, boolean isMine) {
    presenter.onAuthResult(userId, isMine);
  }

  public void showInput() {
    presenter.showInput();
  }

  public void resetState() {
    presenter.resetState();
  }
}
