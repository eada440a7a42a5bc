/*
 * Forwards key events from the attached view to the fragment's onEditTextKey. Its boolean result
 * is returned as this listener's answer to whether the key was consumed.
 */
package com.naver.plug.ui.dialog;

import android.view.KeyEvent;
import android.view.View;

final class TextInputKeyListener implements View.OnKeyListener {

    private final TextInputFragmentView fragment;

    private TextInputKeyListener(TextInputFragmentView fragment) {
        this.fragment = fragment;
    }

    public static View.OnKeyListener createListener(TextInputFragmentView fragment) {
        return new TextInputKeyListener(fragment);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return fragment.onEditTextKey(v, keyCode, event);
    }
}
