/*
 * One fragment view that shows either the notices or a browsable board, as chosen by the
 * constructor flag. In notices mode the board comes from the cafe info and the write button is
 * hidden. In board mode the board name opens a picker, the search row runs a search in the current
 * board, and the first board shown is menu 0. Both modes go through loadMenu(), which records the
 * menu id, clears any search and reloads the adapter. The adapter is registered on the event bus
 * when the view is created and unregistered in onPause().
 */
package com.naver.plug.ui.article.individual;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.articles.ArticleUiHelper;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.articles.MenuDialogHelper;
import com.naver.plug.cafe.ui.tabs.TabsController;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.ui.base.PlugFragmentView;

/**
 * A board's article list in a tab: the notices (the notice board, else the event board), or any
 * board with the board picker, the search and the write button. A row opens its article.
 */
public class IndividualArticlesBoardFragmentView extends PlugFragmentView {
    /** Posted after each page of a list has been answered. */
    public static class RefreshEvent {
    }

    /**
     * Fixed at construction; it decides which listeners are attached and whether loadMenu()
     * touches the write button and search box.
     */
    private final boolean notices;
    private ArticlesAdapter adapter;
    private TextView menuName;
    private EditText search;
    private View writeButton;
    /**
     * The board currently shown. refresh() reloads it, and the board picker receives it as its
     * current selection.
     */
    private int menuId;

    public IndividualArticlesBoardFragmentView(Context context, int layoutId, boolean notices) {
        super(context, layoutId);
        this.notices = notices;
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        adapter = new ArticlesAdapter(getContext());
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        adapter.setListView(listView);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // Rows with no article, such as message rows, do nothing when tapped.
            Article article = adapter.getItem(position).article;
            if (article != null) {
                TabsController.openArticle(article.articleId);
            }
        });
        menuName = (TextView) view.findViewById(R.id.menu_name);
        search = (EditText) view.findViewById(R.id.search);
        writeButton = view.findViewById(R.id.article_write);
        adapter.setLoadListener((page, response, error) -> {
            // An error message is added only for the first page, so a failure on a later page
            // leaves the rows already shown in place.
            if (error != null && page == 1) {
                adapter.addMessageItem(error.errorMessage);
            }
            // After each answer the board name label is updated from the adapter's current menu,
            // if it has one.
            if (adapter.getMenu() != null) {
                menuName.setText(adapter.getMenu().getMenuName());
            }
        });
        EventBus.register(adapter);
        if (notices) {
            Responses.CafeInfoResponse info = CafeManager.getInstance().getCafeInfo();
            ArticleUiHelper.setWriteButtonVisibility(writeButton, false);
            // Falls back from the notice board to the event board. With no cafe info the menu is
            // -1. A noticeMenuId of -1 with an eventMenuId of 7 loads 7. A noticeMenuId of 3 loads
            // 3.
            loadMenu(info == null || info.noticeMenuId < 0 ? (info == null ? -1 : info.eventMenuId) : info.noticeMenuId);
        } else {
            menuName.setOnClickListener(v -> MenuDialogHelper.loadAndShowMenus(getContext(), menuId, menu -> loadMenu(menu.getMenuId())));
            view.findViewById(R.id.linear_search).setOnClickListener(v ->
                    adapter.search(adapter.getMenu(), search.getText().toString(), ArticlesAdapter.SORT_BY.NEWEST));
            // Board mode starts on menu id 0.
            loadMenu(0);
        }
    }

    /** Shows the first page of the board's articles (a search shown before ends). */
    public void loadMenu(int menuId) {
        // Stored before reloading, so refresh() and the board picker see the new board.
        this.menuId = menuId;
        if (!notices) {
            // In board mode the write button is bound to the new board, and the search box is
            // cleared so it does not keep the previous board's query.
            ArticleUiHelper.bindWriteButton(writeButton, menuId, null);
            search.setText("");
        }
        // Clearing the search must happen before reloadMenu, so the first page is a plain list
        // rather than search results.
        adapter.search(null, null, ArticlesAdapter.SORT_BY.NEWEST);
        adapter.reloadMenu(menuId, true);
    }

    @Override
    public void refresh() {
        loadMenu(menuId);
    }

    @Override
    public void onPause() {
        EventBus.unregister(adapter);
    }
}
