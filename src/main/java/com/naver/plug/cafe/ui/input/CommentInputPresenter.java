/*
 * Drives the comment input bar. show sets the comment to send and puts its current content into
 * the bar. The send button reads the text, and anything empty is ignored. The comment then goes to
 * the server with a progress indicator and a network check. A failure, or an answer with success
 * false, shows a toast and leaves the bar open with the text. Success hides the bar and posts a
 * Result on the EventBus. A new comment (id -1) also posts a CommentAddedEvent.
 */
package com.naver.plug.cafe.ui.input;

import android.support.annotation.NonNull;
import android.widget.Toast;

import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentResponse;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.cafe.util.TextValidator;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.dialog.TextInputFragmentView;

/**
 * Writes a comment (or edits the user's own) in a TextInputFragmentView: empty text is not sent;
 * the server's answer is posted on the EventBus as a Result, and the bar closes.
 */
public class CommentInputPresenter {
    /**
     * Every Result carries the screen the input bar serves, so that listeners can act only on
     * their own screen's results.
     */
    public enum From {
        ARTICLE,
        REPLIES,
    }

    /** A comment was written or edited from the screen `from`. */
    public static class Result {
        public final CommentResponse response;
        public final Comment comment;
        public final From from;

        /**
         * Package-private, so only send creates Result objects.
         */
        Result(CommentResponse response, Comment comment, From from) {
            this.response = response;
            this.comment = comment;
            this.from = from;
        }
    }

    /** Posted on the EventBus when a comment was added to an article: lists update its count. */
    public static class CommentAddedEvent {
        public final CommentRequests.CommentResponse response;
        public final Article article;

        /**
         * The article passed in here carries only articleId.
         */
        public CommentAddedEvent(CommentRequests.CommentResponse response, Article article) {
            this.response = response;
            this.article = article;
        }
    }

    private final TextInputFragmentView inputView;
    private final From from;
    /**
     * Null until show is first called, and send does nothing while it is null.
     */
    private Comment comment;

    public CommentInputPresenter(TextInputFragmentView inputView, From from) {
        this.inputView = inputView;
        this.from = from;
        // The send listener is installed once, here. Every later show only changes the target
        // comment.
        inputView.setOnSendListener(v -> send());
    }

    public void show(Comment comment, int cafeMemberLevel) {
        this.comment = comment;
        // An edit starts from the comment's existing text.
        inputView.show(comment.content);
    }

    private void send() {
        final String text = inputView.getText();
        // Text that TextValidator.isEmpty rejects is never sent.
        if (comment == null || TextValidator.isEmpty(text)) {
            return;
        }
        // The callback uses this captured reference, so a show() during the request does not
        // change which comment the Result names.
        final Comment sent = comment;
        sent.content = text;
        CommentRequests.write(sent).showProgress(true).checkNetworkConnected(true)
                .execute(inputView.getContext(), new RequestListener<CommentResponse>() {
                    @Override
                    public void onSuccess(@NonNull CommentResponse response) {
                        // The bar stays open, so the user keeps the text and can send it again.
                        if (!response.success) {
                            Toast.makeText(inputView.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        inputView.hide();
                        EventBus.post(new Result(response, sent, from));
                        // Only a new comment changes the article's comment count. An edit posts
                        // just the Result.
                        if (sent.id == -1) {
                            Article article = new Article();
                            article.articleId = sent.articleId;
                            EventBus.post(new CommentAddedEvent(response, article));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        // On a failed request the bar stays open with its text.
                        Toast.makeText(inputView.getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
