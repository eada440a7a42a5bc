/*
 * Fills a ListView with board articles, notices and placeholder rows, loading them page by page
 * from the cafe API. reloadMenu resets paging state and, once the cafe type is known, calls
 * fetchPage. The scroll listener installed by setListView calls loadNextPage as the user nears the
 * bottom, and fetchPage appends each response as rows built by toItems. currentRequest, pageIndex
 * and lastResponse are shared across these steps: a non-null currentRequest blocks further loads,
 * pageIndex 0 means nothing is loaded and -1 means no more pages, and lastResponse gives the
 * cursor for the next menu page. Otto handlers patch or reload rows when articles are written,
 * deleted, commented on or liked.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.LikeRequests;
import com.naver.plug.cafe.api.requests.ArticleListRequests;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.holder.ArticleViewHolder;
import com.naver.plug.cafe.ui.articles.holder.NoticeViewHolder;
import com.naver.plug.cafe.ui.detail.event.ArticleDeletedEvent;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.util.AppPreferences;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.article.write.post.event.ArticleWrittenEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ArticlesAdapter extends ArrayAdapter<ArticlesAdapter.ArticleItem> {
    /**
     * 목록 항목 (뷰 타입, 게시글)
     */
    public static class ArticleItem {
        public final int viewType;
        /**
         * Null for the empty placeholder and for message rows, so any code reading it must check
         * first, as findItemByArticleId does.
         */
        public final Article article;

        ArticleItem(int viewType, Article article) {
            this.viewType = viewType;
            this.article = article;
        }
    }

    /**
     * Carries the text for a message row. It passes null as the article and repeats viewType in
     * its own field with the same value, so both fields read alike.
     */
    public static class MessageItem extends ArticleItem {
        public final int viewType;
        public final String message;

        MessageItem(int viewType, String message) {
            super(viewType, null);
            this.viewType = viewType;
            this.message = message;
        }
    }

    /**
     * Sort order for searches; getType gives the number passed to
     * ArticleListRequests.searchArticles, 0 for NEWEST and 1 for ACC.
     */
    public enum SORT_BY {
        NEWEST(0), ACC(1);

        final int type;

        SORT_BY(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * A new page is requested once fewer than this many rows lie below the last visible one.
     */
    private static final int LOAD_MORE_THRESHOLD = 10;
    /**
     * Stored in pageIndex once the last page has arrived, which stops loadNextPage.
     */
    private static final int END_OF_PAGES = -1;
    /**
     * The four view type values must stay within 0..3 to match getViewTypeCount.
     */
    private static final int VIEW_TYPE_ARTICLE = 0;
    private static final int VIEW_TYPE_NOTICE = 1;
    private static final int VIEW_TYPE_EMPTY = 2;
    private static final int VIEW_TYPE_MESSAGE = 3;

    /**
     * The request in flight, or null. It is set in fetchPage and cleared in onFinally, or by the
     * cancel in reloadMenu.
     */
    private Request<Responses.MenuArticleListResponse> currentRequest;
    private LoadListener loadListener;
    private AbsListView.OnScrollListener scrollListener;

    /**
     * pageIndex counts loaded pages: 0 before the first page arrives, then 1, 2 and so on, or
     * END_OF_PAGES after the last page.
     */
    private int menuId, pageIndex;
    private Menu menu;
    /**
     * The newest page received; menu paging reads its lastArticleId as the cursor for the next
     * request.
     */
    protected Responses.MenuArticleListResponse lastResponse;
    protected static final int PAGE_SIZE = 20;

    private String query;
    private SORT_BY sortBy = SORT_BY.NEWEST;
    /**
     * Fetched once by reloadMenu and kept afterwards; passed to each article row's bind.
     */
    private String cafeType;
    /**
     * When set and no query is present, requests go by this category instead of by menu.
     */
    private String fixedCategory;
    private boolean suppressEmpty;

    public ArticlesAdapter(Context context) {
        super(context, 0);
    }

    public void setListView(ListView listView) {
        listView.setAdapter(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 게시글이 제대로 로드되지 않았을 경우에는 스크롤 리스너를 무효화시킨다.
                if (pageIndex == 0) {
                    // Returning here also skips forwarding to the outer scroll listener until a
                    // page has loaded.
                    return;
                }

                // Example: with 40 rows, the first visible row at 25 and 8 rows visible, 25 + 8 +
                // 10 = 43 exceeds 40, so the next page is asked for. loadNextPage ignores the call
                // while a request is running or after paging has ended.
                if (totalItemCount < firstVisibleItem + visibleItemCount + LOAD_MORE_THRESHOLD) {
                    loadNextPage();
                }

                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void reloadMenu(final int menuId, final boolean showProgress) {
        // 직전에 끝나지 않은 요청이 있는지 체크하고 캔슬한다.
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }

        // Paging state is reset here, but the existing rows stay on screen until the first new
        // page succeeds, when fetchPage clears them.
        this.menuId = menuId;
        this.pageIndex = 0;
        this.menu = null;
        this.lastResponse = null;

        // The cafe type is fetched only while it is unknown. The page fetch waits for that reply
        // and runs only in its onSuccess, so if the cafe info request fails, no page is loaded.
        if (cafeType == null) {
            // 카페 타입을 파악한다.
            CafeRequests.requestCafeInfo(getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    ArticlesAdapter.this.cafeType = ((Responses.CafeInfoResponse) response).cafeType;
                    fetchPage(showProgress);
                }
            });
        } else {
            fetchPage(showProgress);
        }
    }

    public void search(Menu menu, String query, SORT_BY sortBy) {
        this.query = query;
        clear();
        // An empty or null query only empties the list; nothing is requested.
        if (!TextUtils.isEmpty(query)) {
            this.sortBy = sortBy;
            reloadMenu(menu.getMenuId(), true);
        }
        // Assigned after reloadMenu, which nulls menu, so once search returns, getMenu gives the
        // menu passed in, even when the query is empty and nothing loads.
        this.menu = menu;
    }

    public void loadAllArticles() {
        // The category takes effect in createRequest only while no query is set.
        this.fixedCategory = "A";
        reloadMenu(-4, true);
    }

    private void loadNextPage() {
        // 직전에 끝나지 않은 요청이 있는지 체크하고 없으면 로딩을 한다.
        if ((currentRequest == null) && (pageIndex != END_OF_PAGES)) {
            // LoadMoreEvent is posted before each further page is fetched, and that fetch shows no
            // progress indicator.
            EventBus.post(new LoadMoreEvent());
            fetchPage(false);
        }
    }

    private void fetchPage(boolean showProgress) {
        // Menu id -1 is loaded only for a logged-in user. Otherwise the call returns with no
        // request made and no listener told.
        if (menuId == -1 && !GlinkSdkHolder.isLoggedIn()) {
            return;
        }

        // nextPage is captured for the callbacks, because pageIndex advances only on success.
        final int nextPage = pageIndex + 1;
        currentRequest = createRequest(nextPage);

        currentRequest
                .showProgress(showProgress)
                .execute(getContext(), new RequestListener<Responses.MenuArticleListResponse>() {
                    @Override
                    public void onSuccess(@NonNull Responses.MenuArticleListResponse result) {
                        // The first page replaces whatever rows are shown, and it supplies the
                        // menu only if none was set.
                        if (nextPage == 1) {
                            clear();
                            if (menu == null) {
                                menu = result.menu;
                            }
                        }

                        addAll(toItems(result));

                        lastResponse = result;
                        // Example: when page 1 arrives, pageIndex goes from 0 to 1, unless
                        // isLastPage is true; then it becomes -1 and scrolling loads nothing more.
                        pageIndex = isLastPage(result) ? END_OF_PAGES : pageIndex + 1;
                    }

                    @Override
                    public void onFinally(Responses.MenuArticleListResponse response, PlugError error) {
                        // Runs with either a response or an error. Clearing currentRequest last
                        // lets the next loadNextPage through.
                        EventBus.post(new IndividualArticlesBoardFragmentView.RefreshEvent());
                        if (loadListener != null) {
                            loadListener.onPageLoaded(nextPage, response, error);
                        }
                        currentRequest = null;
                    }
                });
    }

    private List<ArticleItem> toItems(Responses.MenuArticleListResponse response) {
        List<ArticleItem> items = new ArrayList<>();

        // add notices
        List<Integer> closedNoticeIds = AppPreferences.getClosedNoticeIds(getContext());
        // Notices come first, minus those whose ids are stored as closed in preferences.
        if (response.notices != null) {
            for (Article notice : response.notices) {
                if (!closedNoticeIds.contains(notice.articleId)) {
                    items.add(new ArticleItem(VIEW_TYPE_NOTICE, notice));
                }
            }
        }

        // add articles
        if (response.articles.isEmpty() && !suppressEmpty) {
            items.add(new ArticleItem(VIEW_TYPE_EMPTY, null));
        } else {
            if (!response.articles.isEmpty()) {
                for (Article article : response.articles) {
                    items.add(new ArticleItem(VIEW_TYPE_ARTICLE, article));
                }
            }
        }
        return items;
    }

    public void addMessageItem(String message) {
        add(new MessageItem(VIEW_TYPE_MESSAGE, message));
    }

    private boolean hasQuery() {
        return !TextUtils.isEmpty(query);
    }

    private boolean hasFixedCategory() {
        return !TextUtils.isEmpty(fixedCategory);
    }

    private boolean isLastPage(Responses.MenuArticleListResponse response) {
        // An empty page ends paging whatever the metadata says. Otherwise search results and menu
        // lists each use their own metadata flag.
        if (response.articles.isEmpty()) {
            return true;
        } else if (hasQuery()) {
            return response.metadata.isLastPage;
        } else {
            return response.metadata.isLast;
        }
    }

    protected Request<Responses.MenuArticleListResponse> createRequest(int nextPage) {
        Request<Responses.MenuArticleListResponse> request;
        // A query search wins over the fixed category, which wins over plain menu paging. Only the
        // search request uses nextPage; menu paging uses the last article id seen, starting from
        // -1, and the category request takes neither.
        if (hasQuery()) {
            request = ArticleListRequests.searchArticles(menuId, query, nextPage, PAGE_SIZE, sortBy.getType());
        } else if (hasFixedCategory()) {
            request = ArticleListRequests.categoryArticles(fixedCategory);
        } else {
            int lastArticleId = (lastResponse == null) ? -1 : lastResponse.metadata.lastArticleId;
            request = ArticleListRequests.menuArticles(menuId, lastArticleId, PAGE_SIZE);
        }
        return request;
    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the four VIEW_TYPE values so ListView recycles rows only within one type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ARTICLE: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article, parent, false);
                }

                // Holders are kept in the row's tag and reused when ListView hands the row back
                // for recycling.
                ArticleViewHolder holder = (ArticleViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ArticleViewHolder(convertView);
                    convertView.setTag(holder);
                }

                Article article = getItem(position).article;
                holder.bind(getContext(), article, query, cafeType);
                applyBottomPadding(position, convertView);
                break;
            }
            case VIEW_TYPE_NOTICE: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_notice, parent, false);
                }

                NoticeViewHolder holder = (NoticeViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new NoticeViewHolder(convertView);
                    convertView.setTag(holder);
                }

                Article article = getItem(position).article;
                holder.bind(getContext(), article);
                break;
            }
            case VIEW_TYPE_EMPTY: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);
                    // Padding is set only when the row is inflated; recycled rows of this type
                    // keep it and do not pick up a later orientation change.
                    final int paddingVerticalPx = GlinkSdkHolder.isLandscape() ? DisplayUtil.dpToPx(80) : DisplayUtil.dpToPx(40);
                    convertView.setPadding(0, paddingVerticalPx, 0, paddingVerticalPx);
                }

                ((TextView) convertView.findViewById(R.id.tv_no_article_error)).setText(R.string.article_empty);
                break;
            }
            case VIEW_TYPE_MESSAGE: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);
                    final int paddingVerticalPx = GlinkSdkHolder.isLandscape() ? DisplayUtil.dpToPx(80) : DisplayUtil.dpToPx(40);
                    convertView.setPadding(0, paddingVerticalPx, 0, paddingVerticalPx);
                }

                // Rows of this type that are not a MessageItem show empty text.
                final ArticleItem item = getItem(position);
                ((TextView) convertView.findViewById(R.id.tv_no_article_error)).setText(
                        (item instanceof MessageItem) ? ((MessageItem) item).message : "");
                break;
            }
            default:
                // Reached only for a viewType outside 0..3.
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
        return convertView;
    }

    private void applyBottomPadding(int position, View convertView) {
        // Only the last row gets 5dp of bottom padding. Other rows are reset to 0, because a
        // recycled view may still carry the padding from when it was last.
        final int bottomPaddingPx = (position == getCount() - 1)
                ? DisplayUtil.dpToPx(5) : 0;
        convertView.setPadding(convertView.getPaddingLeft(),
                convertView.getPaddingTop(),
                convertView.getPaddingRight(),
                bottomPaddingPx);
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    private ArticleItem findItemByArticleId(int articleId) {
        // A linear scan that returns the first row whose article id matches; rows without an
        // article are skipped.
        for (int i = 0; i < getCount(); i++) {
            ArticleItem item = getItem(i);

            if (item != null && item.article == null) {
                item = null;
            }

            if (item != null && item.article.articleId == articleId) {
                return item;
            }
        }
        return null;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void suppressEmptyPlaceholder() {
        suppressEmpty = true;
    }

    public interface LoadListener {
        void onPageLoaded(int pageIndex, Responses.MenuArticleListResponse response, PlugError error);
    }

    /**
     * Otto delivers these events only while the adapter is registered on the bus.
     */
    @Subscribe
    public void onArticleDeleted(ArticleDeletedEvent event) {
        // Only the first matching row is removed, so an article shown both as a notice and in the
        // list keeps its later row.
        ArticlesAdapter.ArticleItem item = findItemByArticleId(event.articleId);
        if (item != null) {
            remove(item);
            notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onArticleWritten(ArticleWrittenEvent event) {
        // Reloads when the new article belongs to the shown board, or when menuId is 0, which
        // reloads after a post to any board.
        if (menuId == event.article.menuId || menuId == 0) {
            reloadMenu(menuId, true);
        }
    }

    @Subscribe
    public void onCommentAdded(CommentInputPresenter.CommentAddedEvent event) {
        // A missing or failed response leaves the row as it was.
        if (event.response == null || !event.response.success) {
            return;
        }

        final ArticleItem item = findItemByArticleId(event.article.articleId);
        if (item != null) {
            // The shown count becomes the server's total from the response, not a local increment.
            item.article.commentCount = event.response.result.count.total;
            notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onLikeChanged(final LikeRequests.LikeResult event) {
        final ArticleItem item = findItemByArticleId(event.articleId);
        if (item != null) {
            // The count and the like flag are taken directly from the event.
            item.article.likeCount = event.count;
            item.article.likeIt = event.isReacted;
            notifyDataSetChanged();
        }
    }

    /**
     * A marker event with no data, posted before each extra page load.
     */
    public static class LoadMoreEvent {
    }
}
