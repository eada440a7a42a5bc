/*
 * Forwards each click on the view it is attached to into the fragment's onInputViewClick, passing
 * along the clicked view.
 */
package com.naver.plug.ui.dialog;

import android.view.View;

final class TextInputClickListener implements View.OnClickListener {

    private final TextInputFragmentView fragment;

    private TextInputClickListener(TextInputFragmentView fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener createListener(TextInputFragmentView fragment) {
        return new TextInputClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onInputViewClick(v);
    }
}
