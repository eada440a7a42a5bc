/*
 * Drives the screen that shows one article with its comments or, when the arguments carry a parent
 * comment, the replies under that comment. onViewCreated builds the list adapter and the refresh,
 * back and write controls, then fetches cafe info; applyArticle then chains the article detail
 * request, the first comment or reply page and the like state. Whether parentComment is null picks
 * the mode, the page request and where permissions are read from. Writing, liking, opening a
 * profile and reporting first check for a login; without one, a LoggedInListener reloads the data
 * after login and replays the action.
 */
package com.naver.plug.ui.article.detail;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ApiModels;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentCounter;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentPage;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentResponse;
import com.naver.plug.cafe.api.requests.LikeRequests;
import com.naver.plug.cafe.api.requests.comment.model.CommentItem;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.article.CommentListAdapter;
import com.naver.plug.cafe.ui.article.viewholder.RecyclableViewHolder;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.TabsController;
import com.naver.plug.cafe.util.PopupMenuHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.naver.plug.ui.dialog.TextInputFragmentView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ArticleDetailFragmentImpl implements ArticleDetailPresenter {
    /**
     * The fragment view that owns this presenter; it gives the context, the arguments, the list
     * view and the localized strings.
     */
    ArticleDetailFragmentView view;
    int articleId;
    /**
     * Non-null only when the arguments carry a parent comment as JSON; its presence puts the
     * screen in reply mode.
     */
    private CommentItem parentComment;
    /**
     * Created in onViewCreated, so resetState must not run before it, because resetState reads its
     * visibility.
     */
    private TextInputFragmentView commentInputView;
    private CommentListAdapter commentAdapter;
    private SwipeRefreshLayout swipeRefresh;
    View backButton;
    View commentWriteButton;
    /**
     * Stays null until the article detail request succeeds, and is never loaded in reply mode; the
     * permission getters fall back to the launch arguments while it is null.
     */
    ApiModels.ArticleDetailResponse articleInfo;
    /**
     * A one-shot flag: onResume clears it before opening the input, so a later resume does not
     * open the input again.
     */
    private boolean showCommentEdit;
    /**
     * likeable, commentWritable, commentAuthDesc and cafeMemberLevel come from the launch
     * arguments and are used until articleInfo is loaded.
     */
    private boolean likeable;
    private boolean commentWritable;
    private String commentAuthDesc;
    private int cafeMemberLevel;
    /**
     * A short reply page held back while the previous page loads; loadComments appends it to that
     * page.
     */
    private List<CommentItem> pendingComments;
    private PlugFragmentManager.Callback visibilityListener;
    /**
     * The comment page request in flight, or null; loadComments ignores new requests while it is
     * set.
     */
    private Request<CommentListResponse> commentRequest;
    private CommentInputPresenter commentInputPresenter;


    private ArticleDetailFragmentImpl(ArticleDetailFragmentView view) {
        this.view = view;
    }

    public static ArticleDetailPresenter create(ArticleDetailFragmentView view) {
        return new ArticleDetailFragmentImpl(view);
    }

    @Override
    public void initialize() {
        // A missing bundle leaves every field at its Java default, for example articleId 0 and
        // parentComment null, so the screen runs in article mode.
        Bundle bundle = view.getArguments();
        if (bundle != null) {
            articleId = bundle.getInt("com.naver.glink.ARG_ARTICLE_ID");
            String commentJson = bundle.getString("com.naver.glink.ARG_PARENT_COMMENT_JSON");
            if (commentJson != null) {
                // Parsing the comment here fixes the mode before onViewCreated picks the
                // background, the adapter mode and the input source.
                parentComment = new GsonBuilder().create().fromJson(commentJson, CommentItem.class);
            }
            likeable = bundle.getBoolean("com.naver.glink.ARG_IS_LIKEABLE", false);
            commentWritable = bundle.getBoolean("com.naver.glink.ARG_IS_COMMENT_WRITABLE", false);
            commentAuthDesc = bundle.getString("com.naver.glink.ARG_COMMENT_AUTH_DESC", "");
            // -1 is the fallback member level when the caller did not pass one.
            cafeMemberLevel = bundle.getInt("com.naver.glink.ARG_CAFE_MEMBER_LEVEL", -1);
            showCommentEdit = bundle.getBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", false);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public void onViewCreated() {
        // The background colour tells the modes apart: white1 for an article, white2 for replies.
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(),
                isArticleMode() ? R.color.white1 : R.color.white2));

        commentAdapter = new CommentListAdapter(view.getContext(), view, isArticleMode());
        view.setListAdapter(commentAdapter);

        // The touch listener only watches gestures; it returns false, so scrolling and item clicks
        // still reach the list.
        view.getListView().setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // An ACTION_UP that moved less than 5 px on both axes from the down point
                    // counts as a tap on the list and hides the open comment input.
                    if (commentInputView != null && commentInputView.isAttachedToWindow()
                            && (Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5)) {
                        resetState();
                    }
                }
                return false;
            }
        });
        // When a row leaves the screen, its holder, if it is a RecyclableViewHolder, is recycled;
        // any exception is only logged, so a failed recycle cannot break scrolling.
        view.getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    recycleView(view);
                }
                catch (Exception e) {
                    Log.d(this.getClass().getSimpleName(), "exception:", e);
                }
            }

            private void recycleView(View view) {
                if (view != null && view.getTag() instanceof RecyclableViewHolder) {
                    ((RecyclableViewHolder) view.getTag()).recycle();
                }
            }
        });

        // These controls must exist before refreshData, because the failure paths of the requests
        // call swipeRefresh.setRefreshing.
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdkHolder.getTheme().themeColor);
        swipeRefresh.setOnRefreshListener(ArticleDetailRefreshListener.create(this));

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(ArticleDetailBackClickListener.getInstance());
        commentWriteButton = view.findViewById(R.id.comment_write);
        GlinkSdkHolder.getTheme().applyBackground(commentWriteButton, R.drawable.cf_btn_flcomment);
        commentWriteButton.setOnClickListener(ArticleDetailCommentWriteClickListener.create(this));

        commentInputView = TextInputFragmentView.newInstance(view.getContext());
        // The input presenter records which screen the input was opened from; onCommentInputResult
        // compares that with this screen's mode.
        commentInputPresenter = new CommentInputPresenter(
                commentInputView,
                isArticleMode() ? CommentInputPresenter.From.ARTICLE : CommentInputPresenter.From.REPLIES);

        // The first load passes refresh=true, so the article request shows its progress UI.
        refreshData();
    }

    /**
     * Unlike refreshData, a swipe passes refresh=false, so no second progress indicator appears
     * over the swipe spinner.
     */
    final void onSwipeRefresh() {
        resetState();
        fetchArticle(false);
    }

    static void onBackClick(View v) {
        TabsController.back();
    }

    /** The comment write button. */
    final void onCommentWriteClick(View v) {
        // The id -1 marks a new comment; getParentCommentNo gives -1 in article mode or the
        // parent's number in reply mode.
        writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null));
    }

    @Override
    public void onResume() {
        backButton.setVisibility(View.VISIBLE);
        // In reply mode the floating write button stays hidden.
        commentWriteButton.setVisibility(hasParentComment() ? View.GONE : View.VISIBLE);
        PlugFragmentManager glinkFm = PlugFragmentManager.getInstance();
        // Hide the buttons while the text input is shown; a listener of an earlier call goes first.
        glinkFm.removeListener(visibilityListener);
        this.visibilityListener = ArticleDetailCallbackListener.create(this, glinkFm);
        glinkFm.addListener(visibilityListener);
        if (showCommentEdit) {
            showCommentEdit = false;
            // Opening the comment input from the launch arguments waits until the screen resumes.
            writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null));
        }
    }

    final void onFragmentsChanged(PlugFragmentManager glinkFm) {
        // While the text input is on screen, both the back button and the write button are hidden;
        // once it closes they return, and the write button returns only in article mode.
        boolean inputShown = TextInputFragmentView.isInputShown(glinkFm);
        backButton.setVisibility(inputShown ? View.GONE : View.VISIBLE);
        commentWriteButton.setVisibility(hasParentComment() || inputShown ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        resetState();
        // Removes the listener added in onResume.
        PlugFragmentManager.getInstance().removeListener(visibilityListener);
    }

    @Override
    public void showInput() {

    }

    @Override
    public void refreshData() {
        fetchArticle(true);
    }

    @Override
    public void onLoggedIn() {

    }

    @Override
    public void onCommentInputResult(CommentInputPresenter.Result result) {
        // Results without a response, or for another article, are ignored.
        if (result.response != null && result.comment.articleId == articleId) {
            // An id other than -1 means an existing comment was edited, since new comments are
            // always built with -1, so its row is replaced in place.
            if (result.comment.id != -1) {
                commentAdapter.updateComment(result.response.result.comment);
            } else {
                // A new comment joins this list only if the input was opened from the same kind of
                // screen, which keeps a reply written elsewhere out of the article list.
                if (isArticleMode() && result.from == CommentInputPresenter.From.ARTICLE
                        || hasParentComment() && result.from == CommentInputPresenter.From.REPLIES) {
                    commentAdapter.addComment(result.response);
                    // Scrolling waits 100 ms, so the list has time to lay out the added row first.
                    view.getListView().postDelayed(ArticleDetailScrollTask.create(this), 100L);
                }
                // Called for every new comment; postCommentChange acts only in reply mode.
                postCommentChange(result.response);
            }
        }
    }

    final void scrollToLastComment() {
        // Selecting count - 1 moves to the last row; with 10 rows that is position 9.
        view.getListView().setSelection(view.getListView().getCount() - 1);
    }

    @Override
    public void onCommentChanged(ArticleCommentChange change) {
        // Only an article-mode screen showing the same article applies a change; reply-mode
        // screens build these changes in postCommentChange.
        if (isArticleMode() && change.articleId == articleId) {
            commentAdapter.applyCommentChange(change);
        }
    }

    @Override
    public void onConfigurationChanged(GlinkSdkHolder.SdkEvent event) {
        resetState();
        // After a configuration change only the rows on screen are rebound; nothing is fetched
        // again.
        refreshVisibleComments();
    }

    @Override
    public void onLikeResult(LikeRequests.LikeResult result) {
        if (result.articleId == articleId) {
            commentAdapter.applyLikeResult(result);
        }
    }

    @Override
    public void onLoadMore(int articlePage, int replyPage) {
        resetState();
        // Each mode uses its own page number: article mode loads comment pages, reply mode loads
        // reply pages under the parent.
        if (isArticleMode()) {
            loadCommentPage(articlePage);
        } else {
            loadReplyPage(replyPage);
        }
    }

    @Override
    public void showCommentMenu(View anchor, CommentItem comment) {
        resetState();
        // The comment menu reuses the article menu layout but always hides the report item.
        PopupMenuHelper.show(anchor, R.menu.article_more_actions, ArticleDetailMenuItemListener.create(this, comment))
                .getMenu().findItem(R.id.contents_report).setVisible(false);
    }

    final boolean onCommentMenuItemClick(CommentItem comment, MenuItem item) {
        if (item.getItemId() == R.id.contents_edit) {
            // The edit item opens the input prefilled with the comment's text; replyToComment
            // keeps the comment's own number so the result counts as an edit.
            replyToComment(comment);
        } else if (item.getItemId() == R.id.contents_delete) {
            confirmDelete(comment);
        }
        // Returning true consumes the click for every item, including ones it does not handle.
        return true;
    }

    @Override
    public void onArticleClick() {
        commentAdapter.handleArticleClick(view.getContext(), articleId);
    }

    @Override
    public void openArticle(int id) {
        // Goes back first, then shows the other article, so the new article replaces this screen
        // instead of stacking on top of it.
        TabsController.back();
        TabsController.showArticle(id, true, false);
    }

    @Override
    public void writeComment(CommentItem comment) {
        commentAdapter.handleCommentClick(view.getContext(), comment);
    }

    @Override
    public void onReplyClick(int position, boolean writeReply) {
        // A position that has no comment leaves the click unhandled.
        CommentItem comment = commentAdapter.getComment(position);
        if (comment != null) {
            onReplyClick(comment, writeReply);
        }
    }

    @Override
    public void onReplyClick(CommentItem comment, boolean writeReply) {
        if (hasParentComment()) {
            // In reply mode, a click on the parent writes a plain reply; a click on any other
            // reply addresses the reply to that reply's author.
            if (comment.commentNo == getParentCommentNo()) {
                writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null, null));
            } else {
                writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), comment.userIdNo, comment.userName));
            }
        } else if (writeReply && cannotWriteComment() && LoginHelper.currentLoginType().isLogin(view.getContext())) {
            String message = TextUtils.isEmpty(articleInfo.commentAuthDesc)
                    ? view.getLocalizedString(R.string.comment_write_permission_error)
                    : articleInfo.commentAuthDesc;
            AlertDialogFragmentView.builder(view.getContext(), message).show();
        } else {
            resetState();
            // The replies screen gets the loaded articleInfo along with the comment and the write
            // flag.
            TabsController.showReplies(articleId, articleInfo, comment, writeReply);
        }
    }

    @Override
    public void showArticleMenu(View anchor) {
        resetState();
        PopupMenu menu = PopupMenuHelper.show(anchor, R.menu.article_more_actions, ArticleDetailOptionsMenuListener.create(this));
        // The article writer sees edit and delete but no report; anyone else sees only report.
        if (articleInfo.isWriter) {
            menu.getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            menu.getMenu().findItem(R.id.contents_edit).setVisible(false);
            menu.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }

    final boolean onOptionsMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.contents_edit) {
            ArticleActions.editArticle(view.getContext(), articleInfo.articleId);
        } else if (item.getItemId() == R.id.contents_delete) {
            ArticleActions.deleteArticle(view.getContext(), view, articleInfo.articleId, false);
        } else if (item.getItemId() == R.id.contents_report) {
            // forced=false makes the report ask for confirmation first.
            reportArticle(false);
        }
        return true;
    }

    @Override
    public void onAuthResult(String userId, boolean isMine) {
        resetState();
        openProfile(userId, isMine);
    }

    @Override
    public void onLikeClick() {
        resetState();
        likeArticle();
    }

    @Override
    public void resetState() {
        // Used before almost every action, so a leftover comment input never stays open over a
        // dialog, a menu or a new screen.
        if (commentInputView.getVisibility() == View.VISIBLE) {
            commentInputView.hide();
        }
    }

    final boolean hasParentComment() {
        return parentComment != null;
    }

    private boolean isArticleMode() {
        return !hasParentComment();
    }

    private boolean canLike() {
        // Once loaded, the article's own permission wins over the launch argument.
        return articleInfo == null ? likeable : articleInfo.isLikeable;
    }

    // True when writing comments is not permitted
    private boolean cannotWriteComment() {
        return articleInfo == null ? !commentWritable : !articleInfo.isCommentWritable;
    }

    private int getCafeMemberLevel() {
        return articleInfo == null ? cafeMemberLevel : articleInfo.cafeMemberLevel;
    }

    final int getParentCommentNo() {
        // -1 in article mode; it is passed as the parent number when new comments are built.
        return parentComment == null ? -1 : parentComment.commentNo;
    }

    private void fetchArticle(final boolean refresh) {
        // Cafe info is always fetched first; applyArticle gets it and the mode, with forceRefresh
        // set to true.
        CafeRequests.requestCafeInfo(view.getContext(),
                new RequestListener<Response>() {
                    @Override
                    public void onSuccess(@NonNull Response response) {
                        // forceRefresh is true, so applyArticle cancels any comment request in
                        // flight and, in article mode, loads the article detail again.
                        applyArticle((Responses.CafeInfoResponse) response, hasParentComment(), true, refresh, null);
                    }


                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        // Errors from this request go to the view, and the swipe spinner stops.
                        view.showError(error);
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    final void applyArticle(final Responses.CafeInfoResponse info, final boolean replyMode, boolean forceRefresh, final boolean showProgress, final Runnable onDone) {
        // Cancelling and clearing the pending request here lets the reload start a new page
        // request, since loadComments ignores calls while one is pending.
        if (forceRefresh && commentRequest != null) {
            commentRequest.cancel();
            commentRequest = null;
        }
        // Reply mode never loads articleInfo; it shows the parent and loads the reply page stored
        // on the parent comment.
        if (replyMode) {
            commentAdapter.setParentComment(parentComment);
            loadReplyPage(parentComment.getReplyPage());
        } else if (articleInfo != null && !forceRefresh) {
            commentAdapter.setArticle(articleInfo, info);
            loadCommentPage(-1);
            loadLikes();
        } else {
            // Article mode with a forced refresh: the detail request runs first, and its success
            // calls this method again with forceRefresh false to reach the branch above.
            ArticleRequests.detail(articleId)
                    .showProgress(showProgress)
                    .execute(view.getContext(),
                            new RequestListener<Response>() {
                                @Override
                                public void onSuccess(@NonNull Response response) {
                                    ApiModels.ArticleDetailResponse article = (ApiModels.ArticleDetailResponse) response;
                                    view.hideError();
                                    articleInfo = article;
                                    // The recursive call passes showProgress false and the same
                                    // onDone, so onDone runs only once, after the article has been
                                    // applied.
                                    applyArticle(info, false, false, false, onDone);
                                }

                                @Override
                                public void onFailure(@NonNull PlugError error) {
                                    view.showError(error);
                                    swipeRefresh.setRefreshing(false);
                                }
                            });
            // Returning here keeps onDone and the end of the refresh spinner for the recursive
            // call; a failure drops onDone.
            return;

        }
        if (onDone != null) {
            onDone.run();
        }
        // The spinner stops only after a branch has finished or the detail request has failed.
        swipeRefresh.setRefreshing(false);
    }

    private void loadCommentPage(int page) {
        loadComments(CommentRequests.comments(articleId, page));
    }

    private void loadReplyPage(int page) {
        loadComments(CommentRequests.replies(articleId, getParentCommentNo(), page));
    }

    private void loadComments(Request<CommentListResponse> request) {
        // A call while a request is pending is dropped, not queued.
        if (commentRequest == null) {
            commentRequest = request;
            commentRequest.execute(view.getContext(),
                    new RequestListener<Response>() {
                        @Override
                        public void onSuccess(@NonNull Response response) {
                            CommentListResponse listResponse = (CommentListResponse) response;
                            if (listResponse.success && listResponse.result != null) {
                                CommentPage result = listResponse.result;
                                // A short reply page is topped up with the previous page
                                if (hasParentComment() && !result.isFirstPage() && result.commentList.size() < 20) {
                                    pendingComments = listResponse.result.commentList;
                                    // The guard is cleared before the previous page is fetched;
                                    // otherwise loadComments would ignore that fetch.
                                    commentRequest = null;
                                    loadReplyPage(listResponse.result.pageModel.prevPage);
                                } else {
                                    if (pendingComments != null) {
                                        // The held short page is appended after the earlier page,
                                        // so the rows stay in page order.
                                        result.commentList.addAll(pendingComments);
                                        pendingComments = null;
                                    }
                                    commentAdapter.addComments(result);
                                    commentRequest = null;
                                }
                            } else {
                                // An unsuccessful or empty response only releases the guard, so a
                                // later load can try again.
                                commentRequest = null;
                            }
                        }

                        @Override
                        public void onFailure(@NonNull PlugError error) {
                            // A failed page load is not reported; it only releases the guard.
                            commentRequest = null;
                        }
                    });
        }
    }

    void writeComment(Comment comment) {
        // In article mode nothing happens until articleInfo has loaded; reply mode uses the launch
        // arguments and need not wait.
        if (!isArticleMode() || articleInfo != null) {
            if (LoginHelper.currentLoginType().isLogin(view.getContext()) == false) {
                // Without a login, the comment is kept in a LoggedInListener and this method runs
                // again after login.
                LoginHelper.currentLoginType().builder(view.getContext(), LoggedInListener.createForComment(this, comment))
                        .withAlert(view.getResources().getString(R.string.need_login), null)
                        .login();
            } else if (cannotWriteComment()) {
                // Article mode uses the article's commentAuthDesc and reply mode the argument from
                // launch; if the chosen text is empty, the generic permission error is shown.
                AlertDialogFragmentView.builder(view.getContext(), TextUtils.isEmpty(isArticleMode() ? articleInfo.commentAuthDesc : commentAuthDesc) ? view.getLocalizedString(R.string.comment_write_permission_error) : isArticleMode() ? articleInfo.commentAuthDesc : commentAuthDesc)
                        .show();
            } else {
                // The member level comes from articleInfo when it is loaded and from the launch
                // argument otherwise.
                commentInputPresenter.show(comment, getCafeMemberLevel());
            }
        }
    }

    private void replyToComment(CommentItem comment) {
        // Keeping the existing commentNo as the id makes the input result an edit; the parent
        // number and the reply-to user stay unchanged.
        Comment newComment = Comment.newComment(comment.commentNo, articleId, getParentCommentNo(), comment.getReplyToUserIdNo(), comment.getReplyToUserName());
        // The current text is copied so the input opens with it.
        newComment.content = comment.getContent();
        writeComment(newComment);
    }

    private void postCommentChange(CommentResponse result) {
        // Only reply-mode screens send changes; article mode updates its own list directly.
        if (hasParentComment()) {
            // For a reply the change carries its parent; a top-level comment is sent as itself, so
            // the article list updates the top-level row.
            CommentItem comment = result.result.comment.isTopLevel() ? result.result.comment : result.result.parent;
            commentAdapter.updateComment(comment);
            ArticleCommentChange change = new ArticleCommentChange();
            change.articleId = articleId;
            change.comment = comment;
            // The change carries the adapter's full list and the server's counter, so the
            // receiving screen can rebuild the replies shown under the comment.
            change.comments = commentAdapter.getComments();
            change.count = result.result.count;
            view.post(change);
        }
    }

    private void confirmDelete(final CommentItem item) {
        resetState();
        AlertDialogFragmentView.builder(view.getContext(), view.getLocalizedString(R.string.delete_confirm_message))
                .setClickListener(new AlertDialogFragmentView.ClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete runs only after the user confirms, and it checks the network
                        // first.
                        CommentRequests.delete(articleId, item)
                                .checkNetworkConnected(true)
                                .execute(view.getContext(),
                                        new RequestListener<Response>() {
                                            @Override
                                            public void onSuccess(@NonNull Response response) {
                                                CommentResponse result = (CommentResponse) response;
                                                if (result.success) {
                                                    // On success the row is removed, and in reply mode
                                                    // the change is sent to the article screen; a server
                                                    // refusal shows its message as a toast.
                                                    commentAdapter.removeComment(result);
                                                    postCommentChange(result);
                                                } else {
                                                    Toast.makeText(view.getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                    }
                }).show();
    }

    /**
     * Reporting takes two steps: a call with forced=false shows a confirm dialog, and confirming
     * calls this again with forced=true, which sends the report.
     */
    void reportArticle(boolean forced) {
        if (LoginHelper.currentLoginType().isLogin(view.getContext()) == false) {
            // Login comes before confirmation; after login the flow starts again from the confirm
            // step.
            LoginHelper.currentLoginType().builder(view.getContext(), LoggedInListener.createForReport(this))
                    .withAlert(view.getLocalizedString(R.string.need_login), null)
                    .login();
        } else if (forced == false) {
            AlertDialogFragmentView.builder(view.getContext(), view.getLocalizedString(R.string.article_report_alert_message)).setClickListener(new AlertDialogFragmentView.ClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArticleDetailFragmentImpl.this.reportArticle(true);
                }
            }).show();
        } else {
            ArticleRequests.report(articleId).checkNetworkConnected(true)
                    .execute(view.getContext(),
                            new RequestListener<Response>() {
                                @Override
                                public void onSuccess(@NonNull Response response) {
                                    Responses.StatusResponse statusResponse = (Responses.StatusResponse) response;
                                    if (statusResponse.success) {
                                        // Only a successful status shows the completed toast; an
                                        // unsuccessful status shows nothing.
                                        Toast.makeText(view.getContext(), view.getLocalizedString(R.string.article_report_completed), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull PlugError error) {
                                    Toast.makeText(view.getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                                }
                            });
        }
    }

    final void openProfile(String userId, boolean isMine) {
        if (LoginHelper.currentLoginType().isLogin(view.getContext()) == false) {
            // Without a login, the user id and the isMine flag are kept so the profile opens after
            // login.
            LoginHelper.currentLoginType().builder(view.getContext(), LoggedInListener.createForProfile(this, userId, isMine))
                    .withAlert(view.getLocalizedString(R.string.need_login), null)
                    .login();
        } else {
            TabsController.showProfile(userId, isMine);
        }
    }

    private void loadLikes() {
        // Loads the like state for the article; the result arrives later through onLikeResult.
        new LikeRequests.ArticleLike(articleId).load(view.getContext());
    }

    final void likeArticle() {
        if (LoginHelper.currentLoginType().isLogin(view.getContext()) == false) {
            LoginHelper.currentLoginType().builder(view.getContext(), LoggedInListener.createForLike(this))
                    .withAlert(view.getLocalizedString(R.string.need_login), null)
                    .login();
        } else if (canLike() == false) {
            // Without permission, the article's likeAuthDesc is shown, or a generic message if it
            // is empty.
            AlertDialogFragmentView.builder(view.getContext(), TextUtils.isEmpty(articleInfo.likeAuthDesc) ? view.getLocalizedString(R.string.no_permissions) : articleInfo.likeAuthDesc)
                    .show();
        } else {
            new LikeRequests.ArticleLike(articleId).like(view.getContext());
        }
    }

    private void refreshVisibleComments() {
        // Does nothing before onViewCreated has built the adapter; otherwise it rebinds only the
        // rows from the first to the last visible position.
        if (commentAdapter != null) {
            commentAdapter.refreshVisibleItems(view.getListView(),
                    view.getListView().getFirstVisiblePosition(),
                    view.getListView().getLastVisiblePosition());
        }
    }

    /**
     * Built by reply-mode screens in postCommentChange to carry a changed comment, the full reply
     * list and the counter to the article screen.
     */
    public static class ArticleCommentChange {
        int articleId;
        public CommentItem comment;
        public List<CommentItem> comments;
        public CommentCounter count;
    }

    /**
     * Remembers which action asked for a login, and its arguments, so the action can run after the
     * login finishes.
     */
    static class LoggedInListener implements Glink.OnLoggedInListener {
        enum After {
            COMMENT,
            LIKE,
            PROFILE,
            REPORT,
        }

        final After after;
        /**
         * A weak reference, so a pending login does not keep the presenter alive; if it is
         * collected first, the action is dropped.
         */
        final WeakReference<ArticleDetailFragmentImpl> fragmentRef;
        /**
         * comment is set only for COMMENT, and userId and isWriter only for PROFILE; the other
         * fields are left null or false.
         */
        final Comment comment;
        final String userId;
        final boolean isWriter;


        private LoggedInListener(After after, ArticleDetailFragmentImpl fragment, Comment comment, String userId, boolean writer) {
            this.after = after;
            this.fragmentRef = new WeakReference<>(fragment);
            this.comment = comment;
            this.userId = userId;
            this.isWriter = writer;
        }

        private static LoggedInListener createForLike(ArticleDetailFragmentImpl fragment) {
            return new LoggedInListener(After.LIKE, fragment, null, null, false);
        }

        private static LoggedInListener createForComment(ArticleDetailFragmentImpl fragment, Comment comment) {
            return new LoggedInListener(After.COMMENT, fragment, comment, null, false);
        }

        private static LoggedInListener createForProfile(ArticleDetailFragmentImpl fragment, String userId, boolean isWriter) {
            return new LoggedInListener(After.PROFILE, fragment, null, userId, isWriter);
        }

        private static LoggedInListener createForReport(ArticleDetailFragmentImpl fragment) {
            return new LoggedInListener(After.REPORT, fragment, null, null, false);
        }

        @Override
        public void onLoggedIn(boolean willLogin) {
            // Nothing happens when the login was not started, when there is no SDK context, or
            // when the presenter is gone.
            if (GlinkSdkHolder.getContext() != null && willLogin) {
                final ArticleDetailFragmentImpl fragment = fragmentRef.get();
                if (fragment != null) {
                    // Cafe info is loaded again with the SDK context, not the fragment's, and
                    // LoginReloadListener continues from there.
                    CafeRequests.requestCafeInfo(GlinkSdkHolder.getContext(), new LoginReloadListener(this, fragment));
                }
            }
        }
    }
}

/**
 * After a login: the cafe info and the article are loaded again, then the action that asked for the
 * login runs (through ArticleDetailLoginTask). A failed reload drops the pending action.
 */
final class LoginReloadListener extends RequestListener<Response> {
    private final ArticleDetailFragmentImpl.LoggedInListener listener;
    private final ArticleDetailFragmentImpl fragment;

    LoginReloadListener(ArticleDetailFragmentImpl.LoggedInListener listener, ArticleDetailFragmentImpl fragment) {
        this.listener = listener;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(@NonNull Response response) {
        // forceRefresh and showProgress are both true, so in article mode articleInfo is reloaded
        // before the action runs and the permission checks read the new data.
        fragment.applyArticle((Responses.CafeInfoResponse) response, fragment.hasParentComment(), true, true, ArticleDetailLoginTask.create(this));
    }

    /** Resumes the action that required the login. */
    void handleLoggedIn() {
        // The presenter comes from the listener's weak reference, so an action is dropped if the
        // screen has gone away during the reload.
        ArticleDetailFragmentImpl current = listener.fragmentRef.get();
        if (current != null) {
            switch (listener.after) {
                case COMMENT:
                    current.writeComment(listener.comment);
                    break;
                case LIKE:
                    current.likeArticle();
                    break;
                case PROFILE:
                    current.openProfile(listener.userId, listener.isWriter);
                    break;
                case REPORT:
                    // A report starts again from the confirm step, so the user still confirms it
                    // after logging in.
                    current.reportArticle(false);
                    break;
                default:
                    break;
            }
        }
    }
}
