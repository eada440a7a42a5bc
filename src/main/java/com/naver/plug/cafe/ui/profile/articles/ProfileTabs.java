/*
 * Builds the WRITE, COMMENT and LIKE profile tabs for a user and switches which tab's fragment is
 * visible. getTabs goes through a shared static factory, which picks the tab kinds and builds each
 * tab with its button id and a new ProfileArticlesFragmentView for that user and kind. selectTab
 * then runs one fragment transaction over the list, adding or showing the chosen fragment and
 * hiding the others. getTabId maps a kind back to its button id. The attached flag on each tab is
 * the state that selectTab reads and writes across calls.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.support.annotation.IdRes;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager.PlugFragmentTransaction;
import com.naver.plug.ui.article.profile.ProfileArticlesFragmentView;
import com.naver.plug.ui.base.PlugFragmentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProfileTabs {

    private static ProfileTabFactory factory = new ProfileTabFactory();

    public static List<ProfileTab> getTabs(String userSeq) {
        return factory.createTabs(userSeq);
    }

    /**
     * Matches tabs by button id. The matching fragment is added under its kind's tag into
     * R.id.profile_article_content the first time, when it is not marked attached and the manager
     * finds no fragment with that tag; otherwise it is shown, and it gets onSelected on every
     * call. Other tabs are hidden only if the manager already holds their tag, so fragments never
     * added are left alone. Tabs without a fragment are skipped, and all changes go into one
     * transaction committed at the end.
     */
    public static void selectTab(List<ProfileTab> tabs, ViewGroup container, @IdRes int resId) {
        PlugFragmentTransaction transaction = PlugFragmentManager.getInstance().beginTransaction();
        for (ProfileTab tab : tabs) {
            PlugFragmentView fragment = tab.fragment;
            if (fragment != null) {
                if (tab.resId == resId) {
                    if (!tab.attached && PlugFragmentManager.getInstance().findFragmentByTag(tab.type.fragmentTag) == null) {
                        tab.attached = true;
                        transaction.add(fragment, tab.type.fragmentTag, container, R.id.profile_article_content);
                    } else {
                        transaction.show(fragment);
                    }
                    fragment.onSelected();
                } else {
                    if (PlugFragmentManager.getInstance().findFragmentByTag(tab.type.fragmentTag) != null) {
                        transaction.hide(fragment);
                    }
                }
            }
        }
        transaction.commit();
    }

    /**
     * Returns the button id of the first tab of the given kind, or 0 when the kind is null or no
     * tab in the list has it.
     */
    @IdRes
    public static int getTabId(List<ProfileTab> tabs, ProfileTab.Type type) {
        if (type != null) {
            for (ProfileTab tab : tabs) {
                if (type.equals(tab.type)) {
                    return tab.resId;
                }
            }
        }
        return 0;
    }

    public static class ProfileTabFactory {

        /**
         * Reads from the shared static factory, not from the factory it is called on.
         */
        static List<ProfileTab.Type> getTabTypes() {
            return factory.getAvailableTypes();
        }

        List<ProfileTab> createTabs(String userSeq) {
            List<ProfileTab.Type> tabTypes = getTabTypes();
            return buildTabs(tabTypes, userSeq);
        }

        /**
         * Builds one tab per type in list order and returns a read-only list, so callers cannot
         * add or remove tabs.
         */
        List<ProfileTab> buildTabs(List<ProfileTab.Type> typeList, String userSeq) {
            List<ProfileTab> result = new ArrayList<>();
            for (ProfileTab.Type type : typeList) {
                result.add(createTab(type, userSeq));
            }
            return Collections.unmodifiableList(result);
        }

        /**
         * Both branches return WRITE, COMMENT and LIKE in that order; NONE is never offered, so
         * createTab's default case is not reached from here.
         */
        List<ProfileTab.Type> getAvailableTypes() {
            if (GlinkSdkHolder.getInstance().isGlobal()) {
                return Arrays.asList(
                        ProfileTab.Type.WRITE,
                        ProfileTab.Type.COMMENT,
                        ProfileTab.Type.LIKE);
            } else {
                return Arrays.asList(
                        ProfileTab.Type.WRITE,
                        ProfileTab.Type.COMMENT,
                        ProfileTab.Type.LIKE);
            }
        }

        /**
         * Each kind gets its own tab button id and a fresh fragment bound to userSeq; NONE throws
         * IllegalArgumentException.
         */
        ProfileTab createTab(ProfileTab.Type type, String userSeq) {
            ProfileTab tab = null;

            switch (type) {
                case WRITE:
                    tab = new ProfileTab(type, R.id.profile_write_tab, ProfileArticlesFragmentView.newInstance(GlinkSdkHolder.getContext(), userSeq, type));
                    break;
                case COMMENT:
                    tab = new ProfileTab(type, R.id.profile_comment_tab, ProfileArticlesFragmentView.newInstance(GlinkSdkHolder.getContext(), userSeq, type));
                    break;
                case LIKE:
                    tab = new ProfileTab(type, R.id.profile_like_tab, ProfileArticlesFragmentView.newInstance(GlinkSdkHolder.getContext(), userSeq, type));
                    break;
                default:
                    throw new IllegalArgumentException("지원하지 않는 type 입니다.");
            }
            return tab;
        }
    }
}
