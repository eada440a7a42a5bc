/*
 * Each method builds an unsent request whose path carries the article id; detail is a GET, while
 * report and delete are POSTs answered by a StatusResponse.
 */
package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.ApiModels;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.request.Request;

/** One article: its detail, a report, its deletion by the writer. */
public class ArticleRequests {
    public static Request<ApiModels.ArticleDetailResponse> detail(int articleId) {
        return new Request<>("GET", "articles/" + articleId, ApiModels.ArticleDetailResponse.class);
    }

    public static Request<Responses.StatusResponse> report(int articleId) {
        return new Request<>("POST", "articles/" + articleId + "/report", Responses.StatusResponse.class);
    }

    /**
     * Deletion is a POST to a delete sub-path, not an HTTP DELETE, and sends no parameters.
     */
    public static Request<Responses.StatusResponse> delete(int articleId) {
        return new Request<>("POST", "articles/" + articleId + "/delete", Responses.StatusResponse.class);
    }
}
