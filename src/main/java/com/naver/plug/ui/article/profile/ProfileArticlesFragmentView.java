/*
 * A paged list of one member's articles, built by hand as text rows. The member id and list type
 * travel in the fragment arguments set by newInstance(). The first onSelected() loads page one.
 * Later pages load when the scroll reaches the bottom, with each request starting at the offset
 * the previous answer returned. Flags stop overlapping requests and stop loading once a last or
 * empty page has arrived.
 */
package com.naver.plug.ui.article.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.TabsController;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.base.PlugFragmentView;

/**
 * One list of a member's profile: the articles the member wrote, commented on or liked, a page at a
 * time (the next page loads when the list is scrolled to its end). A row opens its article over it.
 */
public class ProfileArticlesFragmentView extends PlugFragmentView {
    /**
     * Argument keys shared by newInstance(), which writes them, and loadPage() and type(), which
     * read them.
     */
    private static final String USER_SEQ = "userSeq";
    private static final String TYPE = "type";

    private ViewGroup rows;
    private TextView blank;
    /**
     * Set while a request is in flight, so repeated scroll events do not send overlapping
     * requests.
     */
    private boolean loading;
    /**
     * Makes onSelected() load only once, however often the tab is selected again.
     */
    private boolean loaded;
    private boolean lastPage;
    /**
     * Starts at 0 for the first page; after that it is the offset the server returned.
     */
    private int nextOffset;

    public ProfileArticlesFragmentView(Context context) {
        super(context, R.layout.fragment_profile_articles);
    }

    public static PlugFragmentView newInstance(Context context, String userSeq, ProfileTab.Type type) {
        ProfileArticlesFragmentView fragment = new ProfileArticlesFragmentView(context);
        Bundle arguments = new Bundle();
        arguments.putString(USER_SEQ, userSeq);
        arguments.putSerializable(TYPE, type);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        rows = (ViewGroup) view.findViewById(R.id.profile_articles_post_layout);
        blank = (TextView) view.findViewById(R.id.profile_articles_blank);
        view.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            // canScrollVertically(1) is false once the bottom is reached. This can fire on many
            // scroll events, and loadPage() drops the extras.
            if (!v.canScrollVertically(1)) {
                loadPage();
            }
        });
    }

    /** The first selection loads the first page. */
    @Override
    public void onSelected() {
        if (!loaded) {
            loaded = true;
            loadPage();
        }
    }

    private ProfileTab.Type type() {
        return (ProfileTab.Type) getArguments().getSerializable(TYPE);
    }

    private void loadPage() {
        // Returns without a request while one is pending or once the end has been reached.
        if (loading || lastPage) {
            return;
        }
        loading = true;
        CafeRequests.memberArticles(getArguments().getString(USER_SEQ), type().getTypeName(), nextOffset)
                .execute(getContext(), new RequestListener<Responses.ArticlePageResponse>() {
                    @Override
                    public void onSuccess(@NonNull Responses.ArticlePageResponse response) {
                        for (Article article : response.articles) {
                            addRow(article);
                        }
                        // An empty page also ends paging, even when the metadata does not mark it
                        // as the last one.
                        lastPage = response.metadata.isLastPage || response.articles.isEmpty();
                        nextOffset = response.metadata.nextOffset;
                        // The empty-list text depends on the type: written, commented or liked,
                        // with liked covering any other type.
                        blank.setText(type() == ProfileTab.Type.WRITE ? R.string.error_no_article_wirte
                                : type() == ProfileTab.Type.COMMENT ? R.string.error_no_article_comment : R.string.error_no_article_like);
                        // The blank text is shown only when the rows container has exactly one
                        // child.
                        blank.setVisibility(rows.getChildCount() == 1 ? VISIBLE : GONE);
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinally(Responses.ArticlePageResponse response, PlugError error) {
                        // Runs after both success and failure, so after a failed page the next
                        // scroll to the bottom retries the same offset.
                        loading = false;
                    }
                });
    }

    private void addRow(final Article article) {
        // Each row is a platform one-line list item inflated without a parent and then added to
        // the container.
        TextView row = (TextView) inflate(getContext(), android.R.layout.simple_list_item_1, null);
        row.setText(article.subject);
        row.setTextColor(getResources().getColor(R.color.black2, null));
        row.setOnClickListener(v -> TabsController.showArticle(article.articleId, true, false));
        rows.addView(row);
    }
}
