/*
 * Lists the plug screen's tab kinds with their icon and layout resources, and pairs one kind with
 * its content fragment and two flags in a Tab. NONE carries 0 for both resources.
 */
package com.naver.plug.cafe.ui.tabs;

import com.naver.glink.android.sdk.R;
import com.naver.plug.ui.base.PlugFragmentView;

/** One tab of the plug screen: its type, its content fragment and its badge. */
public class Tab {
    public enum Type {
        NONE(0, 0),
        BANNERS(R.drawable.cf_btn_navi1, R.layout.fragment_banners),
        NOTICE(R.drawable.cf_btn_navi2, R.layout.fragment_articles),
        ARTICLES(R.drawable.cf_btn_navi3, R.layout.fragment_articles_main),
        MEDIA(R.drawable.cf_btn_navi4, R.layout.fragment_media_tab),
        PROFILE(R.drawable.cf_btn_navi5, R.layout.fragment_profile_main);

        public final String fragmentTag;
        final int iconResId;
        final int layoutResId;

        Type(int iconResId, int layoutResId) {
            // The tag is the kind's name, a colon and this class's name, for example
            // "NOTICE:com.naver.plug.cafe.ui.tabs.Tab", so each kind gets its own tag.
            this.fragmentTag = name() + ":" + Tab.class.getName();
            this.iconResId = iconResId;
            this.layoutResId = layoutResId;
        }
    }

    public final Type type;
    public final PlugFragmentView fragment;
    public final int iconResId;
    public boolean added;
    public boolean hasNew;

    Tab(Type type, PlugFragmentView fragment) {
        this.type = type;
        this.fragment = fragment;
        // The icon comes from the kind, and added and hasNew start false.
        this.iconResId = type.iconResId;
    }
}
