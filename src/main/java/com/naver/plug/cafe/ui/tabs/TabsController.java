package com.naver.plug.cafe.ui.tabs;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ApiModels;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.comment.model.CommentItem;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;
import com.naver.plug.ui.article.profile.ProfileFragmentView;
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
    static TabsFragmentView tabsView;
    /** Screens opened over the tabs' contents (an article, its replies), the top one last. */
    private static final List<PlugFragmentView> screens = new ArrayList<>();
    private static int screenCount;

    public static void attach(TabsFragmentView view) {
        tabsView = view;
        screens.clear();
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
            if (type != Tab.Type.NONE) {
                fragment = type == Tab.Type.PROFILE ? new ProfileFragmentView(tabsView.getContext(), null)
                        : new PlugFragmentView(tabsView.getContext(), type.layoutResId);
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

    public static void openMenuById(int menuId, boolean write, boolean addRecent) {
        tabsView.selectTabType(Tab.Type.ARTICLES);
    }

    public static void openMenu(Menu menu) {
        tabsView.selectTabType(menu.getMenuId() == Menu.ALL_VIDEOS_ID || menu.getMenuId() == Menu.ALL_IMAGES_ID
                ? Tab.Type.MEDIA : Tab.Type.ARTICLES);
    }

    /** Opens a screen over the tabs' contents; without addToBackStack it takes the top screen's place. */
    private static void showScreen(PlugFragmentView screen, boolean addToBackStack) {
        if (!addToBackStack) {
            back();
        }
        ViewGroup contents = (ViewGroup) tabsView.findViewById(R.id.tab_contents);
        PlugFragmentManager.getInstance().beginTransaction()
                .add(screen, "SCREEN:" + ++screenCount, contents, R.id.tab_contents).commit();
        screens.add(screen);
    }

    /** Closes the top screen; false when none is open. */
    public static boolean back() {
        if (screens.isEmpty()) {
            return false;
        }
        PlugFragmentManager.getInstance().beginTransaction().remove(screens.remove(screens.size() - 1)).commit();
        return true;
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

    /** The writer of the article opens it in the write screen. */
    public static void openEditing(int articleId) {
    }
}
