package com.naver.plug.cafe.api.requests;

import android.content.Context;
import android.support.annotation.NonNull;

import com.naver.plug.cafe.api.ApiModels;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

/** Likes of an article; each answer is posted on the EventBus as a LikeResult. */
public class LikeRequests {
    private static final List<Runnable> WAITING = new ArrayList<>();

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

        /** One like request at a time, so the answers come in the order they were asked for. */
        private void send(final Context context, final Request<ApiModels.ReactionResponse> request) {
            WAITING.add(() -> request.execute(context, new RequestListener<ApiModels.ReactionResponse>() {
                @Override
                public void onSuccess(@NonNull ApiModels.ReactionResponse response) {
                    EventBus.post(new LikeResult(articleId, response.getCount(), response.isReacted()));
                }

                @Override
                public void onFinally(ApiModels.ReactionResponse response, PlugError error) {
                    WAITING.remove(0);
                    if (!WAITING.isEmpty()) {
                        WAITING.get(0).run();
                    }
                }
            }));
            if (WAITING.size() == 1) {
                WAITING.get(0).run();
            }
        }
    }
}
