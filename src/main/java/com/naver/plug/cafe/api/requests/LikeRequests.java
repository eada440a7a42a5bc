package com.naver.plug.cafe.api.requests;

import android.content.Context;
import android.support.annotation.NonNull;

import com.naver.plug.cafe.api.ApiModels;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

/** Likes of an article; each answer is posted on the EventBus as a LikeResult. */
public class LikeRequests {
    public static class LikeResult {
        public final int articleId;
        public final int count;
        public final boolean isReacted;

        LikeResult(int articleId, int count, boolean isReacted) {
            this.articleId = articleId;
            this.count = count;
            this.isReacted = isReacted;
        }
    }

    public static class ArticleLike {
        private final int articleId;

        public ArticleLike(int articleId) {
            this.articleId = articleId;
        }

        /** The like count and whether the user likes it. */
        public void load(Context context) {
            send(context, new Request<>("GET", "articles/" + articleId + "/likes", ApiModels.ReactionResponse.class));
        }

        /** Likes the article, or takes the user's like back. */
        public void like(Context context) {
            send(context, new Request<>("POST", "articles/" + articleId + "/likes", ApiModels.ReactionResponse.class));
        }

        private void send(Context context, Request<ApiModels.ReactionResponse> request) {
            request.execute(context, new RequestListener<ApiModels.ReactionResponse>() {
                @Override
                public void onSuccess(@NonNull ApiModels.ReactionResponse response) {
                    EventBus.post(new LikeResult(articleId, response.getCount(), response.isReacted()));
                }
            });
        }
    }
}
