package com.naver.plug.cafe.ui.tabs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ApiModels;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.comment.model.CommentItem;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.AppPreferences;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.article.profile.ProfileFragmentView;
import com.naver.plug.ui.article.write.post.ArticleWriteFragmentView;
import com.naver.plug.ui.base.PlugFragmentView;
import com.naver.plug.ui.tab.TabsFragmentView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Which tabs the plug screen has (from the cafe info), their content fragments, and opening a
 * place of the community in them.
 */
public class TabsController {
    private static final String WRITING_TAG = "WRITING";
    private static TabsFragmentView tabsView;
    private static int screenCount;

    public static void attach(TabsFragmentView view) {
        tabsView = view;
    }

    /**
     * The tab types in order. Without all, the notice tab is left out when the cafe info names
     * neither a notice nor an event board.
     */
    public static Collection<Tab.Type> getTabTypes(boolean all) {
        Responses.CafeInfoResponse info = CafeManager.getInstance().getCafeInfo();
        List<Tab.Type> types = new ArrayList<>();
        for (Tab.Type type : Tab.Type.values()) {
            boolean noNotice = type == Tab.Type.NOTICE && info != null && info.noticeMenuId < 0 && info.eventMenuId < 0;
            if (type != Tab.Type.NONE && (all || !noNotice)) {
                types.add(type);
            }
        }
        return types;
    }

    public static List<Tab> createTabs(List<Tab.Type> types) {
        List<Tab> tabs = new ArrayList<>();
        for (Tab.Type type : types) {
            PlugFragmentView fragment = null;
            if (type == Tab.Type.NOTICE || type == Tab.Type.ARTICLES) {
                fragment = new IndividualArticlesBoardFragmentView(tabsView.getContext(), type.layoutResId, type == Tab.Type.NOTICE);
            } else if (type == Tab.Type.PROFILE) {
                fragment = new ProfileFragmentView(tabsView.getContext(), null);
            } else if (type != Tab.Type.NONE) {
                fragment = new PlugFragmentView(tabsView.getContext(), type.layoutResId);
            }
            tabs.add(new Tab(type, fragment));
        }
        return tabs;
    }

    public static List<Tab> createDefaultTabs() {
        return createTabs(new ArrayList<>(getTabTypes(true)));
    }

    /** Before another tab shows, the keyboard of the current one goes away. */
    public static void prepareTabChange() {
        InputMethodManager imm = (InputMethodManager) tabsView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tabsView.getWindowToken(), 0);
    }

    /** An article opens in the boards tab. */
    public static void openArticle(int articleId) {
        tabsView.selectTabType(Tab.Type.ARTICLES);
        showArticle(articleId, true, false);
    }

    /** The board opens in the boards tab (kept as a recent board when asked), then the writer on it when asked. */
    public static void openMenuById(int menuId, boolean write, boolean addRecent) {
        tabsView.selectTabType(Tab.Type.ARTICLES);
        PlugFragmentView boards = PlugFragmentManager.getInstance().findFragmentByTag(Tab.Type.ARTICLES.fragmentTag);
        if (boards instanceof IndividualArticlesBoardFragmentView) {
            ((IndividualArticlesBoardFragmentView) boards).loadMenu(menuId);
        }
        if (addRecent) {
            AppPreferences.addRecentlyMenuId(tabsView.getContext(), menuId);
        }
        if (write) {
            openWriting(WritingArticle.newBuilder(menuId, -1).build());
        }
    }

    public static void openMenu(Menu menu) {
        if (menu.getMenuId() == Menu.ALL_VIDEOS_ID || menu.getMenuId() == Menu.ALL_IMAGES_ID) {
            tabsView.selectTabType(Tab.Type.MEDIA);
        } else {
            openMenuById(menu.getMenuId(), false, false);
        }
    }

    /** The writer opens over the tabs. */
    public static void openWriting(WritingArticle article) {
        PlugFragmentManager.getInstance().beginTransaction()
                .add(new ArticleWriteFragmentView(tabsView.getContext(), article), WRITING_TAG, tabsView, R.id.tab_contents)
                .commit();
    }

    /** The write button without a board: the writer opens with no board chosen. */
    public static void onWriteButtonClicked() {
        openWriting(WritingArticle.newBuilder().build());
    }

    /** Closes the screen opened last over the tabs. */
    public static void back() {
        ViewGroup contents = (ViewGroup) tabsView.findViewById(R.id.tab_contents);
        View top = contents.getChildAt(contents.getChildCount() - 1);
        for (Tab.Type type : Tab.Type.values()) {
            if (top == null || PlugFragmentManager.getInstance().findFragmentByTag(type.fragmentTag) == top) {
                return;
            }
        }
        if (top instanceof PlugFragmentView) {
            PlugFragmentManager.getInstance().beginTransaction().remove((PlugFragmentView) top).commit();
        }
        contents.removeView(top);
    }

    /** Opens a screen over the tabs' contents; without addToBackStack it takes the top screen's place. */
    private static void showScreen(PlugFragmentView screen, boolean addToBackStack) {
        if (!addToBackStack) {
            back();
        }
        ViewGroup contents = (ViewGroup) tabsView.findViewById(R.id.tab_contents);
        PlugFragmentManager.getInstance().beginTransaction()
                .add(screen, "SCREEN:" + ++screenCount, contents, R.id.tab_contents).commit();
    }

    public static void showArticle(int articleId, boolean addToBackStack, boolean commentEditOn) {
        showScreen(ArticleDetailFragmentView.newInstance(tabsView.getContext(), articleId, null, null, commentEditOn), addToBackStack);
    }

    public static void showReplies(int articleId, ApiModels.ArticleDetailResponse article, CommentItem comment, boolean writeReply) {
        showScreen(ArticleDetailFragmentView.newInstance(tabsView.getContext(), articleId, article, comment, writeReply), true);
    }

    /** One's own profile is the PROFILE tab; another member's opens over the tabs. */
    public static void showProfile(String userId, boolean isMine) {
        if (isMine) {
            tabsView.selectTabType(Tab.Type.PROFILE);
        } else {
            ProfileFragmentView profile = new ProfileFragmentView(tabsView.getContext(), userId);
            showScreen(profile, true);
            profile.onShown();
        }
    }
}
