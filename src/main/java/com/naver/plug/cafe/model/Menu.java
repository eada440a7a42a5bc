package com.naver.plug.cafe.model;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.core.model.PlugBase;

/** A board of the community. The "all videos" and "all images" boards are built here. */
public class Menu extends PlugBase {
    public static final int ALL_VIDEOS_ID = -2;
    public static final int ALL_IMAGES_ID = -3;
    public static final int ALL_ARTICLES_ID = 0;

    int menuId;
    String menuName;

    /** The "all articles" board: the articles of every board; its name tells their count. */
    public static Menu allArticles(String allPostsCount) {
        return of(ALL_ARTICLES_ID, GlinkSdkHolder.getString(R.string.all_article) + " (" + allPostsCount + ")");
    }

    public static Menu allVideos(String name) {
        return of(ALL_VIDEOS_ID, name);
    }

    public static Menu allImages(String name) {
        return of(ALL_IMAGES_ID, name);
    }

    private static Menu of(int menuId, String menuName) {
        Menu menu = new Menu();
        menu.menuId = menuId;
        menu.menuName = menuName;
        return menu;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }
}
