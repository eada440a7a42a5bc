/*
 * Runs the writer's edit and delete actions for an article on the detail screen. Editing fetches
 * the article fresh from the server and opens the write screen pre-filled with it. Deleting first
 * shows a confirmation dialog, whose click runs the same method again with confirmed set to true.
 * Only then is the delete request sent. On success the deletion is posted through the detail view
 * and the tabs go back a screen. Request failures on either path show the server's error message
 * as a long toast.
 */
package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ApiModels;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.ui.detail.event.ArticleDeletedEvent;
import com.naver.plug.cafe.ui.tabs.TabsController;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;

/** The writer's actions on an article: edit it in the write screen, delete it. */
public class ArticleActions {
    /** The article as it is now opens in the write screen; saving it changes the article. */
    public static void editArticle(final Context context, final int articleId) {
        // Fetches the article again instead of reusing the copy already shown, so the write screen
        // starts from what the server holds now. The progress indicator shows while the request
        // runs.
        ArticleRequests.detail(articleId).showProgress(true).execute(context, new RequestListener<ApiModels.ArticleDetailResponse>() {
            @Override
            public void onSuccess(@NonNull ApiModels.ArticleDetailResponse article) {
                // The body becomes the article's text blocks joined by newlines (see
                // CommentListAdapter.text). The write screen opens under the article's own menuId
                // and articleId.
                TabsController.openWriting(WritingArticle.newBuilder(article.menuId, articleId)
                        .setSubject(article.subject).setText(CommentListAdapter.text(article)).build());
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * confirmed false asks first; confirming calls back with true. A deleted article is announced
     * on the EventBus and its screen goes back.
     */
    public static void deleteArticle(final Context context, final ArticleDetailFragmentView view, final int articleId, boolean confirmed) {
        // Without this return, the delete would go out before the user answers the dialog. Only a
        // click in the dialog sends it, through the recursive call with confirmed set to true.
        if (!confirmed) {
            AlertDialogFragmentView.builder(context, context.getString(R.string.delete_confirm_message))
                    .setClickListener(new AlertDialogFragmentView.ClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteArticle(context, view, articleId, true);
                        }
                    }).show();
            return;
        }
        ArticleRequests.delete(articleId).checkNetworkConnected(true).execute(context, new RequestListener<Responses.StatusResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.StatusResponse response) {
                // If the server answers with success false, nothing happens: no event is posted,
                // no message is shown, and the screen stays where it is.
                if (response.success) {
                    view.post(new ArticleDeletedEvent(articleId));
                    TabsController.back();
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }
}
