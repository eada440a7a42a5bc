package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.request.Request;

/** Article list pages: a board's (by cursor), a search's (by page number) and a fixed category's. */
public class ArticleListRequests {
    /**
     * The board page is picked by lastArticleId, the last article the caller already shows, not by
     * a page number.
     */
    public static Request<Responses.MenuArticleListResponse> menuArticles(int menuId, int lastArticleId, int perPage) {
        return new Request<>("GET", "articles", Responses.MenuArticleListResponse.class,
                "menuId", menuId, "lastArticleId", lastArticleId, "perPage", perPage);
    }

    /**
     * sortType goes out under the parameter name sort, and page with perPage picks the slice of
     * search results.
     */
    public static Request<Responses.MenuArticleListResponse> searchArticles(int menuId, String query, int page, int perPage, int sortType) {
        return new Request<>("GET", "articles/search", Responses.MenuArticleListResponse.class,
                "menuId", menuId, "query", query, "page", page, "perPage", perPage, "sort", sortType);
    }

    /**
     * Only the category name is sent, with no paging parameters.
     */
    public static Request<Responses.MenuArticleListResponse> categoryArticles(String category) {
        return new Request<>("GET", "articles/category", Responses.MenuArticleListResponse.class, "category", category);
    }
}
