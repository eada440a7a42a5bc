/*
 * Shows a themed PopupMenu anchored to a view and tries to make its item icons visible. The icons
 * are turned on by reflection: it finds the menu's "mPopup" field and invokes
 * setForceShowIcon(true) on the object it holds. If any step fails, the error is logged at debug
 * level and the menu is still shown, just without forced icons.
 */
package com.naver.plug.cafe.util;

import android.support.annotation.MenuRes;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import com.naver.glink.android.sdk.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PopupMenuHelper {

    private static final String TAG = "PopupMenuHelper";

    /**
     * PopupMenu를 생성하여 표시한다.
     * Parameter로 표시 위치의 기준이 되는 anchor View와 menu Item의 inflater 정보를 제공한다.
     */
    public static PopupMenu show(View target, @MenuRes int menuRes, PopupMenu.OnMenuItemClickListener itemClickListener) {
        // Wrapping the anchor's context in R.style.SdkTheme makes the popup use the SDK theme
        // rather than the host activity's theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(target.getContext(), R.style.SdkTheme);
        PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, target);
        popupMenu.inflate(menuRes);
        // Icons must be forced before show() so that the popup is built with them.
        forceShowIcons(popupMenu);
        popupMenu.setOnMenuItemClickListener(itemClickListener);
        popupMenu.show();
        return popupMenu;
    }

    private static void forceShowIcons(PopupMenu menu) {
        try {
            Field[] fields = menu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);

                    Object menuPopupHelper = field.get(menu);
                    Class<?> cls = Class.forName(menuPopupHelper.getClass().getName());
                    // getMethod finds only public methods, and a missing method throws, which the
                    // catch below absorbs.
                    Method setForceIcons = cls.getMethod("setForceShowIcon", boolean.class);

                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            Log.d(TAG, "exception raised during setForceShowIcon", e);
        }
    }
}
