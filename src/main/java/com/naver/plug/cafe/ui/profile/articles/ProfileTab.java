/*
 * Holds one profile tab: its kind, the view id of its tab button and the fragment shown when it is
 * selected. The nested enum gives each kind a short code and a fragment tag.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.support.annotation.IdRes;

import com.naver.plug.core.model.PlugBase;
import com.naver.plug.ui.base.PlugFragmentView;

public class ProfileTab extends PlugBase {

    public final Type type;
    @IdRes
    public final int resId;
    public final PlugFragmentView fragment;

    /**
     * Set by ProfileTabs.selectTab the first time the fragment is added, so later selections show
     * it instead of adding it again.
     */
    boolean attached;

    ProfileTab(Type type, @IdRes int resId, PlugFragmentView fragment) {
        this.type = type;
        this.resId = resId;
        this.fragment = fragment;
    }

    public enum Type {
        WRITE("W"), COMMENT("C"), LIKE("L"), NONE("N");

        private final String typeName;
        public final String fragmentTag;

        Type(String typeName) {
            this.typeName = typeName;
            // Joins the constant name with the enum class name, so each kind gets its own distinct
            // fragment tag.
            this.fragmentTag = name() + ":" + getClass().getName();
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
