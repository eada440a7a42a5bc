/*
 * Forwards each focus change of the attached view, with its new focus state, to the fragment's
 * onEditTextFocusChange.
 */
package com.naver.plug.ui.dialog;

import android.view.View;

final class TextInputFocusListener implements View.OnFocusChangeListener {

    private final TextInputFragmentView fragment;

    private TextInputFocusListener(TextInputFragmentView fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener createListener(TextInputFragmentView fragment) {
        return new TextInputFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.onEditTextFocusChange(v, hasFocus);
    }
}
