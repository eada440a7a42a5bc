package com.naver.glink.android.sdk;

import com.naver.plug.cafe.ui.tabs.Tab;

/** Where the plug screen opens: a tab, then what to open in it. */
public class StartTo {
    public enum Type {
        HOME, ARTICLE, MENU, ALL_VIDEOS, ALL_IMAGES, WRITE
    }

    public final Tab.Type tabType;
    public final Type type;
    public int articleId = -1;
    public int menuId = -1;
    public int writeMenuId = -1;

    private StartTo(Tab.Type tabType, Type type) {
        this.tabType = tabType;
        this.type = type;
    }

    public static StartTo home() {
        return new StartTo(Tab.Type.BANNERS, Type.HOME);
    }
}
