/*
 * Loads one article, identified by the popup fragment's detail id, and writes its subject and text
 * into the fragment's title and content views. The request is stored so that onDestroy() can
 * cancel it. On failure the error message is shown where the text would go.
 */
package com.naver.plug.ui.article.detail.cafe;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ApiModels;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.popup.GamePopupFragment;

/** Shows the article of a game popup (its post) in the popup: the subject and the text blocks. */
public class CafeArticlePresenter {
    private final GamePopupFragment fragment;
    private Request<ApiModels.ArticleDetailResponse> request;

    public CafeArticlePresenter(GamePopupFragment fragment) {
        this.fragment = fragment;
    }

    public void initialize() {
        // The article id comes from the fragment when initialize() runs, so it must already be set
        // on the fragment at that point.
        request = new Request<>("GET", "articles/" + fragment.getDetailId(), ApiModels.ArticleDetailResponse.class);
        request.execute(fragment.getActivity(), new RequestListener<ApiModels.ArticleDetailResponse>() {
            @Override
            public void onSuccess(@NonNull ApiModels.ArticleDetailResponse article) {
                StringBuilder text = new StringBuilder();
                // Only Text blocks are kept, joined with one newline between them. For example,
                // the blocks Text "a", an image, and Text "b" give "a\nb".
                for (Content content : article.getItems()) {
                    if (content instanceof Text) {
                        text.append(text.length() > 0 ? "\n" : "").append(((Text) content).getText());
                    }
                }
                show(article.subject, text.toString());
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // The title is cleared by passing null, and the error message fills the content
                // view.
                show(null, error.errorMessage);
            }
        });
    }

    private void show(String subject, String text) {
        View view = fragment.getView();
        // If the fragment's view has already gone by the time the response arrives, nothing is
        // written.
        if (view != null) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(subject);
            ((TextView) view.findViewById(R.id.tv_content)).setText(text);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * initialize() must have run first, since that is where request is set.
     */
    public void onDestroy() {
        request.cancel();
    }
}
