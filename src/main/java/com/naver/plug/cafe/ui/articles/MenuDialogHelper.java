/*
 * Loads the cafe's board list and shows it in a dialog, with up to three recently used boards in a
 * section above the full list. loadAndShowMenus puts an all-articles entry in front of the
 * server's menus, removes stored recent ids that no longer match any board, and then calls
 * showMenuDialog. Each row is a name paired with a MenuSelectRunnable, which tells the listener
 * about the choice and records the board as recent.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.util.AppPreferences;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;

import java.util.ArrayList;
import java.util.List;

public class MenuDialogHelper {
    /**
     * Caps the recent section only, not the ids stored in preferences.
     */
    private static final int MAX_RECENT_MENUS = 3;

    public static void loadAndShowMenus(final Context context, final int menuId, final MenuSelectListener listener) {
        CafeRequests.menusRequest.execute(context, new RequestListener<Responses.MenuListResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.MenuListResponse response) {
                onMenuListLoaded(response);
            }

            public void onMenuListLoaded(@NonNull Responses.MenuListResponse response) {
                final List<Menu> menus = new ArrayList<>();
                // The all-articles entry comes first, built from the metadata's allPosts.
                menus.add(Menu.allArticles(response.metadata.allPosts));
                menus.addAll(response.menus);

                // Stale ids are dropped before the dialog is built, so recent entries only name
                // boards that are still in this list.
                pruneRecentMenus(context, menus);

                showMenuDialog(context, menus, menuId, listener);
            }
        });
    }

    public static void showMenuDialog(Context context, List<Menu> menus, int menuId, MenuSelectListener listener) {
        ItemsDialogFragmentView.Builder builder = ItemsDialogFragmentView.builder();

        List<Menu> recentMenus = recentMenus(context, menus);
        // The recent header is left out when no stored id matches a board.
        if (recentMenus.size() > 0) {
            // 최근 사용한 게시판
            builder.addHeader(GlinkSdkHolder.getString(R.string.recent_board),
                    R.drawable.cf_icon_bdrecent_s);

            for (Menu menu : recentMenus) {
                builder.addItem(toMenuItem(context, menu, listener));
            }
        }

        builder.addHeader(GlinkSdkHolder.getString(R.string.all_board),
                R.drawable.cf_icon_bdall_s);

        // 전체 메뉴
        for (Menu menu : menus) {
            builder.addItem(toMenuItem(context, menu, listener));
            if (menu.getMenuId() == menuId) {
                // The checked index is the item just added, and it always lands in the full list,
                // even when the same board also appears in the recent section.
                builder.setCheckedIndex(builder.getItemCount() - 1);
            }
        }

        builder.show(context, null);
    }

    private static Pair<String, Runnable> toMenuItem(Context context, Menu menu, MenuSelectListener listener) {
        return Pair.create(menu.getMenuName(), MenuSelectRunnable.create(listener, menu, context));
    }

    private static List<Menu> recentMenus(Context context, List<Menu> menus) {
        final List<Menu> recentMenus = new ArrayList<>();
        // Order follows the stored ids. Ids with no matching board are skipped, and the loop stops
        // once three boards are found.
        for (int menuId : AppPreferences.getRecentlyMenuIds(context)) {
            for (Menu menu : menus) {
                if (menuId == menu.getMenuId()) {
                    recentMenus.add(menu);
                    break;
                }
            }

            if (recentMenus.size() >= MAX_RECENT_MENUS) {
                break;
            }
        }
        return recentMenus;
    }

    private static void pruneRecentMenus(Context context, List<Menu> menus) {
        List<Integer> staleMenuIds = new ArrayList<>();
        // Every stored id with no board in the list is collected, and all of them are removed from
        // preferences in one call.
        for (int menuId : AppPreferences.getRecentlyMenuIds(context)) {
            boolean notFound = true;
            for (Menu menu : menus) {
                if (menuId == menu.getMenuId()) {
                    notFound = false;
                    break;
                }
            }

            if (notFound) {
                staleMenuIds.add(menuId);
            }
        }
        AppPreferences.removeRecentlyMenuIds(context, staleMenuIds);
    }

    public interface MenuSelectListener {
        void onMenuSelected(Menu menu);
    }
}
