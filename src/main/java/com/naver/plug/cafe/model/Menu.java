package com.naver.plug.cafe.model;

import com.naver.plug.core.model.PlugBase;

/** A board of the community. The "all videos" and "all images" boards are built here. */
public class Menu extends PlugBase {
    public static final int ALL_VIDEOS_ID = -2;
    public static final int ALL_IMAGES_ID = -3;

    int menuId;
    String menuName;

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
